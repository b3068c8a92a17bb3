/*
 * Main quote screen: it shows a stored quote at start, replaces it with a random quote from a web
 * API on a shake or the shuffle item, reads the shown quote aloud with a saved speech rate and
 * pitch, and lets the user type or dictate a quote to store. onCreate builds the views, the speech
 * engine, the event bus link and the shake detector, while onResume and onPause pair up to
 * register the network receiver, run the repeating connectivity check and reload saved voice
 * settings. Activities started for a result (speech input, crop, invite) report back through
 * onActivityResult, which routes on the request code to the matching handler. Sharing crops a
 * picture, draws the shown quote on it and hands the saved image to Utilities.
 */
package com.rennerel.quotez.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.rennerel.quotez.App;
import com.rennerel.quotez.R;
import com.rennerel.quotez.Utilities;
import com.rennerel.quotez.api.QuotesApiService;
import com.rennerel.quotez.graphics.GraphicQuoteGenerator;
import com.rennerel.quotez.graphics.PhotoUtils;
import com.rennerel.quotez.models.Quote;
import com.rennerel.quotez.network.InternetConnectivityLostEvent;
import com.rennerel.quotez.network.InternetIntentService;
import com.rennerel.quotez.network.InternetServiceReceiver;
import com.soundcloud.android.crop.Crop;
import com.squareup.seismic.ShakeDetector;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Implements OnInitListener so the speech engine created in onCreate reports readiness to onInit,
 * and ShakeDetector.Listener so a shake calls hearShake.
 */
