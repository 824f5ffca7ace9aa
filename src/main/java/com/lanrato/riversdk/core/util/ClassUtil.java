package com.lanrato.riversdk.core.util;

public class ClassUtil {

    /**
     * A new instance made with the class's no-argument constructor, or null when the class is
     * absent or can't be made.
     */
    public static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
