// Stand-in for the Swrve SDK's SwrveInstance: keeps init, lifecycle and the events in order; no server is reached.
package com.swrve.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.swrve.sdk.config.SwrveConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class SwrveInstance {
    public static Context context = null;
    public static int gameId = 0;
    public static String apiKey = null;
    public static String userId = null;
    public static SwrveConfig config = null;
    /** "onPause", "onResume", "onDestroy", in the order called. */
    public static final List<String> lifecycle = new ArrayList<String>();
    /** Each event as {kind, values...}, in the order sent. */
    public static final List<Object[]> events = new ArrayList<Object[]>();
    /** The user's resources before and after (resource uid -> attributes), as the server would hold them. */
    public static Map<String, Map<String, String>> oldResources = new HashMap<String, Map<String, String>>();
    public static Map<String, Map<String, String>> newResources = new HashMap<String, Map<String, String>>();

    private SwrveInstance() {
    }

    public static void reset() {
        context = null;
        gameId = 0;
        apiKey = null;
        userId = null;
        config = null;
        lifecycle.clear();
        events.clear();
        oldResources = new HashMap<String, Map<String, String>>();
        newResources = new HashMap<String, Map<String, String>>();
    }

    public static void init(Context ctx, int game, String key, String user, SwrveConfig swrveConfig) {
        context = ctx;
        gameId = game;
        apiKey = key;
        userId = user;
        config = swrveConfig;
    }

    public static void onPause() {
        lifecycle.add("onPause");
    }

    public static void onResume() {
        lifecycle.add("onResume");
    }

    public static void onDestroy() {
        lifecycle.add("onDestroy");
    }

    public static void event(String name, Map<String, String> payload) {
        events.add(new Object[] {"event", name, payload});
    }

    public static void purchase(String item, String currency, int cost, int quantity) {
        events.add(new Object[] {"purchase", item, currency, cost, quantity});
    }

    public static void currencyGiven(String currency, double amount) {
        events.add(new Object[] {"currencyGiven", currency, amount});
    }

    public static void userUpdate(Map<String, String> attributes) {
        events.add(new Object[] {"userUpdate", attributes});
    }

    public static void buyIn(String rewardCurrency, int rewardAmount, double localCost, String localCurrency,
            String paymentProvider) {
        events.add(new Object[] {"buyIn", rewardCurrency, rewardAmount, localCost, localCurrency, paymentProvider});
    }

    /**
     * Answers later, on the main looper: the old and new resources with a JSON of the attributes that
     * differ ({uid: {attribute: {"old": value, "new": value}}}); an error when not initialised.
     */
    public static void getUserResourcesDiff(final UIThreadSwrveUserResourcesDiffListener listener) {
        // The diff is computed here from oldResources and newResources as they are at this call,
        // where the real SDK asks the Swrve server for it.
        final Map<String, Map<String, String>> oldValues = oldResources;
        final Map<String, Map<String, String>> newValues = newResources;
        final boolean initialised = apiKey != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!initialised) {
                    listener.onUserResourcesDiffError(new IllegalStateException("Swrve is not initialised"));
                    return;
                }
                try {
                    listener.onUserResourcesDiffSuccess(oldValues, newValues, diffJSON(oldValues, newValues));
                } catch (JSONException e) {
                    listener.onUserResourcesDiffError(e);
                }
            }
        });
    }

    private static String diffJSON(Map<String, Map<String, String>> oldValues,
            Map<String, Map<String, String>> newValues) throws JSONException {
        JSONObject diff = new JSONObject();
        TreeSet<String> uids = new TreeSet<String>(oldValues.keySet());
        uids.addAll(newValues.keySet());
        // For old {a:{x:1}} and new {a:{x:2,y:3}, b:{}}, the result is
        // {"a":{"x":{"old":"1","new":"2"},"y":{"old":null,"new":"3"}}}, and b, having no change,
        // is left out.
        for (String uid : uids) {
            Map<String, String> before = oldValues.containsKey(uid) ? oldValues.get(uid) : new HashMap<String, String>();
            Map<String, String> after = newValues.containsKey(uid) ? newValues.get(uid) : new HashMap<String, String>();
            TreeMap<String, String> names = new TreeMap<String, String>(before);
            names.putAll(after);
            JSONObject changes = new JSONObject();
            for (String name : names.keySet()) {
                String oldValue = before.get(name);
                String newValue = after.get(name);
                if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
                    JSONObject change = new JSONObject();
                    change.put("old", oldValue == null ? JSONObject.NULL : oldValue);
                    change.put("new", newValue == null ? JSONObject.NULL : newValue);
                    changes.put(name, change);
                }
            }
            if (changes.length() > 0) {
                diff.put(uid, changes);
            }
        }
        return diff.toString();
    }
}
