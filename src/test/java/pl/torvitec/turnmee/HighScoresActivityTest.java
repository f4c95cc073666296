/*
 * Checks the high-scores screen against scores saved through a LocalService on the test
 * application's context. The screen is opened with the intent that the main menu's high-scores
 * button really sends. One test reads the list's adapter. The other clears scores through the
 * toolbar menu and a confirm dialog, then checks both the store and the rebuilt screen.
 */
package pl.torvitec.turnmee;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.torvitec.database.LocalService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HighScoresActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final LocalService<ScoreModel> scores = new LocalService<ScoreModel>(ScoreModel.class, app);

    /**
     * Saves count scores with points running from 1 to count, each at level 2 and named after its
     * points, so a row's rank and player name follow from its points alone.
     */
    private void saveScores(int count) throws Exception {
        for (int points = 1; points <= count; points++) {
            ScoreModel score = new ScoreModel();
            score.setPoints(points);
            score.setLevel(2);
            score.setPlayer("Player " + points);
            scores.save(score);
        }
    }

    /**
     * Builds and fully sets up the activity with the intent made by clicking the real menu button,
     * rather than a hand-built one.
     */
    private ActivityController<HighScoresActivity> open() throws Exception {
        return Robolectric.buildActivity(HighScoresActivity.class,
                MainActivityTest.menuIntent(R.id.high_scores_button)).setup();
    }

    @Test
    public void listsTheTenBestScoresInOrder() throws Exception {
        saveScores(12);
        ListView list = (ListView) open().get().findViewById(R.id.high_scores);
        ListAdapter adapter = list.getAdapter();
        assertEquals(10, adapter.getCount());
        for (int i = 0; i < 10; i++) {
            // With 12 scores saved, rows 0 to 9 must hold 12 down to 3, so points 2 and 1 fall
            // outside the ten shown.
            assertEquals(12 - i, ((ScoreModel) adapter.getItem(i)).getPoints());
        }
        TextView player = (TextView) adapter.getView(0, null, list).findViewById(R.id.player);
        assertEquals("Player 12", player.getText().toString());
    }

    @Test
    public void clearDeletesEveryScoreOnceConfirmed() throws Exception {
        saveScores(3);
        ActivityController<HighScoresActivity> screen = open();
        HighScoresActivity activity = screen.get();
        // Runs pending main-looper work so the toolbar menu is in place before its clear item is
        // invoked.
        shadowOf(getMainLooper()).idle();
        Toolbar actionBar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertTrue(actionBar.getMenu().performIdentifierAction(R.id.action_clear, 0));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Calls get() on the activity's clearDatabase field and idles the looper again, so the
        // deletion and whatever it posts are done before the checks.
        activity.clearDatabase.get();
        shadowOf(getMainLooper()).idle();

        assertTrue(scores.get().isEmpty());
        // After clearing, the controller hands back a new activity, so the list is looked up on
        // screen.get() and not on the old activity.
        ListView list = (ListView) screen.get().findViewById(R.id.high_scores);
        assertNotSame("the screen is made anew", activity, screen.get());
        assertEquals(0, list.getAdapter().getCount());
    }
}
