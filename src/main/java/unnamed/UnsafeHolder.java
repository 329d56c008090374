/*
 * Obtains the Unsafe instance once, by reflection, when the class loads, and turns declared field
 * names into field offsets for raw access. Every reflection failure becomes
 * ExceptionInInitializerError. A class that calls offset from its own static initialiser therefore
 * fails to load instead of keeping a bad offset.
 */
package unnamed;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * The Unsafe instance, read from its "theUnsafe" field because Unsafe.getUnsafe() refuses app
 * callers.
 */
public final class UnsafeHolder {
    public static final Unsafe unsafe;

    static {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            // The field is private, so reflection needs access turned on before get.
            field.setAccessible(true);
            // get(null) reads the static field, so no instance is needed.
            unsafe = (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * The offset of owner's declared field name, for the classes that update their volatile
     * fields through unsafe.
     */
    public static long offset(Class<?> owner, String name) {
        try {
            return unsafe.objectFieldOffset(owner.getDeclaredField(name));
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
