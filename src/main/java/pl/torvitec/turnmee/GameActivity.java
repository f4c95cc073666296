/*
 * Runs one game round driven by the orientation sensor. The first reading taken while calibrate is
 * true becomes the baseline, and each later reading is compared with it. Tilts, and twists from
 * level 2, become a Side written to GamePanel.side; level 3 adds left and right touch zones. Round
 * state lives in public static fields that other classes can also reach. When a pending turn goes
 * unanswered for 10 seconds, or wrong becomes true within that window, a dialog offers to save the
 * score; saving runs in a background task, and both dialog buttons leave the activity.
 */
package pl.torvitec.turnmee;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.Calendar;

import pl.torvitec.database.DefaultService;
import pl.torvitec.database.exception.InvalidConfigurationException;

public class GameActivity extends Activity {

    /**
     * True if listener is read only. False if should work
     */
    public static volatile boolean wrong = false;

    /**
     * Reset to 0 in onCreate and copied into the saved ScoreModel.
     */
    public static int points = 0;

    /**
     * 1 for EASY, 2 for MEDIUM, 3 for HARD and 0 otherwise, set by setLevel and forced to 3 on the
     * first launch. Twists need 2 or more and the touch buttons need 3.
     */
    public static int level = 0;

    /**
     * While true, the next sensor reading is stored as startPosition and this flag is cleared; in
     * this class only the listener changes it.
     */
    public static boolean calibrate = true;

    /**
     * Wall-clock start of the current 10-second answer window.
     */
    public static long turnTimeStart = 0;

    /**
     * True while a turn waits for the player's move. This class only clears it, when a tilt or
     * twist is detected or when the timeout fires.
     */
    public static boolean turn = false;

    public static long countTurns = 0;

    public static long countTime = 0;

    /**
     * Input handling runs only while this is false. onCreate clears it, and showing either
     * end-of-game dialog (timeout or wrong answer) sets it again.
     */
    private static boolean saved = true;

    /**
     * Copied from isFirstRun in onCreate; while it is true the listener shows neither end-of-game
     * dialog.
     */
    public static boolean firstRun = false;

    private static SensorManager sensorManager;

    private Sensor sensor;

    EditText playerName;

    private AlertDialog saveScoreDialog;

