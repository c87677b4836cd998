/*
 * Static helpers for currency symbols, locale parsing, and creating I18nMsg or EnumMsg readers
 * backed by a ResourceBundle adapter.
 */
package net.evsavan.commons.i18n;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import net.evsavan.commons.lang.Checks;

public class I18Ns {

    /**
     * Fixed map from ISO currency code to symbol, filled once in the static block and only read
     * afterwards.
     */
    private static final Map<String, String> CURRENCY_SYMBOL = new HashMap<>();
    static {
        CURRENCY_SYMBOL.put("CNY", "\u00A5");
        CURRENCY_SYMBOL.put("EUR", "\u20AC");
        CURRENCY_SYMBOL.put("GBP", "\u00A3");
        CURRENCY_SYMBOL.put("JPY", "\u00A5"); // 日元与人民币一样
        CURRENCY_SYMBOL.put("KRW", "\u20A9");
        CURRENCY_SYMBOL.put("VND", "\u20AB");
        CURRENCY_SYMBOL.put("LAK", "\u20AD");
        CURRENCY_SYMBOL.put("PHP", "\u20B1");
        CURRENCY_SYMBOL.put("THB", "\u0E3F");
        CURRENCY_SYMBOL.put("KHR", "\u17DB");
    }

    /**
     * 获取货币符号
     *
     * @param code 货币代码
     */
    public static String currencySymbol(String code) {
        String symbol = CURRENCY_SYMBOL.get(code);
        // Unknown or null codes fall back to "$".
        return symbol == null ? "$" : symbol;
    }

    public static Locale toLocale(String localeStr) {
        Checks.verifyNotEmpty(localeStr, "localeStr");
        // Only the first underscore splits the string; for example, "zh_cn" gives language zh and
        // country CN, and "en_us_posix" gives country US_POSIX. Without an underscore, the string
        // is used as given.
        int pos = localeStr.indexOf('_');
        if (pos == -1)
            return new Locale(localeStr);
        else
            return new Locale(localeStr.substring(0, pos).toLowerCase(), localeStr.substring(pos + 1).toUpperCase());
    }

    public static I18nMsg msg(String baseName, Locale locale) {
        return new I18nMsg(i18nResource(baseName, locale));
    }

    public static I18nMsg msg(String baseName, Locale locale, I18nMsg.Logger logger) {
        return new I18nMsg(i18nResource(baseName, locale), logger);
    }

    public static EnumMsg enumMsg(String baseName, Locale locale) {
        return new EnumMsg(i18nResource(baseName, locale));
    }

    public static EnumMsg enumMsg(String baseName, Locale locale, I18nMsg.Logger logger) {
        return new EnumMsg(i18nResource(baseName, locale), logger);
    }

    /**
     * Each call builds a new bundle adapter, with no caching here beyond what
     * ResourceBundle.getBundle does itself.
     */
    public static I18nResource i18nResource(String baseName, Locale locale) {
        return new I18nResourceBundle(baseName, locale);
    }

    private static class I18nResourceBundle implements I18nResource {

        private ResourceBundle resourceBundle;

        private I18nResourceBundle(String baseName, Locale locale) {
            // A null locale means the JVM default locale.
            locale = locale == null ? Locale.getDefault() : locale;
            try {
                resourceBundle = ResourceBundle.getBundle(baseName, locale);
            } catch (Exception e) {
                // 尝试默认配置
                resourceBundle = ResourceBundle.getBundle(baseName);
            }
        }

        @Override
        public Locale getLocale() {
            // Reports the locale of the bundle actually loaded, which may be a fallback rather
            // than the requested one.
            return resourceBundle.getLocale();
        }

        @Override
        public boolean containsKey(String key) {
            return resourceBundle.containsKey(key);
        }

        @Override
        public String getString(String key) {
            return resourceBundle.getString(key);
        }
    }
}
