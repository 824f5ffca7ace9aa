/*
 * Keeps one process-wide app locale value; volatile makes a value set on one thread visible to
 * readers on other threads.
 */
package com.lanrato.riversdk.core.model;

public class UserInformation {

    private static final UserInformation INSTANCE = new UserInformation();

    /**
     * -1 while no app locale is set.
     */
    private volatile int appLocale = -1;

    public static UserInformation getInstance() {
        return INSTANCE;
    }

    public int getAppLocale() {
        return appLocale;
    }

    public void setAppLocale(int appLocale) {
        this.appLocale = appLocale;
    }
}
