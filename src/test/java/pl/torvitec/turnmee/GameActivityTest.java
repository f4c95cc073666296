/*
 * Drives GameActivity through Robolectric. Fake orientation events stand in for tilting the phone,
 * and touches at the panel's edges stand in for the Hard-level buttons. The tests then read the
 * static game state that GameActivity and GamePanel expose. They cover points per level, which
 * moves count at each level, a game ending by a wrong answer or a timeout, the save dialog writing
 * a ScoreModel, the best score shown on the panel, and the first-run tutorial.
 */
package pl.torvitec.turnmee;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pl.torvitec.database.LocalService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays games started with the intents of the main menu. The panel's drawing thread does not run
 * here, so each frame is drawn by calling the panel's onDraw.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Frames are drawn into a 480 by 800 bitmap, and Robolectric's shadow of this canvas records
     * the text drawn on it.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
    private SensorManager sensorManager;
    private Sensor orientation;
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private GamePanel panel;

    @Before
    public void addOrientationSensor() {
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensorManager).addSensor(orientation);
    }

    private void tutorialDone() {
        // With firstRun stored false, the game skips the tutorial; the tutorial test leaves this
        // out on purpose.
        app.getSharedPreferences("pl.torvitec.turnmee", 0).edit().putBoolean("firstRun", false).commit();
    }

    /**
     * Starts a game from the menu button and draws its first round, which comes a second after.
     */
    private void start(int menuButton) throws Exception {
        // A test may start several games, so the game already running is paused before the next
        // one is built.
        if (controller != null) {
            controller.pause();
        }
        controller = Robolectric.buildActivity(GameActivity.class, MainActivityTest.menuIntent(menuButton)).setup();
        activity = controller.get();
        // The panel is taken as the second child of the ad view's parent, so this lookup depends
        // on the layout's child order.
        panel = (GamePanel) ((ViewGroup) activity.findViewById(R.id.ad).getParent()).getChildAt(1);
        // 1100 ms leaves a margin of 100 ms over the delay before the first round.
        Thread.sleep(1100);
        panel.onDraw(canvas);
    }

    private void tilt(float azimuth, float pitch, float roll) {
        // The values are azimuth, pitch and roll in degrees, the order in which the orientation
        // sensor reports them.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                .setValues(new float[]{azimuth, pitch, roll}).build());
    }

    private void touch(int action, float x) {
        // Down time, event time and meta state are 0 and y is fixed at 100, so only x decides
        // which button is pressed.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
    }

    /**
     * From the start position, makes the move of the given side.
     */
    private void move(Side side) {
        // Each move starts from level so that its 30 degree change is measured from zero on all
        // three axes.
        tilt(0, 0, 0);
        switch (side) {
            case TOP: tilt(0, 0, -30); break;
            case BOTTOM: tilt(0, 0, 30); break;
            case LEFT: tilt(0, 30, 0); break;
            case RIGHT: tilt(0, -30, 0); break;
            case CLOCKWISE: tilt(30, 0, 0); break;
            case ANTICLOCKWISE: tilt(-30, 0, 0); break;
            case LEFT_BUTTON: touch(MotionEvent.ACTION_DOWN, 10); break;
            case RIGHT_BUTTON: touch(MotionEvent.ACTION_DOWN, 470); break;
        }
    }

    private void answer(Side side) {
        move(side);
        // A frame is drawn after the move, as the running game would do.
        panel.onDraw(canvas);
    }

    /**
     * Answers and goes back to the start position, which moves the game on.
     */
    private void play(Side side) {
        answer(side);
        // A held button is released only by lifting the touch, since tilting back to level keeps
        // it held.
        if (side == Side.LEFT_BUTTON || side == Side.RIGHT_BUTTON) {
            touch(MotionEvent.ACTION_UP, 0);
        } else {
            tilt(0, 0, 0);
        }
        panel.onDraw(canvas);
    }

    private static Side wrongFor(Side task) {
        // Any side other than the task counts as wrong, so TOP is used unless TOP is itself the
        // task.
        return task == Side.TOP ? Side.BOTTOM : Side.TOP;
    }

    private AlertDialog endGame() {
        // A wrong answer followed by a return to level ends the game, and the newest dialog is the
        // one that was shown.
        answer(wrongFor(panel.currentTask));
        tilt(0, 0, 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted before the test goes on.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aRightAnswerAtEachLevelAddsLevelPlusOnePoints() throws Exception {
        tutorialDone();
        // Index level minus 1 maps levels 1, 2 and 3 to the Easy, Medium and Hard buttons.
        int[] menuButtons = {R.id.easy, R.id.medium, R.id.hard};
        for (int level = 1; level <= 3; level++) {
            start(menuButtons[level - 1]);
            assertEquals(level, GameActivity.level);
            answer(panel.currentTask);
            assertFalse(GameActivity.wrong);
            // Starting from 0, one right answer gives 2 points on Easy, 3 on Medium and 4 on Hard.
            assertEquals(level + 1, GameActivity.points);
        }
    }

    @Test
    public void movesAndTouchesGiveTheirSidesOnlyAtTheirLevels() throws Exception {
        tutorialDone();
        // Hard is the only level where all eight sides, buttons included, can be given.
        start(R.id.hard);
        for (Side side : Side.values()) {
            move(side);
            assertEquals(side, GamePanel.side);
            if (side == Side.LEFT_BUTTON || side == Side.RIGHT_BUTTON) {
                tilt(0, 0, 0);
                assertEquals("the start position keeps a held button", side, GamePanel.side);
                touch(MotionEvent.ACTION_UP, 0);
            } else {
                tilt(0, 0, 0);
            }
            // Back at the start position, no side is held.
            assertNull(GamePanel.side);
        }

        start(R.id.easy);
        move(Side.CLOCKWISE);
        assertNull("turns count from level 2 on", GamePanel.side);
        move(Side.LEFT_BUTTON);
        assertNull("the buttons are only on Hard", GamePanel.side);
    }

    @Test
    public void aWrongAnswerOrTenSecondsWithoutAMoveEndTheGame() throws Exception {
        tutorialDone();
        start(R.id.easy);
        AlertDialog wrongAnswer = endGame();
        assertTrue(GameActivity.wrong);
        assertTrue(wrongAnswer.isShowing());
        assertEquals(app.getString(R.string.score) + " 0", ((TextView) wrongAnswer.findViewById(R.id.score)).getText().toString());

        start(R.id.easy);
        tilt(0, 0, 0);
        assertFalse(GameActivity.wrong);
        int shown = ShadowAlertDialog.getShownDialogs().size();
        // Moving the turn start back by 10001 ms makes the turn more than ten seconds old, so the
        // next sensor event sees the timeout.
        GameActivity.turnTimeStart -= 10001;
        tilt(0, 0, 0);
        AlertDialog timeOut = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(wrongAnswer, timeOut);
        assertTrue(GameActivity.wrong);
        assertEquals("one save dialog", shown + 1, ShadowAlertDialog.getShownDialogs().size());
        ((EditText) timeOut.findViewById(R.id.player)).setText("Tim");
        click(timeOut, DialogInterface.BUTTON_POSITIVE);
        // Waits for the background save to finish before reading the table.
        activity.saveScoreToDatabase.get();
        assertEquals("Tim", new LocalService<ScoreModel>(ScoreModel.class, app).get().get(0).getPlayer());
    }

    @Test
    public void saveStoresTheScoreAndCancelStoresNothing() throws Exception {
        tutorialDone();
        LocalService<ScoreModel> scores = new LocalService<ScoreModel>(ScoreModel.class, app);
        start(R.id.medium);
        answer(panel.currentTask);
        // The negative button leaves the game without saving anything.
        click(endGame(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(scores.get().isEmpty());

        start(R.id.medium);
        answer(panel.currentTask);
        AlertDialog dialog = endGame();
        ((EditText) dialog.findViewById(R.id.player)).setText("Ann");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        activity.saveScoreToDatabase.get();

        start(R.id.hard);
        // A Hard game ended at once, with no name entered.
        click(endGame(), DialogInterface.BUTTON_POSITIVE);
        activity.saveScoreToDatabase.get();
        assertTrue(activity.isFinishing());

        // Ordering by key puts Ann's Medium game before the Hard one.
        List<ScoreModel> saved = scores.get(null, null, null, "pk", null);
        assertEquals(2, saved.size());
        assertEquals("Ann", saved.get(0).getPlayer());
        // On Medium, the one right answer gave 3 points.
        assertEquals(3, saved.get(0).getPoints());
        assertEquals(2, saved.get(0).getLevel());
        assertEquals("an empty name saves the player string", app.getString(R.string.player), saved.get(1).getPlayer());
        assertEquals(3, saved.get(1).getLevel());
    }

    @Test
    public void thePanelShowsTheBestSavedScore() throws Exception {
        tutorialDone();
        LocalService<ScoreModel> scores = new LocalService<ScoreModel>(ScoreModel.class, app);
        // The scores are saved out of size order, so the panel must pick the largest, 42.
        for (int points : new int[]{5, 42, 17}) {
            ScoreModel score = new ScoreModel();
            score.setPoints(points);
            scores.save(score);
        }
        start(R.id.easy);
        ShadowCanvas drawn = shadowOf(canvas);
        boolean shown = false;
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            // The label and the number are drawn as one string: the high_score text followed
            // directly by 42.
            shown |= (app.getString(R.string.high_score) + 42).equals(drawn.getDrawnTextEvent(i).text);
        }
        assertTrue(shown);
    }

    @Test
    public void theFirstLaunchRunsTheTutorialAndLaterOnesDoNot() throws Exception {
        String[] hints = app.getResources().getStringArray(R.array.tutorial_hints);
        // Without tutorialDone this is a first launch, so the Easy button starts the tutorial
        // instead.
        start(R.id.easy);
        assertTrue(GameActivity.firstRun);
        assertEquals("the tutorial is played on Hard", 3, GameActivity.level);
        assertTrue(ShadowToast.showedCustomToast(hints[0], R.id.hint));

        // BOTTOM is wrong for the first task, which is TOP.
        answer(Side.BOTTOM);
        assertFalse("a wrong answer does not end the tutorial", GameActivity.wrong);
        // Five rounds follow the opening hint, each with its own hint, and the last round needs
        // two moves: LEFT, then RIGHT_BUTTON.
        Side[][] rounds = {{Side.TOP}, {Side.RIGHT}, {Side.CLOCKWISE}, {Side.LEFT_BUTTON},
                {Side.LEFT, Side.RIGHT_BUTTON}};
        for (int round = 0; round < rounds.length; round++) {
            assertTrue(ShadowToast.showedCustomToast(hints[round + 1], R.id.hint));
            for (Side side : rounds[round]) {
                assertEquals(side, panel.currentTask);
                play(side);
            }
        }
        assertTrue("the tutorial leaves the game after its five rounds", activity.isFinishing());

        // firstRun is now stored as false, so the Easy button gives level 1.
        start(R.id.easy);
        assertFalse(GameActivity.firstRun);
        assertEquals(1, GameActivity.level);
    }
}
