/*
 * Wires four buttons of the menu layout to start activities. Three start the game, each with a
 * level name as its extra, and the fourth opens the high-score list.
 */
package pl.torvitec.turnmee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The main menu: each level starts GameActivity with its LEVEL extra.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before startOnClick looks up its buttons, or findViewById returns
        // null.
        setContentView(R.layout.activity_main);

        startOnClick(R.id.easy, new Intent(this, GameActivity.class).putExtra("LEVEL", "EASY"));
        startOnClick(R.id.medium, new Intent(this, GameActivity.class).putExtra("LEVEL", "MEDIUM"));
        startOnClick(R.id.hard, new Intent(this, GameActivity.class).putExtra("LEVEL", "HARD"));
        startOnClick(R.id.high_scores_button, new Intent(this, HighScoresActivity.class));
    }

    /**
     * Each intent is built once in onCreate and reused on every click. The listener captures it,
     * which is why the parameter is final.
     */
    private void startOnClick(int buttonId, final Intent intent) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }
}
