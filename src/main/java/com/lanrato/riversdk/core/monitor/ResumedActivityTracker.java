/*
 * Records the resumed activity from lifecycle callbacks into one shared volatile field.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;

/**
 * The activity that is resumed now, null while none is.
 */
public class ResumedActivityTracker {

    private static final ResumedActivityTracker INSTANCE = new ResumedActivityTracker();

    private volatile Activity resumedActivity;

    public static ResumedActivityTracker getInstance() {
        return INSTANCE;
    }

    public void onActivityPaused(Activity activity) {
        // Clears only when the paused activity is the recorded one, so a late pause from an old
        // activity cannot wipe a newer resume.
        if (activity == resumedActivity) {
            resumedActivity = null;
        }
    }

    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
    }
}
