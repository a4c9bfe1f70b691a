// Stand-in for the Tapjoy SDK's TapjoyConnect: keeps the context and ids of the connect request;
// no server is reached.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
    public static Context context = null;
    public static String appId = null;
    public static String secretKey = null;

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        TapjoyConnect.context = context;
        TapjoyConnect.appId = appId;
        TapjoyConnect.secretKey = secretKey;
    }
}
