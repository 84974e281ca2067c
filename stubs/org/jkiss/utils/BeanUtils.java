// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.utils;

import java.lang.reflect.Field;

public class BeanUtils {
    /**
     * The value of the named field, declared by the object's class or one of its superclasses.
     */
    public static Object getFieldValue(Object object, String fieldName) throws ReflectiveOperationException {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}
