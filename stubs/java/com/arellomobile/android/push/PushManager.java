// Stand-in for the Pushwoosh SDK's PushManager: keeps its app code, sender id, start and the tags
// sent; no push server is reached.
package com.arellomobile.android.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushManager {
    /** Every manager created, in order; tests read and clear it. */
    public static final List<PushManager> created = new ArrayList<PushManager>();
    /** The tags last sent with sendTagsFromUI, or null; tests read and clear it. */
    public static Map<String, Object> tags = null;

    public final String appCode;
    public final String senderId;
    public boolean started = false;

    public PushManager(Context context, String appCode, String senderId) {
        this.appCode = appCode;
        this.senderId = senderId;
        created.add(this);
    }

    public void onStartup(Context context) {
        started = true;
    }

    public static void sendTagsFromUI(Context context, Map<String, Object> tags, Object callback) {
        PushManager.tags = new HashMap<String, Object>(tags);
    }
}
