package com.lanrato.riversdk.r1$3;

import android.app.Activity;

/**
 * The activity that is resumed now, null while none is.
 */
public class b {

    private static final b INSTANCE = new b();

    private volatile Activity resumedActivity;

    public static b b() {
        return INSTANCE;
    }

    /**
     * On pause.
     */
    public void b(Activity activity) {
        if (activity == resumedActivity) {
            resumedActivity = null;
        }
    }

    /**
     * On resume.
     */
    public void c(Activity activity) {
        resumedActivity = activity;
    }
}
