// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Times in the seed file, so that seeded homework, exams and terms stay "current" whatever day
 * the server starts. A time is either epoch milliseconds or a text:
 * BASE [(+|-)N(w|d|h|m)]... [@HH:mm], where BASE is "now", "today" (00:00), "monday" (00:00 of
 * this week's Monday) or a date "yyyy-MM-dd" / "yyyy-MM-dd HH:mm". Examples: "now-3d",
 * "today+2d@08:00", "monday-3w". Relative times count from the moment the seed is loaded, in the
 * JVM's time zone.
 */
final class SeedTime extends TypeAdapter<Long> {

    private static final Pattern STEP = Pattern.compile("([+-])(\\d+)([wdhm])");
    private static final ThreadLocal<Long> BASE = new ThreadLocal<>();

    /** Resolves relative times against base while running the given loader. */
    static <T> T withBase(long base, java.util.function.Supplier<T> loader) {
        BASE.set(base);
        try {
            return loader.get();
        } finally {
            BASE.remove();
        }
    }

    static long parse(String text, long base) {
        String s = text.trim();
        if (s.isEmpty()) {
            return 0;
        }
        if (s.matches("-?\\d{6,}")) {
            return Long.parseLong(s);
        }
        ZoneId zone = ZoneId.systemDefault();
        String at = null;
        int atPos = s.indexOf('@');
        if (atPos >= 0) {
            at = s.substring(atPos + 1).trim();
            s = s.substring(0, atPos).trim();
        }
        ZonedDateTime t;
        String rest;
        ZonedDateTime now = Instant.ofEpochMilli(base).atZone(zone);
        if (s.startsWith("now")) {
            t = now;
            rest = s.substring(3);
        } else if (s.startsWith("today")) {
            t = now.toLocalDate().atStartOfDay(zone);
            rest = s.substring(5);
        } else if (s.startsWith("monday")) {
            t = now.toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay(zone);
            rest = s.substring(6);
        } else if (s.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}.*")) {
            t = LocalDateTime.parse(s.substring(0, 16), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")).atZone(zone);
            rest = s.substring(16);
        } else if (s.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            t = LocalDate.parse(s.substring(0, 10)).atStartOfDay(zone);
            rest = s.substring(10);
        } else {
            throw new IllegalArgumentException("bad seed time: " + text);
        }
        Matcher m = STEP.matcher(rest.replace(" ", ""));
        int end = 0;
        while (m.find()) {
            if (m.start() != end) {
                throw new IllegalArgumentException("bad seed time: " + text);
            }
            end = m.end();
            long n = Long.parseLong(m.group(2)) * (m.group(1).equals("-") ? -1 : 1);
            switch (m.group(3)) {
                case "w":
                    t = t.plusWeeks(n);
                    break;
                case "d":
                    t = t.plusDays(n);
                    break;
                case "h":
                    t = t.plusHours(n);
                    break;
                default:
                    t = t.plusMinutes(n);
                    break;
            }
        }
        if (end != rest.replace(" ", "").length()) {
            throw new IllegalArgumentException("bad seed time: " + text);
        }
        if (at != null) {
            t = t.with(LocalTime.parse(at, DateTimeFormatter.ofPattern("H:mm")));
        }
        return t.toInstant().toEpochMilli();
    }

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        out.value(value);
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return 0L;
        }
        if (in.peek() == JsonToken.NUMBER) {
            return in.nextLong();
        }
        Long base = BASE.get();
        return parse(in.nextString(), base != null ? base : System.currentTimeMillis());
    }
}