    /**
     * Attached only at level 3. Returning true for every event keeps this view receiving the rest
     * of each gesture after ACTION_DOWN.
     */
    private View.OnTouchListener buttonsListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if ((action == MotionEvent.ACTION_DOWN ||
                    action == MotionEvent.ACTION_MOVE)) {
                if (!wrong && !saved) {
                    float x = event.getX();

                    // The left half, midpoint included, is the left button. For example, with
                    // canvasWidth 800, x = 400 gives LEFT_BUTTON and x = 401 gives RIGHT_BUTTON.
                    if (x <= GamePanel.canvasWidth / 2) {
                        GamePanel.side = Side.LEFT_BUTTON;
                    } else {
                        GamePanel.side = Side.RIGHT_BUTTON;
                    }
                }
            } else if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_CANCEL) {
                GamePanel.side = null;
            }
            return true;
        }
    };

    private float[] startPosition = new float[3];

    /**
     * Positive button of the end dialog. It stores points, level and the entered name (or the
     * R.string.player text when the field is empty), then leaves through onBackPressed.
     */
    private OnClickListener saveScore = new OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            ScoreModel mScore = new ScoreModel();
            mScore.setPoints(points);
            mScore.setLevel(level);

            if (TextUtils.isEmpty(playerName.getText())) {
                mScore.setPlayer(getResources().getString(R.string.player));
            } else {
                mScore.setPlayer(playerName.getText().toString());
            }

            // An AsyncTask instance can be executed only once; this path runs it once, just before
            // the activity finishes.
            saveScoreToDatabase.execute(mScore);
            onBackPressed();
        }
    };

    private OnClickListener cancelScore = new OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            onBackPressed();
        }
    };

    private SensorEventListener sensorEventListener = new SensorEventListener() {

        public void onSensorChanged(SensorEvent event) {
            long currentTime = Calendar.getInstance().getTimeInMillis();

            // The timeout check runs before the gesture checks, so a reading that arrives after
            // the 10 seconds ends the round even if it is also a valid tilt.
            if (!firstRun) {
                // For example, turnTimeStart 5,000 and currentTime 15,000 meets the 10,000 ms
                // limit. Setting saved here keeps the wrong-answer branch below from opening a
                // second dialog.
                if (turn && !wrong && currentTime >= turnTimeStart + 10000) {
                    wrong = true;
                    turn = false;
                    saved = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View scoreView = inflater.inflate(R.layout.save_score, null);
                    builder.setView(scoreView);
                    // playerName now refers to the field in the dialog being shown, which
                    // saveScore reads later.
                    playerName = (EditText) scoreView.findViewById(R.id.player);
                    TextView score = (TextView) scoreView.findViewById(R.id.score);
                    score.setText(getResources().getString(R.string.score) + " " + points);
                    builder.setMessage(getResources().getString(R.string.save_score))
                            .setPositiveButton(getResources().getString(R.string.save), saveScore)
                            .setNegativeButton(getResources().getString(R.string.cancel), cancelScore);
                    saveScoreDialog = builder.create();

                    saveScoreDialog.show();
                }
            }

            if (calibrate) {
                startPosition[0] = event.values[0];
                startPosition[1] = event.values[1];
                startPosition[2] = event.values[2];
                calibrate = false;
            }

            // While no turn is pending, the window start follows each reading, so the 10 seconds
            // are counted from the last reading before turn became true.
            if (!turn) {
                turnTimeStart = Calendar.getInstance().getTimeInMillis();
            }

            // Gesture handling runs only while saved and wrong are both false. The checks run in
            // order and the first match wins, so a reading with both pitch and roll past 25
            // degrees counts as LEFT or RIGHT.
            if (!saved) {
                if (!wrong) {
                    // A return near the baseline clears the side, but not while a touch button is
                    // held, so a sensor reading cannot cancel a button press. Readings between the
                    // 10-degree rest band and the 25-degree thresholds leave the side unchanged.
                    if (isAtStartPosition(event.values) && GamePanel.side != Side.LEFT_BUTTON && GamePanel.side != Side.RIGHT_BUTTON) {
                        GamePanel.side = null;
                    } else if (event.values[1] - startPosition[1] > 25) {
                        GamePanel.side = Side.LEFT;
                        turn = false;
                    } else if (event.values[1] - startPosition[1] < -25) {
                        GamePanel.side = Side.RIGHT;
                        turn = false;
                    } else if (event.values[2] - startPosition[2] > 25) {
                        GamePanel.side = Side.BOTTOM;
                        turn = false;
                    } else if (event.values[2] - startPosition[2] < -25) {
                        GamePanel.side = Side.TOP;
                        turn = false;
                    } else if (level >= 2 && (((event.values[0] - startPosition[0] > 15 && event.values[0] - startPosition[0] < 45) || (event.values[0] - startPosition[0] > -345 && event.values[0] - startPosition[0] < -315)))) {
                        GamePanel.side = Side.CLOCKWISE;
                        turn = false;
                    } else if (level >= 2 && (((event.values[0] - startPosition[0] < -15 && event.values[0] - startPosition[0] > -45) || (event.values[0] - startPosition[0] < 345 && event.values[0] - startPosition[0] > 315)))) {
                        GamePanel.side = Side.ANTICLOCKWISE;
                        turn = false;
                    }

                } else {
                    // Reached when wrong is true and no dialog has been shown yet; the dialog
                    // appears only while the reading is still inside the 10-second window.
                    if (!firstRun) {
                        if (wrong && currentTime < turnTimeStart + 10000) {
                            saved = true;
                            AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
                            LayoutInflater inflater = getLayoutInflater();
                            View scoreView = inflater.inflate(R.layout.save_score, null);
                            builder.setView(scoreView);
                            playerName = (EditText) scoreView.findViewById(R.id.player);
                            TextView score = (TextView) scoreView.findViewById(R.id.score);
                            score.setText(getResources().getString(R.string.score) + " " + points);
                            builder.setMessage(getResources().getString(R.string.save_score))
                                    .setPositiveButton(getResources().getString(R.string.save), saveScore)
                                    .setNegativeButton(getResources().getString(R.string.cancel), cancelScore);
                            saveScoreDialog = builder.create();

                            saveScoreDialog.show();

                        }
                    }

                }
            }
        }

        // Requires values[1] and values[2] within 10 degrees of the start, and values[0] within 7
        // degrees either side, also across the 0/360 wrap.
        private boolean isAtStartPosition(float[] values) {
            return values[1] - startPosition[1] < 10 && values[1] - startPosition[1] > -10 &&
                    values[2] - startPosition[2] < 10 && values[2] - startPosition[2] > -10 &&
                    (values[0] - startPosition[0] < 7 || values[0] - startPosition[0] > 353) && (values[0] - startPosition[0] > -7 || values[0] - startPosition[0] < -353);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    };

    private boolean backPressed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before isFirstRun, which may overwrite level with 3, and before the panel is built,
        // where the level 3 check decides whether the touch buttons are attached.
        setLevel();

        countTurns = 0;
        countTime = 0;
        Tracker t = ((TurnMeeApp) getApplication()).getTracker(TurnMeeApp.TrackerName.APP_TRACKER);
        t.setScreenName("Game (TurnMee)");
        t.send(new HitBuilders.AppViewBuilder().build());
        // Window features have to be requested before setContentView, which runs further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        firstRun = isFirstRun();

        LinearLayout gameLayout = (LinearLayout) ((LayoutInflater) getApplicationContext()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_game, null);
        GamePanel gamePanel = new GamePanel(this);
        if (level == 3) {
            gamePanel.setOnTouchListener(buttonsListener);
        }
        gameLayout.addView(gamePanel);
        setContentView(gameLayout);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Without an orientation sensor the activity finishes instead of starting a round.
        if (sensor != null) {
            sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        } else {

            finish();
        }

        // Round state is reset after the listener is registered. Sensor callbacks arrive on the
        // main thread, so none of them runs before onCreate returns.
        points = 0;
        wrong = false;
        saved = false;
        turn = false;

        AdView mAdView = (AdView) findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so readings arrive only while the activity is in
        // the foreground.
        sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        backPressed = false;
    }

    @Override
    protected void onPause() {

        sensorManager.unregisterListener(sensorEventListener);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // With wrong set, any reading still delivered no longer changes GamePanel.side.
        wrong = true;
        backPressed = true;
        finish();
    }

    /**
     * Any LEVEL text other than EASY, MEDIUM or HARD gives level 0.
     */
    private void setLevel() {
        String levelString = getIntent().getStringExtra("LEVEL");
        if (levelString.equals("EASY")) {
            level = 1;
        } else if (levelString.equals("MEDIUM")) {
            level = 2;
        } else if (levelString.equals("HARD")) {
            level = 3;
        } else {
            level = 0;
        }
    }

    private boolean isFirstRun() {

        final String PREFS_NAME = "pl.torvitec.turnmee";

        // The flag is written with commit, so the hint and the forced level 3 happen only on the
        // first launch.
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean firstRun = preferences.getBoolean("firstRun", true);
        // The first launch overrides the chosen level with 3 and shows the first tutorial hint as
        // a custom toast placed 50 pixels above the bottom.
        if (firstRun) {
            level = 3;
            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.toast,
                    null);

            TextView text = (TextView) layout.findViewById(R.id.hint);
            String[] hints = getResources().getStringArray(R.array.tutorial_hints);
            text.setText(hints[0]);
            Toast toast = new Toast(this);
            toast.setView(layout);
            toast.setGravity(Gravity.BOTTOM, 0, 50);
            toast.show();
            preferences.edit().putBoolean("firstRun", false).commit();
        }

        return firstRun;
    }


    /**
     * Saves only scoreModels[0], off the UI thread, through a DefaultService built on the
     * application context.
     */
    AsyncTask<ScoreModel, Void, Void> saveScoreToDatabase = new AsyncTask<ScoreModel, Void, Void>() {

        @Override
        protected Void doInBackground(ScoreModel... scoreModels) {

            DefaultService<ScoreModel> database = new DefaultService<ScoreModel>(ScoreModel.class, getApplicationContext());
            try {
                database.save(scoreModels[0]);
            } catch (InvalidConfigurationException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    };




}
