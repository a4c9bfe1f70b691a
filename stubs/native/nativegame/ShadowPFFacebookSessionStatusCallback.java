// Stand-in for the native game's side of PFFacebookSessionStatusCallback.
package nativegame;

import com.lormetro.pfgamelibsx.PFFacebookSessionStatusCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PFFacebookSessionStatusCallback.class)
public class ShadowPFFacebookSessionStatusCallback {
    /**
     * Only the state is recorded, not which callback object received it.
     */
    @Implementation protected void loginCompleted(String state) { NativeGame.record("loginCompleted", state); }
}
