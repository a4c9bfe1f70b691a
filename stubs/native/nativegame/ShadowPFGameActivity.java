// Stand-in for the native game's side of PFGameActivity.
package nativegame;

import com.lormetro.pfgamelibsx.PFGameActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(PFGameActivity.class)
public class ShadowPFGameActivity extends ShadowActivity {
    @Implementation protected static void nativeCreatePFCCApplication() { NativeGame.record("nativeCreatePFCCApplication"); }
    /**
     * Answers the value tests put in NativeGame.requiresStencilBuffer, which is false after reset,
     * instead of asking the game library.
     */
    @Implementation protected static boolean nativeAppDoesRequireStencilBuffer() {
        NativeGame.record("nativeAppDoesRequireStencilBuffer");
        return NativeGame.requiresStencilBuffer;
    }
    @Implementation protected static void nativeOnCreate() { NativeGame.record("nativeOnCreate"); }
    @Implementation protected static void nativeOnDestroy() { NativeGame.record("nativeOnDestroy"); }
    @Implementation protected static void nativeOnPause() { NativeGame.record("nativeOnPause"); }
    @Implementation protected static void nativeOnResume() { NativeGame.record("nativeOnResume"); }
    @Implementation protected static void nativeOnWindowFocusChanged(boolean hasFocus) { NativeGame.record("nativeOnWindowFocusChanged", hasFocus); }
}
