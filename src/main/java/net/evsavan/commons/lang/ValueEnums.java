/*
 * Helpers for enums that carry a value through ValueEnum: a null-safe comparison of the carried
 * value, null-tolerant extraction of it, and a reverse lookup from a value to its constant.
 */
package net.evsavan.commons.lang;

public class ValueEnums {
	
	public static <T> boolean eqValue(ValueEnum<T> valueEnum, T value) {
		Checks.verifyNotNull(valueEnum, "valueEnum");
        // Two nulls are equal, exactly one null is unequal, otherwise equals on the enum's value
        // decides.
        if (valueEnum.value() == null && value == null) {
        	return true;
        }
		if (valueEnum.value() == null && value != null) {
        	return false;
        }
		if (valueEnum.value() != null && value == null) {
        	return false;
        }
		return valueEnum.value().equals(value);
	}

	public static <T, E extends Enum<E> & ValueEnum<T>> T toValue(E valueEnum) {
		return valueEnum == null ? null : valueEnum.value();
	}
	
	public static <T, E extends Enum<E> & ValueEnum<T>> E valueOf(Class<E> enumType, T value) {
		E unknown = null;
		ValueEnum<T> unknownValueEnum = null;
		// Constants are scanned in declaration order and the first one whose eqValue matches wins.
		// If none matches, the first constant with isUnknown true receives the value through
		// setUnknownValue, which stores it on that constant; an enum constant is a single instance
		// shared by every caller. With neither, the result is null.
		for (E e : enumType.getEnumConstants()) {
			ValueEnum<T> valueEnum = e;
			if (valueEnum.eqValue(value)) {
				return e;
			} else if (unknown == null && valueEnum.isUnknown()) {
				unknown = e;
				unknownValueEnum = valueEnum;
			}
		}
		if (unknown != null) {
			unknownValueEnum.setUnknownValue(value);
			return unknown;
		}
		return null;
	}

}
