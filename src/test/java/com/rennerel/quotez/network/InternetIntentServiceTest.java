/*
 * Checks that the broadcast from InternetIntentService reaches MainActivity and decides whether
 * the mic warns about a missing connection; dictation starts in both cases. It reuses
 * MainActivityTest's launch, shows and installRecogniser, with the recogniser installed so the mic
 * starts recognition.
 */
package com.rennerel.quotez.network;

import static com.rennerel.quotez.activities.MainActivityTest.installRecogniser;
import static com.rennerel.quotez.activities.MainActivityTest.launch;
import static com.rennerel.quotez.activities.MainActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.RecognizerIntent;

import com.rennerel.quotez.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InternetIntentServiceTest {

    @Test
    public void lostConnectionWarnsWhenDictating() {
        Activity activity = launch();
        installRecogniser();
        String warning = activity.getString(R.string.require_internet_connection);

        // onHandleIntent is called directly on the test thread; the null intent is never read.
        // Idling then delivers the broadcast to its receiver on the main looper.
        Robolectric.setupService(InternetIntentService.class).onHandleIntent(null);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.mic).performClick();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Robolectric starts with a connected network, so the first broadcast carries true and no
        // warning may show.
        assertFalse(shows(activity, warning));

        // With no active network, getActiveNetworkInfo gives null, so the next broadcast carries
        // false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.setupService(InternetIntentService.class).onHandleIntent(null);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.mic).performClick();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Now the warning must show, yet the recognition intent is still started.
        assertTrue(shows(activity, warning));
    }
}
