// Stand-in for the native game's side of PFFacebook.
package nativegame;

import com.lormetro.pfgamelibsx.PFFacebook;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PFFacebook.class)
public class ShadowPFFacebook {
    @Implementation protected static void userDataOk(String userData) { NativeGame.record("userDataOk", userData); }
    @Implementation protected static void userDataFail() { NativeGame.record("userDataFail"); }
    @Implementation protected static void friendsDataOk(String friendsData) { NativeGame.record("friendsDataOk", friendsData); }
    @Implementation protected static void friendsDataFail() { NativeGame.record("friendsDataFail"); }
    @Implementation protected static void fqlQueryOk(int queryId, String queryResult) { NativeGame.record("fqlQueryOk", queryId, queryResult); }
    @Implementation protected static void fqlQueryFail() { NativeGame.record("fqlQueryFail"); }
    @Implementation protected static void logoutCompleted() { NativeGame.record("logoutCompleted"); }
    @Implementation protected static void postStoryCompleted(String status) { NativeGame.record("postStoryCompleted", status); }
    @Implementation protected static void sendInviteCompleted(String status, String[] facebookIds) { NativeGame.record("sendInviteCompleted", status, facebookIds); }
}
