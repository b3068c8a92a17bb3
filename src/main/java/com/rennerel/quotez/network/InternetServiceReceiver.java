package com.rennerel.quotez.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

/**
 * Broadcast receiver to broadcast messages of intent service with connectivity
 * updates
 */
public class InternetServiceReceiver extends BroadcastReceiver {

    private InternetConnectionDetector detector;
    private boolean conn;

    @Override
    public void onReceive(Context context, Intent intent) {

        // A new detector is built on every broadcast and is not used afterwards.
        detector = new InternetConnectionDetector(context);

        Bundle bundle = intent.getExtras();

        if (bundle != null) {

            conn = bundle.getBoolean("connection");
            int resultCode = bundle.getInt("result");

            // Posts only when the service reports no connection with result RESULT_OK. Any other
            // result, or a missing bundle, posts nothing.
            if (conn != true && resultCode == Activity.RESULT_OK) {
                //lost internet connection broadcast
                EventBus.getDefault().post(new InternetConnectivityLostEvent(true));

            }
        }
    }
}
