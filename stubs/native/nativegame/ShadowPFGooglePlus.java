// Stand-in for the native game's side of PFGooglePlus.
package nativegame;

import com.lormetro.pfgamelibsx.googleplus.PFGooglePlus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, each method here runs in place of the PFGooglePlus method of the same name
 * and only passes its name and arguments to NativeGame.record.
 */
@Implements(PFGooglePlus.class)
public class ShadowPFGooglePlus {
    @Implementation protected void onSignInSuccess() { NativeGame.record("onSignInSuccess"); }
    @Implementation protected void onAccessRevokedSuccess() { NativeGame.record("onAccessRevokedSuccess"); }
    @Implementation protected void onAccessRevokedFailure() { NativeGame.record("onAccessRevokedFailure"); }
    @Implementation protected void onPeopleLoadedSuccess(String peopleJSON) { NativeGame.record("onPeopleLoadedSuccess", peopleJSON); }
    @Implementation protected void onPeopleLoadedFailure(String errorID) { NativeGame.record("onPeopleLoadedFailure", errorID); }
    @Implementation protected void onPersonLoadedSuccess(String personJSON) { NativeGame.record("onPersonLoadedSuccess", personJSON); }
    @Implementation protected void onPersonLoadedFailure(String playerID, String errorID) { NativeGame.record("onPersonLoadedFailure", playerID, errorID); }
}
