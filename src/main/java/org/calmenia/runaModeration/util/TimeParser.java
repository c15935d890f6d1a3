/*
 * Converts compact duration strings to milliseconds and renders millisecond durations as Russian
 * text. parse accepts one number followed by a single unit letter. format spells out at most the
 * two largest units with Russian word endings. formatShort keeps only the largest unit as an
 * abbreviation. Both formatters treat -1 as a permanent duration.
 */
package org.calmenia.runaModeration.util;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TimeParser {

    /**
     * Only one number-unit pair is accepted, because matches() must cover the whole string, so
     * '1h30m' or ' 5m' is rejected.
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("(\\d+)([smhdw])");

    private TimeParser() {

    }

    public static long parse(String input) {
        // Lower-casing lets '5M' parse as five minutes.
        Matcher matcher = TIME_PATTERN.matcher(input.toLowerCase());
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Неверный формат времени: " + input);
        }

        // A digit run too long for a long throws NumberFormatException here; for example, '2h'
        // gives 7,200,000 ms below.
        long value = Long.parseLong(matcher.group(1));
        char unit = matcher.group(2).charAt(0);

        switch (unit) {
            case 's':
                return TimeUnit.SECONDS.toMillis(value);
            case 'm':
                return TimeUnit.MINUTES.toMillis(value);
            case 'h':
                return TimeUnit.HOURS.toMillis(value);
            case 'd':
                return TimeUnit.DAYS.toMillis(value);
            case 'w':
                // A week is seven days, so '1w' gives 604,800,000 ms.
                return TimeUnit.DAYS.toMillis(value * 7);
            default:
                throw new IllegalArgumentException("Неизвестная единица времени: " + unit);
        }
    }

    public static String format(long milliseconds) {
        // -1 marks a permanent duration and must be checked before the non-positive case below.
        if (milliseconds == -1) {
            return "навсегда";
        }

        if (milliseconds <= 0) {
            return "0 секунд";
        }

        // Sub-second remainders are truncated. For example, 3,725,000 ms becomes 3725 s, then 62
        // min 5 s, then 1 h 2 min, printed as '1 час 2 минуты' with the seconds dropped.
        long seconds = milliseconds / 1000;
        if (seconds < 60) {
            // The word ending is chosen from the whole count: one, two to four, or any other
            // value.
            return seconds + " секунд" + (seconds == 1 ? "у" : (seconds > 1 && seconds < 5 ? "ы" : ""));
        }

        long minutes = seconds / 60;
        seconds = seconds % 60;
        if (minutes < 60) {
            String result = minutes + " минут" + (minutes == 1 ? "а" : (minutes > 1 && minutes < 5 ? "ы" : ""));
            if (seconds > 0) {
                result += " " + seconds + " секунд" + (seconds == 1 ? "а" : (seconds > 1 && seconds < 5 ? "ы" : ""));
            }
            return result;
        }

        long hours = minutes / 60;
        minutes = minutes % 60;
        if (hours < 24) {
            String result = hours + " час" + (hours == 1 ? "" : (hours > 1 && hours < 5 ? "а" : "ов"));
            if (minutes > 0) {
                result += " " + minutes + " минут" + (minutes == 1 ? "а" : (minutes > 1 && minutes < 5 ? "ы" : ""));
            }
            return result;
        }

        long days = hours / 24;
        hours = hours % 24;
        // From one day upward, only days and leftover hours are shown.
        String result = days + " д" + (days == 1 ? "ень" : "ней");
        if (hours > 0) {
            result += " " + hours + " час" + (hours == 1 ? "" : (hours > 1 && hours < 5 ? "а" : "ов"));
        }
        return result;
    }

    public static String formatShort(long milliseconds) {
        if (milliseconds == -1) {
            return "навсегда";
        }

        if (milliseconds <= 0) {
            return "0 сек";
        }

        // Each step truncates to the single largest unit, so 90 minutes prints as '1 час' and 36
        // hours as '1 дн'.
        long seconds = milliseconds / 1000;
        if (seconds < 60) {
            return seconds + " сек";
        }

        long minutes = seconds / 60;
        if (minutes < 60) {
            return minutes + " мин";
        }

        long hours = minutes / 60;
        if (hours < 24) {
            return hours + " час";
        }

        long days = hours / 24;
        return days + " дн";
    }
}
