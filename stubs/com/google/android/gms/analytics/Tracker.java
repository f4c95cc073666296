// Stand-in for the Tracker of Google's analytics SDK, which is not served here: it sends nothing
// anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
