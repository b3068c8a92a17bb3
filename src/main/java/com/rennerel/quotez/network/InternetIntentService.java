/*
 * Checks connectivity on the IntentService worker thread and broadcasts the answer once per
 * intent; the incoming intent is never read, so a null one works.
 */
package com.rennerel.quotez.network;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

/**
 * Checks the connection once and broadcasts the answer to {@link InternetServiceReceiver}.
 */
public class InternetIntentService extends IntentService {

    public InternetIntentService() {
        super("InternetIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Receivers match on this action string; "connection" carries the boolean and "result" is
        // always RESULT_OK.
        Intent answer = new Intent("com.rennerel.quotez.network");
        answer.putExtra("connection", new InternetConnectionDetector(this).isConnected());
        answer.putExtra("result", Activity.RESULT_OK);
        sendBroadcast(answer);
    }
}
