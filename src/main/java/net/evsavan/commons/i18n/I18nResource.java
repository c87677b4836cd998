/*
 * Minimal key-to-string source with a locale, as I18nMsg reads it.
 */
package net.evsavan.commons.i18n;

import java.util.Locale;

public interface I18nResource {
    Locale getLocale();
    boolean containsKey(String key);
    String getString(String key);
}
