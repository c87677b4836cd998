/*
 * Looks up display text for enum constants and Enume values in an I18nMsg. The key is built from
 * the type's simple name, prefixed by its enclosing class when the type is nested, followed by the
 * constant name.
 */
package net.evsavan.commons.i18n;

import java.util.Locale;

import net.evsavan.commons.lang.Enume;

public final class EnumMsg {

    private final I18nMsg msg;

    public EnumMsg(I18nResource resource) {
        this.msg = new I18nMsg(resource);
    }

    public EnumMsg(I18nResource resource, I18nMsg.Logger logger) {
        this.msg = new I18nMsg(resource, logger);
    }

    public Locale getLocale() {
        return msg.getLocale();
    }

    /**
     * 获取枚举对应的显示文本，KEY格式：[ClassName].[EnumName]
     *
     * @param e 枚举
     * @return 枚举对应的显示文本
     */
    public String getEnumName(Enum<?> e) {
        // Falls back to the constant's own name when the key is missing, and a null input gives
        // null.
        return e == null ? null : getEnumName(e, e.name());
    }

    public String getEnumName(Enum<?> e, String defaultName) {
        // e must be non-null. getDeclaringClass gives the enum type even for constants with
        // bodies; for example, Color nested in Palette gives Palette.Color.RED. Only one level of
        // nesting enters the key.
        Class<?> clazz = e.getDeclaringClass();
        final String key;
        if (clazz.isMemberClass()) {
            key = clazz.getDeclaringClass().getSimpleName() + "." + clazz.getSimpleName() + "." + e.name();
        } else {
            key = clazz.getSimpleName() + "." + e.name();
        }
        return msg.getMessage(key, defaultName);
    }

    public <T extends Enume<?>> String getEnumName(T enume) {
        if(enume == null) return null;
        return getEnumName(enume, enumNameOrValue(enume));
    }

    public <T extends Enume<?>> String getEnumName(T enume, String defaultName) {
        Class<?> clazz = enume.getClass();
        String enumName = enumNameOrValue(enume);
        final String key;
        if (clazz.isMemberClass()) {
            key = clazz.getDeclaringClass().getSimpleName() + "." + clazz.getSimpleName() + "." + enumName;
        } else {
            key = clazz.getSimpleName() + "." + enumName;
        }
        return msg.getMessage(key, defaultName);
    }

    /**
     * When an Enume has no name, the string form of its value serves as both the key part and the
     * default.
     */
    private <T extends Enume<?>> String enumNameOrValue(T enume) {
        String enumName = enume.name();
        return enumName == null ? String.valueOf(enume.value()) : enumName;
    }
}
