package com.obvetec.sdk.base.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataUtils {

    private static final String[] CN_DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] CN_UNITS = {"", "十", "百", "千"};
    private static final String[] CN_SECTIONS = {"", "万", "亿"};

    private DataUtils() {
    }

    /**
     * Chinese numerals: 3 gives "三", 10 gives "十", 12 gives "十二", 105 gives "一百零五".
     */
    public static String int2CnNum(int num) {
        if (num == 0) {
            return CN_DIGITS[0];
        }
        if (num < 0) {
            return "负" + int2CnNum(-(long) num);
        }
        return int2CnNum((long) num);
    }

    private static String int2CnNum(long num) {
        StringBuilder result = new StringBuilder();
        int sectionIndex = 0;
        boolean pendingZero = false;
        while (num > 0) {
            int section = (int) (num % 10000);
            if (section != 0) {
                String sectionText = sectionToCn(section) + CN_SECTIONS[sectionIndex];
                if (pendingZero) {
                    sectionText = sectionText + CN_DIGITS[0];
                }
                result.insert(0, sectionText);
                // A zero is read before a lower part that lacks its thousands digit.
                pendingZero = section < 1000;
            } else if (result.length() > 0) {
                pendingZero = true;
            }
            num = num / 10000;
            sectionIndex++;
        }
        String text = result.toString();
        if (text.endsWith(CN_DIGITS[0])) {
            text = text.substring(0, text.length() - 1);
        }
        // 10-19 are read "十", "十一" ... rather than "一十".
        if (text.startsWith("一十")) {
            text = text.substring(1);
        }
        return text;
    }

    private static String sectionToCn(int section) {
        StringBuilder builder = new StringBuilder();
        boolean zero = false;
        for (int unit = 0; unit < 4 && section > 0; unit++) {
            int digit = section % 10;
            if (digit == 0) {
                if (builder.length() > 0 && !zero) {
                    builder.insert(0, CN_DIGITS[0]);
                    zero = true;
                }
            } else {
                builder.insert(0, CN_DIGITS[digit] + CN_UNITS[unit]);
                zero = false;
            }
            section = section / 10;
        }
        return builder.toString();
    }

    /**
     * Drops later items whose given property equals that of an earlier one; order is kept. The
     * property is read from the field of that name, or from its getter.
     */
    public static <T> List<T> toRepeatList(String fieldName, List<T> list) {
        List<T> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        Set<Object> seen = new HashSet<>();
        for (T item : list) {
            if (item == null) {
                continue;
            }
            if (seen.add(readProperty(item, fieldName))) {
                result.add(item);
            }
        }
        return result;
    }

    private static Object readProperty(Object item, String name) {
        for (Class<?> clazz = item.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(item);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        String getter = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        try {
            Method method = item.getClass().getMethod(getter);
            return method.invoke(item);
        } catch (Exception e) {
            throw new IllegalArgumentException(item.getClass().getName() + " has no property " + name, e);
        }
    }
}
