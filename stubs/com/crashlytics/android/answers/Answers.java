// Stand-in for Crashlytics Answers, which is not served here: it logs the events it is given.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", "custom " + event);
    }

    public void logContentView(ContentViewEvent event) {
        Log.d("Answers", "content view " + event);
    }
}
