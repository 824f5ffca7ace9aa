package com.lanrato.riversdk.d0;

import com.lanrato.riversdk.c0.f;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks off the calling thread.
 */
public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    public static a_2 b() {
        return INSTANCE;
    }

    /**
     * A new, empty batch.
     */
    public a a() {
        return new a();
    }

    public static class a {
        private final List<f> tasks = new ArrayList<>();

        public a b(f task) {
            tasks.add(task);
            return this;
        }

        /**
         * Starts each task on a thread of its own, named after the task.
         */
        public void h() {
            for (f task : tasks) {
                new Thread(task, task.getName()).start();
            }
        }
    }
}
