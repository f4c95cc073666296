/*
 * An Application object that keeps analytics trackers for the app's lifetime, one per TrackerName,
 * all built from the ga_tracking_id string.
 */
package pl.torvitec.turnmee;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class TurnMeeApp extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    /**
     * One tracker per name, made on first use.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        // The method is synchronized, so two threads asking at the same time cannot both build a
        // tracker for the same name.
        if (!trackers.containsKey(trackerName)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            trackers.put(trackerName, analytics.newTracker(getString(R.string.ga_tracking_id)));
        }
        return trackers.get(trackerName);
    }
}
