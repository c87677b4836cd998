package net.evsavan.commons.lang;

/**
 * An enum constant backed by a value. A constant marked unknown stands for any value that no
 * other constant holds; ValueEnums.valueOf hands it the unmatched value.
 *
 * @param <T> type of the value
 */
public interface ValueEnum<T> {

    T value();

    /**
     * @return whether this constant holds the given value (both null counts as equal)
     */
    default boolean eqValue(T value) {
        return ValueEnums.eqValue(this, value);
    }

    /**
     * @return whether this is the catch-all constant for unmatched values
     */
    default boolean isUnknown() {
        return false;
    }

    /**
     * Stores the unmatched value on the catch-all constant. Only that constant supports it.
     */
    default void setUnknownValue(T value) {
        throw new UnsupportedOperationException(getClass().getName() + " has no unknown value");
    }
}
