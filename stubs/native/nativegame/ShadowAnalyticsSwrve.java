// Stand-in for the native game's side of AnalyticsSwrve.
package nativegame;

import com.lormetro.pfgamelibsx.swrve.AnalyticsSwrve;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AnalyticsSwrve.class)
public class ShadowAnalyticsSwrve {
    /**
     * Only the JSON is recorded, not which object received the call.
     */
    @Implementation protected void returnUserResourcesDiff(String userResourceDiffJSON) { NativeGame.record("returnUserResourcesDiff", userResourceDiffJSON); }
}
