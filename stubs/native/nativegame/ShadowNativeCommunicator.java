// Stand-in for the native game's side of p3n.NativeCommunicator.
package nativegame;

import com.lormetro.pfgamelibsx.p3n.NativeCommunicator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeCommunicator.class)
public class ShadowNativeCommunicator {
    @Implementation protected static void onP3NFragmentDismissed() { NativeGame.record("onP3NFragmentDismissed"); }
}