public class MainActivity extends AppCompatActivity implements TextToSpeech.OnInitListener,
        ShakeDetector.Listener {
    /**
     * Request codes must differ from each other and from Crop.REQUEST_CROP, because
     * onActivityResult tells the results apart only by this value.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    private final int INVITE_REQUEST = 200;
    private TextToSpeech tts;
    private Quote q;
    private String quoteText;
    private String authorText;
    /**
     * Rate and pitch currently chosen on the settings bars; they reach preferences only when the
     * settings dialog's Save button is pressed.
     */
    private double mPitch = 0;
    private double mSpeechRate = 0;
    private FloatingActionButton microphone, pencil;
    /**
     * Drives the repeating internetCheck runnable on the main thread; onPause clears it to stop
     * the loop.
     */
    private final Handler internetTimer = new Handler();
    private InternetServiceReceiver receiver = new InternetServiceReceiver();
    /**
     * Set by onEvent when a connectivity-lost event arrives; the microphone button reads it to
     * warn that dictation needs a network.
     */
    private boolean isNetLost;
    protected long showingQuoteId;
    private final int REQUEST_CAMERA = 0;
    private final int SELECT_FILE = 1;
    private Utilities utils;
    /**
     * Static, so the last API quote outlives this activity instance and onResume can show it again
     * after the activity is recreated.
     */
    private static String apiQuote;
    private static String apiAuthor;
    private TextView mQuote;
    private TextView mAuthor;
    private QuotesApiService apiService;
    private GraphicQuoteGenerator generator;
    private App quotezApp;
    /**
     * Values loaded from preferences in onResume, where zero stands for no saved value and leaves
     * the engine's default in place.
     */
    private float speechRateValue, pitchRateValue;
    private View coordinator;
    private ShakeDetector sd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_core);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Engine setup is asynchronous; onInit runs later and sets the language, so speaking
        // before that may not use the chosen locale.
        tts = new TextToSpeech(getApplicationContext(), this);
        overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);

        mQuote = (TextView) findViewById(R.id.quote);
        mAuthor = (TextView) findViewById(R.id.author);
        Typeface font = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        mQuote.setTypeface(font);
        // Shows a stored quote first; fetchFamousQuote later overwrites the same two views with
        // API quotes.
        getAndShowRandomQuote();

        apiService = new QuotesApiService();
        utils = new Utilities(this);

        // Registering makes onEvent receive InternetConnectivityLostEvent posts; onDestroy
        // unregisters to keep the bus from holding this activity.
        EventBus.getDefault().register(this);

        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sd = new ShakeDetector(this);
        // The detector keeps listening until onDestroy stops it, so shakes are handled even while
        // the activity is paused.
        sd.start(sensorManager);

        microphone= (FloatingActionButton) findViewById(R.id.mic);
        pencil= (FloatingActionButton) findViewById(R.id.edit);

        microphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking first avoids starting a recognizer that no installed app can handle.
                if (!isSpeechRecognitionSupported()) {
                    showSnackBar(R.string.speech_not_supported);
                }
                else {
                    promptSpeechInput();
                    // The recognizer is started even without a network; the snackbar only warns
                    // that dictation may fail.
                    if (isNetLost) {
                        showSnackBar(R.string.require_internet_connection);
                    }
                }
            }
        });

        pencil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditTextForm();
            }
        });

        coordinator = findViewById(R.id.coordinator);
    }

    @Override
    public void hearShake() {
        fetchFamousQuote();
        coordinator.invalidate();
    }

    public void onEvent(InternetConnectivityLostEvent e) {
        // Only a lost connection changes the flag; an event reporting a working connection leaves
        // it as it is.
        if (e.isConnetionLost()) isNetLost = true;
    }

    private void showSnackBar(int messageId) {
        Snackbar.make(coordinator, messageId, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Requests one random quote asynchronously; on a non-null body the quote is stored in the
     * static fields, shown, and offered for saving, while a failed request shows an error
     * snackbar.
     */
    private void fetchFamousQuote() {
        try {
            apiService.getRandomQuote(new Callback<com.rennerel.quotez.api.Quote>() {
                @Override
                public void onResponse(Response<com.rennerel.quotez.api.Quote> response, Retrofit retrofit) {
                    final com.rennerel.quotez.api.Quote q = response.body();
                    if (q != null) {
                        apiQuote = q.getQuote();
                        apiAuthor = q.getAuthor();
                        mQuote.setText(q.getQuote());
                        mAuthor.setText(q.getAuthor());
                        // Built now but saved only if the user taps Save on the snackbar, so the
                        // API quote is not stored by default.
                        final Quote quote = new Quote(apiQuote, apiAuthor);

                        // The 10000 ms duration gives the Save action ten seconds, longer than
                        // LENGTH_LONG.
                        Snackbar.make(findViewById(R.id.coordinator), getString(R.string.save_this_quote), Snackbar.LENGTH_LONG)
                                .setDuration(10000)
                                .setAction(getString(R.string.save), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        quote.save();
                                        Snackbar.make(findViewById(R.id.coordinator), getString(R.string.quote_saved), Snackbar.LENGTH_LONG)
                                                .setAction(getString(R.string.ok), null).show();
                                    }
                                })
                                .show();
                    }
                }
                @Override
                public void onFailure(Throwable t) {
                    showSnackBar(R.string.quote_not_fetched);
                }
            });
        } catch (IOException exception) {
            exception.getMessage();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered only between onResume and onPause, and it hears only
        // broadcasts with this action.
        registerReceiver(receiver, new IntentFilter("com.rennerel.quotez.network"));
        // Starts the connectivity loop 30 ms after resuming; internetCheck then reposts itself
        // every 30 ms until onPause.
        internetTimer.postDelayed(internetCheck, 30);

        int status= GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        // When Google Play services are missing or outdated, the library's error dialog is shown,
        // with request code 10 for its result.
        if (status != ConnectionResult.SUCCESS) {
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            dialog.show();
        }

        // Restores the last API quote over the stored one shown by onCreate, once any API quote
        // has been fetched.
        if (apiQuote!=null && apiAuthor!=null){
            mQuote.setText(apiQuote);
            mAuthor.setText(apiAuthor);
        }

        speechRateValue = getValueFromPrerences("SPEECH");
        pitchRateValue = getValueFromPrerences("PITCH");
        // The bars' values start from the saved ones, so Save keeps a bar the user left untouched.
        mSpeechRate = speechRateValue;
        mPitch = pitchRateValue;

        // Zero means nothing is saved, so the engine keeps its own default rate or pitch.
        if (speechRateValue != 0) tts.setSpeechRate(speechRateValue);
        if (pitchRateValue != 0) tts.setPitch(pitchRateValue);

        // The generator and the App reference are used by handleCrop when an image is shared.
        quotezApp = (App)getApplication();
        generator = new GraphicQuoteGenerator();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume; unregistering a receiver that was never
        // registered throws, so both calls must stay matched.
        unregisterReceiver(receiver);
        // A null token removes every pending callback, which ends the 30 ms internetCheck loop.
        internetTimer.removeCallbacksAndMessages(null);
        if(tts != null) tts.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the engine for good; tts must not be used after this point.
        tts.shutdown();
        // Stops the shake detector started in onCreate, so no shake reaches a destroyed activity.
        sd.stop();
        EventBus.getDefault().unregister(this);
    }

    private void getAndShowRandomQuote() {
        // Quote.getRandom may return null, and then the views keep their layout text and
        // showingQuoteId is not changed.
        q = Quote.getRandom();
        if (q != null) {
            showingQuoteId = q.getId();
            mQuote.setText(q.quote);
            mAuthor.setText(q.author);
        }
    }

    /**
     * Chooses the speak overload by API level, since the four-argument form exists only from
     * Lollipop on.
     */
    private void speak(String say) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ttsGreaterThan21(say);
        } else {
            ttsUnder21(say);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void ttsGreaterThan21(String speech) {
        // Builds the utterance id from this activity's hash code, so every utterance from the same
        // instance shares one id.
        String utteranceId = ""+this.hashCode();
        // QUEUE_FLUSH drops anything still queued or speaking, so a new phrase always interrupts
        // the previous one.
        tts.speak(speech, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    @SuppressWarnings("deprecation")
    private void ttsUnder21(String quote) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        tts.speak(quote, TextToSpeech.QUEUE_FLUSH, map);
    }

    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Turns the locale into the hyphen form the recognizer expects, for example en_US becomes
        // en-US.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toString().replace('_', '-'));
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            // Reached when no activity handles the intent; the microphone button calls
            // isSpeechRecognitionSupported first to avoid this.
            a.getMessage();
        }
    }

    /**
     * Opens an empty composer dialog; Save validates and stores the quote, Cancel only closes it.
     */
    private void showEditTextForm() {
        final MaterialDialog dialog = createDialog(R.string.dialog_title, R.layout.composer);
        final View positive = dialog.getActionButton(DialogAction.POSITIVE);
        View negative = dialog.getActionButton(DialogAction.NEGATIVE);
        final View view = getCustomView(dialog);
        onSaveButtonClicked(dialog, positive, view);
        onCancelButtonClicked(dialog, negative);
        dialog.show();
    }

    /**
     * Attaches the validation and save logic to the dialog's positive button, so the typed and the
     * dictated dialog share one path.
     */
    private void onSaveButtonClicked(final MaterialDialog dialog, final View positive, final View view) {
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                TextInputLayout quoteLayout = (TextInputLayout) view.findViewById(R.id.quotewrapper);
                TextInputLayout authorLayout = (TextInputLayout) view.findViewById(R.id.authorwrapper);

                String quote = quoteLayout.getEditText().getText().toString();
                String author = authorLayout.getEditText().getText().toString();

                String quoteErrorMessage = getResources().getString(R.string.validate_quote);
                String authorErrorMessage = getResources().getString(R.string.validate_author);

                // Checks are chained, so only one error shows at a time: a 3-character quote gets
                // the quote error even if the author is empty too.
                if (quote.length() < 5) {
                    quoteLayout.setError(quoteErrorMessage);
                }
                else if (author.length() < 2) {
                    authorLayout.setError(authorErrorMessage);
                } else {
                    // Errors are cleared only on valid input; an earlier error stays visible until
                    // both fields pass.
                    quoteLayout.setErrorEnabled(false);
                    authorLayout.setErrorEnabled(false);
                    storeQuoteInDB(quote, author);
                    dialog.dismiss();
                    // After saving, the user is taken to the list of saved quotes.
                    startActivity(new Intent(MainActivity.this, MyQuotesActivity.class));
                }
            }
        });
    }

    /**
     * The second customView argument makes the library wrap the layout in a scroll view.
     */
    private MaterialDialog createDialog(int titleId, int layoudId) {
        return new MaterialDialog.Builder(this)
                .title(titleId)
                .customView(layoudId, true)
                .positiveText(R.string.save)
                .negativeText(R.string.cancel)
                .build();
    }

    /**
     * Reuses the composer layout with the dictated text already in the quote field, so the user
     * can fix it and must still enter an author.
     */
    private void proofReedDictation(String quote) {
        MaterialDialog dialog = createDialog(R.string.proof_read_title, R.layout.composer);
        final View positive = dialog.getActionButton(DialogAction.POSITIVE);
        View negative = dialog.getActionButton(DialogAction.NEGATIVE);
        final View view = getCustomView(dialog);
        TextInputLayout qInputLayout = (TextInputLayout) view.findViewById(R.id.quotewrapper);
        qInputLayout.getEditText().setText(quote);
        onSaveButtonClicked(dialog, positive, view);
        onCancelButtonClicked(dialog, negative);
        dialog.show();
    }

    /**
     * Cancel hides the keyboard before closing, since the focused field would otherwise keep it
     * open.
     */
    private void onCancelButtonClicked(final MaterialDialog dialog, View negative) {
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                dialog.dismiss();
            }
        });
    }

    private View getCustomView(MaterialDialog dialog) {
        return dialog.getCustomView();
    }

    private void hideKeyboard() {
        // Uses the view that has focus to get a window token; with nothing focused there is no
        // keyboard to hide.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private boolean isSpeechRecognitionSupported() {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        // True when at least one installed activity can handle a speech recognition intent.
        return activities.size() != 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    onCaptureImageResult(data);
                }
                break;

            case SELECT_FILE:
                if (resultCode == RESULT_OK) {
                    onSelectFromGalleryResult(data);
                }
                break;

            case REQ_CODE_SPEECH_INPUT:
                // A cancelled recognizer returns no data, so the null check keeps the results list
                // from being read.
                if (resultCode == RESULT_OK && data != null) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    // Takes the top result, capitalizes its first letter and adds a period, for
                    // example hello world becomes Hello world.; the first result must be
                    // non-empty, or charAt(0) throws.
                    char first = Character.toUpperCase(result.get(0).charAt(0));
                    String raw = result.get(0);
                    String quote = first + raw.substring(1, raw.length()) + ".";
                    proofReedDictation(quote);
                }
                break;

            // The invite result only decides which snackbar text is shown.
            case INVITE_REQUEST:
                if (resultCode == RESULT_OK) {
                    showMessage(getString(R.string.send_success));
                } else {
                    showMessage(getString(R.string.send_failed));
                }
                break;

            case Crop.REQUEST_CROP:
                // Cropping started by beginCrop returns here; handleCrop checks the result code
                // itself.
                handleCrop(resultCode, data);
                break;
        }
    }

    private void showMessage(String msg) {
        // Anchored on the window's content view, not on the coordinator that showSnackBar uses.
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
    }

    private void storeQuoteInDB(String quote, String author) {
        // The saved record holds only the given text and author; save persists it to the store
        // that Quote.getRandom reads from.
        Quote q = new Quote(quote, author);
        q.save();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_core, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each handled item returns true below; any other id is passed on to the superclass.
        if (id == R.id.action_quotes) {
            startActivity(new Intent(MainActivity.this, MyQuotesActivity.class));
        }
        else if (id == R.id.action_shuffle) {
            fetchFamousQuote();
        }
        else if (id == R.id.action_play) {
            extractQuoteFromViewAndPlay();
        }
        else if (id == R.id.action_settings) {
            showSettingsDialog();
        }
        else if (id == R.id.action_invite){
            onInviteClicked();
        }
        else if (id == R.id.action_share) {
            // Hands the text of the two views to Utilities, so the quote being shared is whatever
            // is shown right now.
            utils.selectAction(mQuote.getText().toString(), mAuthor.getText().toString());
        }
        else return super.onOptionsItemSelected(item);
        return true;
    }

    private void onCaptureImageResult(Intent data) {
        Uri imageUri = data.getData();
        beginCrop(imageUri);
    }

    private void onSelectFromGalleryResult(Intent data) {
        Uri selectedImageUri = data.getData();
        beginCrop(selectedImageUri);
    }

    private void beginCrop(Uri source) {
        // The crop output always goes to the same cache file, overwriting the previous crop.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * On success, the cropped image is sampled and rotated, the shown quote and author are drawn
     * on it, the result is saved through the content resolver, and the returned location is
     * shared; a cancelled crop does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            try {
                Bitmap bitmap = utils.handleSamplingAndRotationBitmap(this, Crop.getOutput(result));
                // The hashtag is appended to the quote text, so it is drawn as part of the quote.
                Bitmap graphic = generator.drawWithLineWrap(bitmap, mQuote.getText().toString() + "#QuotesApp", mAuthor.getText().toString());
                String url = PhotoUtils.saveQuoteImage(quotezApp.getContentResolver(), graphic, "#quotesapp", "quotesapp");
                utils.shareImageToSocialMedia(url);
            } catch (IOException ex) {
                showSnackBar(R.string.image_not_shared);
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // The library reports crop failures through RESULT_ERROR, with the cause read out of
            // the result intent.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads what the views show, so it speaks an API quote or a stored one alike; the text is the
     * quote, a comma, the by word, then the author.
     */
    private void extractQuoteFromViewAndPlay() {
        quoteText = mQuote.getText().toString();
        authorText = mAuthor.getText().toString();
        String by = getResources().getString(R.string.by);
        speak(quoteText + ",  " + by + " " + authorText);
    }

    private void onInviteClicked() {
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(getString(R.string.invitation_message))
                .setCallToActionText(getString(R.string.invitation_cta))
                .setCustomImage(Uri.parse(getString(R.string.invitation_custom_image)))
                .build();
        // The invite activity's outcome returns to onActivityResult under INVITE_REQUEST.
        startActivityForResult(intent, INVITE_REQUEST);
    }

    /**
     * Builds the voice settings dialog: both bars start at the saved values, each move applies and
     * tests the new value at once, and Save writes both to preferences.
     */
    private void showSettingsDialog() {
        final MaterialDialog dialog = createDialog(R.string.configure_settings, R.layout.settings);
        View positive = dialog.getActionButton(DialogAction.POSITIVE);
        View negative = dialog.getActionButton(DialogAction.NEGATIVE);
        View view = getCustomView(dialog);
        SeekBar speechRate = (SeekBar)view.findViewById(R.id.speech_rate);

        // A stored value of zero means no rate has been saved yet, so the bar starts at 9, which
        // the listener maps to a rate of 1.0. A saved value opens the bar at the progress that the
        // listener maps back to it.
        if (speechRateValue == 0) speechRate.setProgress(9);
        else speechRate.setProgress(Math.round(speechRateValue * 10) - 1);

        // Same start mapping as the speech bar: unset pitch opens at progress 9, a saved 0.5 opens
        // at 4.
        SeekBar pitchRate = (SeekBar)view.findViewById(R.id.pitch);

        if (pitchRateValue == 0) pitchRate.setProgress(9);
        else pitchRate.setProgress(Math.round(pitchRateValue * 10) - 1);

        // Listeners are attached after the setProgress calls above, so placing the bars does not
        // speak the test phrases.
        speechRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to a rate in steps of 0.1: progress 0 gives 0.1, progress 9 gives
                // 1.0, progress 14 gives 1.5.
                mSpeechRate = (progress + 1.0) / 10;
                // Applied at once so the test phrase that follows is heard at the new rate.
                tts.setSpeechRate((float) mSpeechRate);
                String speechRate = getResources().getString(R.string.testing_speech_rate);
                speak(speechRate);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        pitchRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same mapping as the speech bar, so progress 4 gives pitch 0.5.
                mPitch = (progress + 1.0) / 10;
                tts.setPitch((float) mPitch);
                String pitchTest = getResources().getString(R.string.testing_pitch_rate);
                speak(pitchTest);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the last values set by the bars. A bar left untouched contributes whatever
                // mSpeechRate or mPitch already hold, the saved value unless it was moved since.
                storeValueInPreferences((float) mSpeechRate, (float) mPitch);
                tts.setSpeechRate((float) mSpeechRate);
                tts.setPitch((float) mPitch);
                dialog.dismiss();
            }
        });
        // Cancel only closes the dialog, leaving the engine at the rate and pitch the bars last
        // applied.
        onCancelButtonClicked(dialog, negative);
        dialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Writes both floats under keys taken from string resources; apply updates memory at once and
     * writes to disk in the background.
     */
    private void storeValueInPreferences(float speechR, float pitchR) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(getString(R.string.speech_key), speechR);
        editor.putFloat(getString(R.string.pitch_key), pitchR);
        editor.apply();
    }

    /**
     * Returns 0 for a key that has never been stored, which the callers treat as no saved value.
     */
    private float getValueFromPrerences(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getFloat(key, 0);
    }

    /**
     * Polls connectivity by starting InternetIntentService, then schedules itself again in 30 ms.
     */
    private final Runnable internetCheck = new Runnable() {
        public void run() {
            // Clearing pending posts first keeps one scheduled run, even if onResume posted
            // another before this one ran.
            internetTimer.removeCallbacksAndMessages(null);
            Intent internetCheckIntent = new Intent(getApplicationContext(), InternetIntentService.class);
            startService(internetCheckIntent);
            internetTimer.postDelayed(this, 30);
        }
    };

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.getDefault());
            // Either result means the engine cannot speak this language, and the user is told with
            // a snackbar.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                showSnackBar(R.string.language_not_supported);
            }
        }
        else {
            showSnackBar(R.string.something_went_wrong);
        }
    }
}
