/*
 * Shows the ten best stored scores and lets the user erase them all. onCreate logs a screen view,
 * runs the top-ten query as a background task and waits for it before binding the rows to the list
 * through HighScoresAdapter. The clear menu item asks for confirmation. It then deletes every
 * stored score in the background and recreates the activity, so the list reloads.
 */
package pl.torvitec.turnmee;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import pl.torvitec.database.DefaultService;
import pl.torvitec.database.LocalService;
import pl.torvitec.database.exception.InvalidConfigurationException;
import pl.torvitec.database.util.IterableLazyList;

public class HighScoresActivity extends ActionBarActivity {

    /**
     * Returns at most ten scores, highest first, or an empty list when storage is misconfigured.
     */
    AsyncTask<Void, Void, List<ScoreModel>> getScoresFromDatabase = new AsyncTask<Void, Void, List<ScoreModel>>() {
        @Override
        protected List<ScoreModel> doInBackground(Void... params) {

            LocalService<ScoreModel> database = new LocalService<ScoreModel>(ScoreModel.class, getApplicationContext());
            List<ScoreModel> list;
            try {
                list = database.get(null, null, null, "points desc", 10L);
                // A lazy list reads its rows here, off the UI thread.
                if (list instanceof IterableLazyList) {
                    ((IterableLazyList) list).fetchAll();
                }
            } catch (InvalidConfigurationException e) {
                e.printStackTrace();
                list = new ArrayList<>();
            }
            return list;
        }
    };

    /**
     * Deletes rows one by one; a failure stops the loop and is logged, and the activity is still
     * recreated, showing whatever rows remain.
     */
    AsyncTask<Void, Void, Void> clearDatabase = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {

            DefaultService<ScoreModel> database = new DefaultService<ScoreModel>(ScoreModel.class, getApplicationContext());
            try {
                List<ScoreModel> list = database.get();
                for (ScoreModel scoreModel : list) {
                    database.remove(scoreModel);
                }
            } catch (InvalidConfigurationException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The new activity built by recreate gets fresh tasks that read the table again.
            recreate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_high_scores);

        // Records one screen view under the app tracker each time the activity is created.
        Tracker t = ((TurnMeeApp) getApplication()).getTracker(
                TurnMeeApp.TrackerName.APP_TRACKER);
        t.setScreenName("High Scores (TurnMee)");
        t.send(new HitBuilders.AppViewBuilder().build());

        // get() blocks the UI thread until the query ends; on interruption, failure or a null
        // result the list stays unbound.
        getScoresFromDatabase.execute();
        try {
            List<ScoreModel> scores = getScoresFromDatabase.get();

            if (scores != null) {
                ListView highScores = (ListView) findViewById(R.id.high_scores);
                HighScoresAdapter highScoresAdapter = new HighScoresAdapter(this, R.layout.listview_high_score, scores);
                highScores.setAdapter(highScoresAdapter);
            }
        } catch (InterruptedException | ExecutionException e) {
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.high_scores, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the clear item is handled here; other items go to the superclass.
        if(id == R.id.action_clear){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.sure_clear));
            builder.setTitle(getResources().getString(R.string.action_clear))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // This task instance can run only once per activity; recreate supplies
                            // a new one.
                            clearDatabase.execute();
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        // Cancel does nothing beyond the dialog closing.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.create().show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
