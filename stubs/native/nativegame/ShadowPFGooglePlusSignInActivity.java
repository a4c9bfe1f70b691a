// Stand-in for the native game's side of PFGooglePlusSignInActivity.
package nativegame;

import com.lormetro.pfgamelibsx.googleplus.PFGooglePlusSignInActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Extending ShadowActivity keeps Robolectric's activity shadowing for the other inherited methods.
 */
@Implements(PFGooglePlusSignInActivity.class)
public class ShadowPFGooglePlusSignInActivity extends ShadowActivity {
    @Implementation protected void onSignInSuccess() { NativeGame.record("onSignInSuccess"); }
    @Implementation protected void onSignInFailure(String errorID) { NativeGame.record("onSignInFailure", errorID); }
}
