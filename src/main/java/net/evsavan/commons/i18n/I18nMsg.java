/*
 * Resolves message keys through an I18nResource and fills MessageFormat patterns with arguments.
 * When a key is absent, it returns a default and reports the key to a Logger.
 */
package net.evsavan.commons.i18n;

import java.text.MessageFormat;
import java.util.Locale;

public class I18nMsg {

    protected final I18nResource resource;
    protected final Logger logger;

    public I18nMsg(I18nResource resource) {
        // The default logger discards all reports.
        this(resource, new IgnoreLogger());
    }

    public I18nMsg(I18nResource resource, Logger logger) {
        this.resource = resource;
        this.logger = logger;
    }

    public Locale getLocale() {
        return resource.getLocale();
    }

    public boolean containsKey(String key) {
        return resource.containsKey(key);
    }

    public String getMessage(String key) {
        // A missing key returns the key itself.
        return getMessage(key, key);
    }

    public String getMessage(String key, String def) {
        if (containsKey(key)) {
            return resource.getString(key);
        }
        logger.logNotFoundKey(key);
        return def;
    }

    public String formatKey(String key, Object ...args) {
        return format(getMessage(key), args);
    }

    private String format(String pattern, Object ...args) {
        if (args != null && args.length > 0) {
            try {
                // Single quotes are doubled so apostrophes print literally, which means quoting
                // cannot escape braces. On a format error, the raw pattern comes back unformatted.
                return MessageFormat.format(pattern.replaceAll("'","''"), args);
            } catch (Exception ex) {
                logger.logFormatError(ex, pattern, args);
                return pattern;
            }
        } else {
            // With no arguments, the pattern is returned as is, with its quotes untouched.
            return pattern;
        }
    }

    /**
     * Receives missing keys and format failures; the pattern passed is the one before quote
     * doubling.
     */
    public interface Logger {
        void logNotFoundKey(String key);
        void logFormatError(Exception e, String pattern, Object ...args);
    }

    private static class IgnoreLogger implements Logger {
        @Override
        public void logNotFoundKey(String key) { }
        @Override
        public void logFormatError(Exception e, String pattern, Object... args) { }
    }
}
