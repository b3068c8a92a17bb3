/*
 * Drives MainActivity and MyQuotesActivity under Robolectric as a user would: launching from the
 * launcher intent, clicking menu items and views, feeding activity results, then reading the
 * shadows of dialogs, toasts, text-to-speech, sensors and the content resolver. Saved quotes are
 * read back through Quote.fetchAll, so each test also checks what reached the database. launch,
 * shows and installRecogniser are public static so other test classes reuse them; saveWithComposer
 * and awaitText serve this class only.
 */
package com.rennerel.quotez.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.rennerel.quotez.R;
import com.rennerel.quotez.models.Quote;
import com.soundcloud.android.crop.Crop;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quoteservice.QuoteServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app as a launcher does, through the launcher intent that the manifest gives. */
    public static MainActivity launch() {
        // The launcher intent comes from the package manager, so the manifest must declare a
        // launcher entry that resolves to MainActivity, or the cast fails. setup carries the
        // activity through create, start and resume and makes it visible, so its views and toolbar
        // menu exist.
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Whether the activity's window shows the text a second on, when a snackbar before it has gone. */
    public static boolean shows(Activity activity, String text) {
        // Advancing the paused main looper by a second runs delayed messages, such as a snackbar
        // appearing or being dismissed, so the search sees the settled window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for any TextView, buttons included, whose text equals the given string
     * exactly. The loop condition rechecks instanceof ViewGroup, so a leaf view skips the loop and
     * the cast.
     */
    private static boolean find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (find(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Installs an activity that answers speech recognition. */
    public static void installRecogniser() {
        // The package and class names are made up; registering this ResolveInfo for
        // ACTION_RECOGNIZE_SPEECH makes that intent resolve, which the tests expect to turn the
        // mic from showing speech_not_supported into starting recognition.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "speech";
        info.activityInfo.name = "Recogniser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);
    }

    /**
     * Opens the composer through the edit view; the latest dialog is therefore the one that click
     * opened. The dialog is returned so a caller can check field errors and whether it stayed
     * open.
     */
    private static MaterialDialog saveWithComposer(MainActivity activity, String quote, String author) {
        activity.findViewById(R.id.edit).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.quotewrapper)).getEditText().setText(quote);
        ((TextInputLayout) dialog.findViewById(R.id.authorwrapper)).getEditText().setText(author);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void launchShowsQuoteInAssetFontAndSixMenuItems() {
        MainActivity activity = launch();
        assertEquals(6, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());
        TextView quote = (TextView) activity.findViewById(R.id.quote);
        assertTrue(quote.length() > 0);
        // Robolectric's legacy typeface shadow records the asset path in the family name, so the
        // check proves the quote uses the Roboto-Light.ttf asset.
        ShadowLegacyTypeface font = Shadow.extract(quote.getTypeface());
        assertTrue(font.getFontDescription().getFamilyName().contains("Roboto-Light.ttf"));
    }

    @Test
    public void inviteShowsWhetherTheInvitationWasSent() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_invite);
        ShadowActivity.IntentForResult invite = shadowOf(activity).getNextStartedActivityForResult();
        // The invite is expected under request code 200; the same intent is fed back first with
        // RESULT_OK, then on a fresh activity with RESULT_CANCELED, so the first snackbar cannot
        // satisfy the second check.
        assertEquals(200, invite.requestCode);
        shadowOf(activity).receiveResult(invite.intent, Activity.RESULT_OK, null);
        assertTrue(shows(activity, activity.getString(R.string.send_success)));

        activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_invite);
        invite = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(invite.intent, Activity.RESULT_CANCELED, null);
        assertTrue(shows(activity, activity.getString(R.string.send_failed)));
    }

    @Test
    public void composedQuotesAreListedNewestFirstDeletedAndShownOnStart() {
        MainActivity activity = launch();
        saveWithComposer(activity, "Stay hungry, stay foolish.", "Steve Jobs");
        // The first save is expected to open MyQuotesActivity; its intent is kept and used to
        // build that activity after the second save, so fetchAll sees both rows.
        Intent myQuotes = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyQuotesActivity.class.getName(), myQuotes.getComponent().getClassName());
        saveWithComposer(activity, "Simplicity is the ultimate sophistication.", "Leonardo da Vinci");

        ListView list = (ListView) Robolectric.buildActivity(MyQuotesActivity.class, myQuotes).setup().get()
                .findViewById(R.id.quotes);
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 must be the second quote saved, proving newest first.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Leonardo da Vinci", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());
        // The listener is called directly; it uses only the position, so the id passed does not
        // matter.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        List<Quote> saved = Quote.fetchAll();
        assertEquals(1, saved.size());
        assertEquals("Stay hungry, stay foolish.", saved.get(0).quote);

        // A fresh launch is expected to show the one quote left in the database.
        assertEquals((long) saved.get(0).getId(), launch().showingQuoteId);
    }

    @Test
    public void composerRefusesAShortQuote() {
        MainActivity activity = launch();
        // "Hi!" is expected to be refused as too short: the quote field shows validate_quote, the
        // dialog stays open and nothing is saved.
        MaterialDialog dialog = saveWithComposer(activity, "Hi!", "Steve Jobs");
        assertEquals(activity.getString(R.string.validate_quote),
                ((TextInputLayout) dialog.findViewById(R.id.quotewrapper)).getError().toString());
        assertTrue(dialog.isShowing());
        assertTrue(Quote.fetchAll().isEmpty());
    }

    /** Runs the main looper until the view shows a text, for at most five seconds. */
    private static void awaitText(TextView view) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; sleeping gives the network thread time,
        // and idling runs whatever it posted to the main looper. The loop stops as soon as the
        // view has text.
        for (int i = 0; i < 500 && view.length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void shuffleAndShakeShowServerQuotesThatCanBeSaved() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.quotes_api_url);
        // The server listens on the port of quotes_api_url, so the app's client reaches it;
        // finally stops it even when an assertion fails.
        HttpServer server = QuoteServer.start(Uri.parse(url).getPort());
        try {
            // Every quote shown must equal, with its author, an entry of the quotes JSON file
            // whose category is movies.
            List<?> data = Arrays.asList(new Gson().fromJson(new FileReader("stubs/quoteservice/quotes.json"), Map[].class));
            MainActivity activity = launch();
            TextView quote = (TextView) activity.findViewById(R.id.quote);
            TextView author = (TextView) activity.findViewById(R.id.author);
            Set<String> seen = new HashSet<>();
            // Up to 30 fetches, until two different quotes have been seen, since a random quote
            // can repeat. The first fetch comes from the shuffle menu item, the rest from
            // hearShake; clearing the text first lets awaitText notice a repeated quote too.
            for (int i = 0; i < 30 && seen.size() < 2; i++) {
                quote.setText("");
                if (i == 0) shadowOf(activity).clickMenuItem(R.id.action_shuffle);
                else activity.hearShake();
                awaitText(quote);
                assertTrue(data.contains(Map.of("quote", quote.getText().toString(),
                        "author", author.getText().toString(), "category", "movies")));
                seen.add(quote.getText().toString());
                if (i == 0) {
                    // Only after the first fetch: the snackbar must offer to save, and its action
                    // must store the quote on screen as the newest row.
                    assertTrue(shows(activity, activity.getString(R.string.save_this_quote)));
                    activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
                    assertEquals(quote.getText().toString(), Quote.fetchAll().get(0).quote);
                }
            }
            assertEquals(2, seen.size());
            // A fresh launch is expected to show the last quote fetched.
            assertEquals(quote.getText(), ((TextView) launch().findViewById(R.id.quote)).getText().toString());
        } finally {
            server.stop(0);
        }

        // Built without setup so an accelerometer can be added before create and resume; exactly
        // one listener must be registered while running and none after destroy.
        ActivityController<MainActivity> shaken = Robolectric.buildActivity(MainActivity.class);
        SensorManager sensors = (SensorManager) shaken.get().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shaken.setup();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        shaken.destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void shuffleWithoutTheServerLeavesTheScreenAsItWas() throws Exception {
        MainActivity activity = launch();
        TextView quote = (TextView) activity.findViewById(R.id.quote);
        String before = quote.getText().toString();
        shadowOf(activity).clickMenuItem(R.id.action_shuffle);
        // No server is running here; the sleep and idle give the failed request time to finish,
        // and the quote on screen must be unchanged.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, quote.getText().toString());
    }

    private static String lastSpoken() {
        // Reads the last text spoken through the most recently created TextToSpeech.
        ShadowTextToSpeech tts = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        return tts.getLastSpokenText();
    }

    @Test
    public void playReadsTheQuoteAndItsAuthor() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_play);
        // The spoken text must be the quote, then ",  by " with two spaces, then the author.
        assertEquals(((TextView) activity.findViewById(R.id.quote)).getText() + ",  by "
                + ((TextView) activity.findViewById(R.id.author)).getText(), lastSpoken());
    }

    @Test
    public void voiceSettingsAreTriedSavedAndReopenedWhereLeft() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        SeekBar rate = (SeekBar) dialog.findViewById(R.id.speech_rate);
        // The rate bar opens at 9. Moving each bar must speak its test phrase, and saving must
        // store progress 4 as SPEECH 0.5 and progress 14 as PITCH 1.5 in the default preferences.
        assertEquals(9, rate.getProgress());
        rate.setProgress(4);
        assertEquals(activity.getString(R.string.testing_speech_rate), lastSpoken());
        ((SeekBar) dialog.findViewById(R.id.pitch)).setProgress(14);
        assertEquals(activity.getString(R.string.testing_pitch_rate), lastSpoken());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0.5f, PreferenceManager.getDefaultSharedPreferences(activity).getFloat("SPEECH", 0), 0.001);
        assertEquals(1.5f, PreferenceManager.getDefaultSharedPreferences(activity).getFloat("PITCH", 0), 0.001);

        // A new launch must reopen the settings with the saved positions.
        shadowOf(launch()).clickMenuItem(R.id.action_settings);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, ((SeekBar) dialog.findViewById(R.id.speech_rate)).getProgress());
        assertEquals(14, ((SeekBar) dialog.findViewById(R.id.pitch)).getProgress());
    }

    @Test
    public void dictatedQuoteIsProofReadAndSaved() {
        MainActivity activity = launch();
        activity.findViewById(R.id.mic).performClick();
        // Without a recogniser the mic must only show speech_not_supported.
        assertTrue(shows(activity, activity.getString(R.string.speech_not_supported)));

        installRecogniser();
        activity.findViewById(R.id.mic).performClick();
        ShadowActivity.IntentForResult speech = shadowOf(activity).getNextStartedActivityForResult();
        // Recognition is expected under request code 100; the first result "stay hungry" must
        // reach the composer capitalised and ending in a full stop.
        assertEquals(100, speech.requestCode);
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("stay hungry")));
        shadowOf(activity).receiveResult(speech.intent, Activity.RESULT_OK, result);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        TextInputLayout quote = (TextInputLayout) dialog.findViewById(R.id.quotewrapper);
        assertEquals("Stay hungry.", quote.getEditText().getText().toString());
        ((TextInputLayout) dialog.findViewById(R.id.authorwrapper)).getEditText().setText("Steve Jobs");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Stay hungry.", Quote.fetchAll().get(0).quote);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsTextOrDrawsTheQuoteOverACroppedPhoto() throws Exception {
        MainActivity activity = launch();
        String quote = ((TextView) activity.findViewById(R.id.quote)).getText().toString();
        String author = ((TextView) activity.findViewById(R.id.author)).getText().toString();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        MaterialDialog choices = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Three share choices: item 0 sends text, item 2 picks a photo. The chooser wraps the real
        // intent, so its EXTRA_INTENT is checked.
        assertEquals(3, choices.getListView().getCount());
        choices.getListView().performItemClick(null, 0, 0);
        Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(quote + "\n" + author, text.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.action_share);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The pick is expected under request code 1, SELECT_FILE; a 1600×1200 blue JPEG is
        // returned, and a crop must start next.
        assertEquals(1, pick.requestCode);
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        Bitmap source = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);

        // Bytes written to the first image row of the external media store are captured, so the
        // image saved after cropping can be decoded.
        Uri stored = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(stored, image);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)));
        Bitmap shared = BitmapFactory.decodeByteArray(image.toByteArray(), 0, image.size());
        // 800×600 is 1600×1200 halved once, as sampling down until no side exceeds 1024 gives.
        assertEquals(800, shared.getWidth());
        assertEquals(600, shared.getHeight());
        int white = 0;
        // The photo is pure blue, red 0, so any pixel on the middle row with red above 200 comes
        // from text drawn over it.
        for (int x = 0; x < 800; x++) if (Color.red(shared.getPixel(x, 300)) > 200) white++;
        assertTrue(white > 0);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share chooser must stream the stored image's content URI.
        assertEquals(stored, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // A crop error result carries a Throwable under "error", and its message must appear as a
        // toast.
        shadowOf(activity).receiveResult(crop.intent, Crop.RESULT_ERROR, new Intent().putExtra("error", new RuntimeException("Crop failed")));
        assertEquals("Crop failed", ShadowToast.getTextOfLatestToast());
    }
}
