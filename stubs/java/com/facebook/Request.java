// Stand-in for the Facebook SDK's Request: answers from a small in-memory Graph that tests fill;
// no server is reached.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    /** The Graph: a path (for "/fql", its q) to its JSON object. Empty by default; tests fill it. */
    public static final Map<String, JSONObject> graph = new HashMap<String, JSONObject>();

    private final Session session;
    private final String key;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        // Only the q parameter is kept; other parameters and the HTTP method are ignored, unlike
        // the SDK, which sends them with the request.
        this.key = "/fql".equals(graphPath) ? parameters.getString("q") : graphPath;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                callback.onCompleted((GraphUser) response.getGraphObject(), response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                List<GraphUser> users = null;
                if (response.getGraphObject() != null) {
                    users = new ArrayList<GraphUser>();
                    JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        users.add(wrap(data.optJSONObject(i)));
                    }
                }
                callback.onCompleted(users, response);
            }
        });
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // Looks the answer up in graph instead of calling the Graph API. A missing or
                // unopened session, or an absent key, gives an error Response.
                JSONObject json = session != null && session.isOpened() ? graph.get(key) : null;
                callback.onCompleted(json == null ? new Response(null, new FacebookRequestError())
                        : new Response(wrap(json), null));
            }
        });
    }

    private static GraphUser wrap(final JSONObject json) {
        return new GraphUser() {
            public JSONObject getInnerJSONObject() {
                return json;
            }
        };
    }
}
