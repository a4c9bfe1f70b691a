/*
 * Tests the sign-in bridge against a stub PlusClient whose static account and people list decide
 * what a connection yields. Each test drives a static PFGooglePlus call, drains the looper, and
 * checks the NativeGame calls, toasts and started activities. signIn() follows the real route
 * through the sign-in activity that the game starts. signedIn() sets an account, signs in and
 * clears the recorded calls, so later assertions see only the call under test.
 */
package com.lormetro.pfgamelibsx.googleplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.lormetro.pfgamelibsx.PFGameActivity;

import nativegame.NativeGame;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PFGooglePlusTest {
    private PFGameActivity game;

    @Before
    public void setUp() {
        // The stub client and the bridge keep static state between tests; clearing the account,
        // people and held client makes each test start signed out.
        PlusClient.account = null;
        PlusClient.people.clear();
        PFGooglePlus.setPlusClient(null);
        game = Robolectric.buildActivity(PFGameActivity.class).setup().get();
        idle();
        NativeGame.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** signIn() as the game calls it, through the sign-in activity it starts. */
    private PFGooglePlusSignInActivity signIn() {
        PFGooglePlus.signIn();
        Intent intent = shadowOf(game).getNextStartedActivity();
        // signIn must launch the dedicated sign-in activity rather than connect by itself.
        assertEquals(PFGooglePlusSignInActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the very intent the game started, and idle() then lets the
        // connection result arrive.
        ActivityController<PFGooglePlusSignInActivity> c =
                Robolectric.buildActivity(PFGooglePlusSignInActivity.class, intent).setup();
        idle();
        return c.get();
    }

    private void signedIn() {
        PlusClient.account = "ann@example.com";
        signIn();
        // This drops the sign-in's own onSignInSuccess so tests see only what follows.
        NativeGame.reset();
    }

    @Test
    public void signInWithAccountSucceedsAndAgainAtOnce() {
        PlusClient.account = "ann@example.com";
        PFGooglePlusSignInActivity activity = signIn();
        assertEquals(Arrays.asList("onSignInSuccess"), NativeGame.names());
        assertTrue(activity.isFinishing());
        assertTrue(PFGooglePlus.getPlusClient().isConnected());
        assertEquals("ann@example.com is signed in.", ShadowToast.getTextOfLatestToast());

        NativeGame.reset();
        ShadowToast.reset();
        PFGooglePlus.signIn();
        idle();
        // Once connected, a second signIn answers directly, and no new activity is started.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(Arrays.asList("onSignInSuccess"), NativeGame.names());
        assertEquals("ann@example.com is signed in.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInWithoutAccountEndsTheActivity() {
        PFGooglePlusSignInActivity activity = signIn();
        assertTrue(activity.isFinishing());
        // Without an account the activity finishes and tells the game nothing, neither success nor
        // failure.
        assertTrue(NativeGame.calls.isEmpty());
        assertFalse(PFGooglePlus.getPlusClient().isConnected());
    }

    @Test
    public void signOut() {
        PFGooglePlus.signOut();
        idle();
        // Signing out while signed out only shows this toast.
        assertEquals("Already signed out.", ShadowToast.getTextOfLatestToast());

        signedIn();
        PFGooglePlus.signOut();
        idle();
        assertEquals("ann@example.com is signed out.", ShadowToast.getTextOfLatestToast());
        assertFalse(PFGooglePlus.getPlusClient().isConnected());
    }

    @Test
    public void revokeAccess() {
        PFGooglePlus.revokeAccess();
        idle();
        // Revoking while signed out reports failure rather than doing nothing.
        assertEquals(Arrays.asList("onAccessRevokedFailure"), NativeGame.names());

        signedIn();
        PFGooglePlus.revokeAccess();
        idle();
        assertEquals(Arrays.asList("onAccessRevokedSuccess"), NativeGame.names());
        // Revoking clears the stub's account as well as disconnecting.
        assertNull(PlusClient.account);
        assertFalse(PFGooglePlus.getPlusClient().isConnected());
    }

    @Test
    public void loadPeople() throws Exception {
        PFGooglePlus.loadPeople();
        idle();
        // When signed out, the failure's first argument is this message.
        assertEquals("Plus Client is null or the user is not signed in",
                NativeGame.args("onPeopleLoadedFailure")[0]);

        PlusClient.people.add(new Person("1", "Ann", true, "http://img/1"));
        PlusClient.people.add(new Person("2", "Bob", false, null));
        signedIn();
        PFGooglePlus.loadPeople();
        idle();
        // People come back as one JSON object keyed by person id.
        JSONObject json = new JSONObject((String) NativeGame.args("onPeopleLoadedSuccess")[0]);
        assertEquals(2, json.length());
        JSONObject ann = json.getJSONObject("1");
        assertEquals("1", ann.getString("id"));
        assertEquals("Ann", ann.getString("displayName"));
        // hasApp is stored as the string "true" or "false", not as a JSON boolean.
        assertEquals("true", ann.getString("hasApp"));
        assertEquals("http://img/1", ann.getString("imageUrl"));
        assertEquals("false", json.getJSONObject("2").getString("hasApp"));
        // A null image URL leaves the key out rather than storing null.
        assertFalse(json.getJSONObject("2").has("imageUrl"));
    }

    @Test
    public void loadPerson() throws Exception {
        PFGooglePlus.loadPerson("1");
        idle();
        // The signed-out failure passes the requested id first, and its message text differs from
        // the one loadPeople uses.
        assertArrayEquals(new Object[] {"1", "The plus client is null or the user is not signed in"},
                NativeGame.args("onPersonLoadedFailure"));

        PlusClient.people.add(new Person("1", "Ann", true, "http://img/1"));
        signedIn();
        PFGooglePlus.loadPerson("1");
        idle();
        JSONObject ann = new JSONObject((String) NativeGame.args("onPersonLoadedSuccess")[0]);
        assertEquals("Ann", ann.getString("displayName"));
        assertEquals("http://img/1", ann.getString("imageUrl"));

        PFGooglePlus.loadPerson("9");
        idle();
        // An unknown id fails with an empty first argument, unlike the signed-out case.
        assertEquals("", NativeGame.args("onPersonLoadedFailure")[0]);
    }

    @Test
    public void share() {
        PFGooglePlus.share("Hi", "http://x.example/g");
        // While signed out, share starts nothing.
        assertNull(shadowOf(game).getNextStartedActivity());

        signedIn();
        PFGooglePlus.share("Hi", "http://x.example/g");
        // When signed in, the share intent is started for a result.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals("Hi", intent.getStringExtra(Intent.EXTRA_TEXT));
        // The link goes into the intent's data, while the message goes into EXTRA_TEXT.
        assertEquals(Uri.parse("http://x.example/g"), intent.getData());
    }
}
