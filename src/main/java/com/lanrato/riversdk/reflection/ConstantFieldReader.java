package com.lanrato.riversdk.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConstantFieldReader {

    /**
     * The String constants (static final fields) of the class, field name to value; empty when the
     * class can't be loaded.
     */
    public static Map<String, String> readStringFields(String className) {
        Map<String, String> fields = new LinkedHashMap<>();
        try {
            for (Field field : Class.forName(className).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && field.getType() == String.class) {
                    field.setAccessible(true);
                    fields.put(field.getName(), (String) field.get(null));
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException e) {
            return new LinkedHashMap<>();
        }
        return fields;
    }
}
