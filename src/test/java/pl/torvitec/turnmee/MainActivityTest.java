/*
 * Starts the app the way the launcher does and checks that each main-menu button sends an intent
 * for the right screen and level. HighScoresActivityTest reuses menuIntent to open its own screen.
 */
package pl.torvitec.turnmee;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the launcher activity that the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static Activity startFromLauncher() throws ClassNotFoundException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolves the launcher intent, limited to this package, to the activity the manifest
        // names. When no such activity exists the result is null, and the next line then fails
        // with a NullPointerException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> activity = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, launch).setup().get();
    }

    /**
     * The intent that a main menu button sends.
     */
    static Intent menuIntent(int buttonId) throws ClassNotFoundException {
        // Each call starts its own menu activity, so intents started by earlier calls do not mix
        // in.
        Activity menu = startFromLauncher();
        menu.findViewById(buttonId).performClick();
        // Returns the intent that the click started, or null if the button started nothing.
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void mainMenuOpensAndEachButtonStartsItsScreen() throws Exception {
        Activity menu = startFromLauncher();
        StringBuilder shown = new StringBuilder();
        // The labels are gathered only for the printed line, and no assertion reads them.
        for (int id : new int[]{R.id.easy, R.id.medium, R.id.hard, R.id.high_scores_button}) {
            shown.append(((Button) menu.findViewById(id)).getText()).append(" | ");
        }
        System.out.println("Main menu opened: " + shown);

        // The LEVEL extra carries the chosen level as upper-case text.
        assertEquals("EASY", menuIntent(R.id.easy).getStringExtra("LEVEL"));
        assertEquals("MEDIUM", menuIntent(R.id.medium).getStringExtra("LEVEL"));
        Intent hard = menuIntent(R.id.hard);
        assertEquals(GameActivity.class.getName(), hard.getComponent().getClassName());
        assertEquals("HARD", hard.getStringExtra("LEVEL"));
        assertEquals(HighScoresActivity.class.getName(),
                menuIntent(R.id.high_scores_button).getComponent().getClassName());
    }
}
