package com.lanrato.riversdk.core.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks off the calling thread.
 */
public class TaskLauncher {

    private static final TaskLauncher INSTANCE = new TaskLauncher();

    public static TaskLauncher getInstance() {
        return INSTANCE;
    }

    /**
     * A new, empty batch.
     */
    public Batch newBatch() {
        return new Batch();
    }

    public static class Batch {
        private final List<NamedTask> tasks = new ArrayList<>();

        public Batch add(NamedTask task) {
            tasks.add(task);
            return this;
        }

        /**
         * Starts each task on a thread of its own, named after the task.
         */
        public void start() {
            for (NamedTask task : tasks) {
                new Thread(task, task.getName()).start();
            }
        }
    }
}
