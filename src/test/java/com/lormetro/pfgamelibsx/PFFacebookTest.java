/*
 * Runs PFFacebook through Robolectric. PFFacebook.login starts PFFacebookLoginActivity, and that
 * activity opens a session that succeeds only when Request.graph holds a "me" entry. Graph
 * requests succeed or fail depending on the entries in Request.graph. Each result reaches the game
 * as a named call recorded by NativeGame, which the tests read back after the main looper runs its
 * pending work. The feed and apprequests dialogs are checked through the action and parameters of
 * the shown WebDialog, then completed with result bundles or cancelled.
 */
package com.lormetro.pfgamelibsx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.widget.WebDialog;
import com.lormetro.pfgamelibsx.fbmobileads.PFFBMobileAds;

import java.util.Arrays;
import java.util.HashSet;

import nativegame.NativeGame;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PFFacebookTest {
    private PFGameActivity game;

    @Before
    public void launch() throws Exception {
        // These static fields outlive a single test in the same JVM, so all are cleared before the
        // activity is launched.
        NativeGame.reset();
        Request.graph.clear();
        Session.active = null;
        Settings.pingedContext = null;
        Settings.pingedAppIds.clear();
        game = Robolectric.buildActivity(PFGameActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // Callbacks posted to the main thread run only when its looper is drained, so every read
        // of recorded calls goes through this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks that login started exactly PFFacebookLoginActivity, then builds that activity from
     * the same intent so its onCreate opens the session.
     */
    private PFFacebookLoginActivity login() {
        PFFacebook.login();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PFFacebookLoginActivity.class.getName(), intent.getComponent().getClassName());
        PFFacebookLoginActivity activity = Robolectric.buildActivity(PFFacebookLoginActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * With a "me" entry present the login opens; the name "Ann" is what requestUserData later
     * returns.
     */
    private void loggedIn() throws Exception {
        Request.graph.put("me", new JSONObject("{\"id\":\"1\",\"name\":\"Ann\"}"));
        login();
    }

    /**
     * Drains the looper first, so calls posted by the code under test are recorded before their
     * arguments are read.
     */
    private static Object[] last(String name) {
        idle();
        return NativeGame.args(name);
    }

    private static WebDialog dialog() {
        idle();
        // Throws ClassCastException if the latest dialog is not a WebDialog.
        return (WebDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void loginOpensWithMeElseFails() throws Exception {
        assertFalse(PFFacebook.isLoggedIn());
        PFFacebookLoginActivity activity = login();
        // Without "me", the login reports CLOSED_LOGIN_FAILED and still finishes its activity.
        assertArrayEquals(new Object[] {"CLOSED_LOGIN_FAILED"}, last("loginCompleted"));
        assertTrue(activity.isFinishing());
        assertFalse(PFFacebook.isLoggedIn());

        // An id alone is enough for OPENED; no name is needed.
        Request.graph.put("me", new JSONObject("{\"id\":\"1\"}"));
        activity = login();
        assertArrayEquals(new Object[] {"OPENED"}, last("loginCompleted"));
        assertTrue(activity.isFinishing());
        assertTrue(PFFacebook.isLoggedIn());
    }

    @Test
    public void logoutAndCloseSessionClose() throws Exception {
        // Logging out with no session still answers logoutCompleted, so native code gets a reply
        // in every case.
        PFFacebook.closeSession();
        PFFacebook.logout();
        assertNotNull(last("logoutCompleted"));

        loggedIn();
        PFFacebook.logout();
        assertNotNull(last("logoutCompleted"));
        assertTrue(Session.getActiveSession().isClosed());
        assertFalse(PFFacebook.isLoggedIn());

        // The "me" entry from loggedIn is still in the graph, so this login opens again before
        // closeSession.
        login();
        PFFacebook.closeSession();
        assertTrue(Session.getActiveSession().isClosed());
        assertFalse(PFFacebook.isLoggedIn());
    }

    @Test
    public void requestsAnswerFromTheGraphOrFail() throws Exception {
        loggedIn();
        Request.graph.put("me/friends", new JSONObject("{\"data\":[{\"id\":\"2\"},{\"id\":\"3\"}]}"));
        // Graph entries are keyed by path or by the query text itself.
        Request.graph.put("SELECT uid FROM user", new JSONObject("{\"data\":[{\"uid\":5}]}"));
        PFFacebook.requestUserData();
        PFFacebook.requestFriendsData();
        PFFacebook.requestFQLQuery("SELECT uid FROM user", 7);
        assertEquals("Ann", new JSONObject((String) last("userDataOk")[0]).getString("name"));
        assertEquals("3", new JSONObject((String) last("friendsDataOk")[0])
                .getJSONArray("data").getJSONObject(1).getString("id"));
        // The caller's request number, 7, comes back as the first argument so native code can
        // match the answer to its query.
        assertEquals(7, last("fqlQueryOk")[0]);
        assertEquals(5, new JSONObject((String) last("fqlQueryOk")[1])
                .getJSONArray("data").getJSONObject(0).getInt("uid"));

        Request.graph.clear();
        PFFacebook.requestUserData();
        PFFacebook.requestFriendsData();
        PFFacebook.requestFQLQuery("SELECT uid FROM user", 8);
        // NativeGame.calls is read directly below without going through last(), so the looper is
        // drained here.
        idle();
        // The last three calls are the three failures, in the order the requests were made.
        assertEquals(Arrays.asList("userDataFail", "friendsDataFail", "fqlQueryFail"),
                NativeGame.names().subList(NativeGame.calls.size() - 3, NativeGame.calls.size()));
    }

    private WebDialog postStory() {
        PFFacebook.postStory("http://l", "http://p", "n", "c", "d");
        return dialog();
    }

    @Test
    public void postStoryShowsFeedDialogAndMapsTheAnswer() throws Exception {
        loggedIn();
        WebDialog dialog = postStory();
        assertTrue(dialog.isShowing());
        assertEquals("feed", dialog.action);
        Bundle p = dialog.parameters;
        assertEquals(Arrays.asList("http://l", "http://p", "n", "c", "d"), Arrays.asList(p.getString("link"),
                p.getString("picture"), p.getString("name"), p.getString("caption"), p.getString("description")));
        Bundle posted = new Bundle();
        posted.putString("post_id", "9");
        // A post_id in the result gives POST_STORY_OK, an empty bundle gives CANCELLED, and
        // cancelling the dialog gives CLOSED.
        dialog.complete(posted);
        assertArrayEquals(new Object[] {"POST_STORY_OK"}, last("postStoryCompleted"));

        postStory().complete(new Bundle());
        assertArrayEquals(new Object[] {"POST_STORY_CANCELLED"}, last("postStoryCompleted"));
        postStory().cancel();
        assertArrayEquals(new Object[] {"POST_STORY_CLOSED"}, last("postStoryCompleted"));

        PFFacebook.closeSession();
        PFFacebook.postStory("http://l", "http://p", "n", "c", "d");
        // With the session closed, the same call answers POST_STORY_FAIL.
        assertArrayEquals(new Object[] {"POST_STORY_FAIL"}, last("postStoryCompleted"));
    }

    @Test
    public void sendInviteShowsRequestsDialogAndMapsTheAnswer() throws Exception {
        loggedIn();
        PFFacebook.sendInvite("42", "m", "t");
        WebDialog dialog = dialog();
        assertEquals("apprequests", dialog.action);
        assertEquals(Arrays.asList("42", "m", "t"), Arrays.asList(dialog.parameters.getString("to"),
                dialog.parameters.getString("message"), dialog.parameters.getString("title")));
        Bundle sent = new Bundle();
        sent.putString("request", "r");
        // Recipients come back under indexed keys to[0], to[1]; they are compared as a set, so
        // their order is not fixed.
        sent.putString("to[0]", "2");
        sent.putString("to[1]", "3");
        dialog.complete(sent);
        Object[] args = last("sendInviteCompleted");
        assertEquals("SEND_INVITE_OK", args[0]);
        assertEquals(new HashSet<String>(Arrays.asList("2", "3")), new HashSet<Object>(Arrays.asList((Object[]) args[1])));

        PFFacebook.sendInvite("", "m", "t");
        dialog = dialog();
        // An empty recipient string leaves the "to" parameter out.
        assertFalse(dialog.parameters.containsKey("to"));
        dialog.complete(new Bundle());
        args = last("sendInviteCompleted");
        assertEquals("SEND_INVITE_CANCELLED", args[0]);
        // An empty result still sends an empty id array, not null.
        assertEquals(0, ((Object[]) args[1]).length);
        PFFacebook.sendInvite("", "m", "t");
        dialog().cancel();
        // Unlike postStory, cancelling the invite dialog reports CANCELLED, not a separate closed
        // status.
        assertEquals("SEND_INVITE_CANCELLED", last("sendInviteCompleted")[0]);

        // Clearing the recorded calls means last() can only find the failure below, not the
        // earlier CANCELLED replies.
        NativeGame.reset();
        PFFacebook.closeSession();
        PFFacebook.sendInvite("42", "m", "t");
        assertEquals("SEND_INVITE_FAIL", last("sendInviteCompleted")[0]);
    }

    @Test
    public void publishInstallPingsWithTheActivityAndAppId() {
        PFFBMobileAds.publishInstall("app-1");
        // The context pinged is the activity launched in setup.
        assertSame(game, Settings.pingedContext);
        assertEquals(Arrays.asList("app-1"), Settings.pingedAppIds);
    }
}
