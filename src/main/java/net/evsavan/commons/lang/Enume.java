package net.evsavan.commons.lang;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * An open set of value-backed constants: each constant is a public static final field of the
 * subclass holding an instance built with its value. Unlike an enum, subclasses can add
 * constants.
 *
 * @param <V> type of the value
 */
public abstract class Enume<V> {

    private final V value;
    private volatile String name;
    private volatile boolean nameResolved;

    protected Enume(V value) {
        this.value = value;
    }

    public V value() {
        return value;
    }

    /**
     * @return the name of the static field of this class (or a superclass) that holds this
     * constant, or null for an instance held by no such field
     */
    public String name() {
        if (!nameResolved) {
            name = findName();
            nameResolved = true;
        }
        return name;
    }

    private String findName() {
        for (Class<?> c = getClass(); c != null && c != Enume.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || !Modifier.isFinal(modifiers)
                        || !field.getType().isInstance(this)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (field.get(null) == this) {
                        return field.getName();
                    }
                } catch (Exception ignored) {
                    // an unreadable field is skipped
                }
            }
        }
        return null;
    }

    /**
     * Base class typed with the subclass itself, e.g.
     * {@code class Color extends Enume.This<Integer, Color>}.
     *
     * @param <V> type of the value
     * @param <T> the subclass
     */
    public abstract static class This<V, T extends This<V, T>> extends Enume<V> {

        protected This(V value) {
            super(value);
        }
    }
}
