package com.lanrato.riversdk.core.task;

import android.os.Process;

/**
 * A named task. run() sets the thread's priority, then calls execute().
 */
public abstract class NamedTask implements Runnable {

    private final String name;
    private int threadPriority = Process.THREAD_PRIORITY_DEFAULT;

    /**
     * The int and boolean that callers pass tell nothing that TaskLauncher uses, so they are
     * not kept.
     */
    public NamedTask(String name, int type, boolean flag) {
        this.name = name;
    }

    public abstract void execute();

    public String getName() {
        return name;
    }

    public void setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }

    @Override
    public void run() {
        Process.setThreadPriority(threadPriority);
        execute();
    }
}
