/*
 * Pins both directions of TimeParser. parse takes exactly one number and one unit letter, in
 * either case, and returns milliseconds. format writes milliseconds as Russian words with their
 * plural forms, with -1 meaning forever.
 */
package org.calmenia.runaModeration.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TimeParserTest {

    @Test
    void parseTakesOneNumberWithOneUnit() {
        assertEquals(30_000, TimeParser.parse("30s"));
        assertEquals(600_000, TimeParser.parse("10M"));
        assertEquals(7_200_000, TimeParser.parse("2h"));
        assertEquals(86_400_000, TimeParser.parse("1d"));
        assertEquals(604_800_000, TimeParser.parse("1w"));
        // Two units, a missing unit, a missing number, a number too large for a long and an
        // unknown unit letter all throw.
        for (String wrong : new String[]{"1h30m", "10", "h", "99999999999999999999s", "5y"}) {
            assertThrows(IllegalArgumentException.class, () -> TimeParser.parse(wrong), wrong);
        }
    }

    @Test
    void formatShowsTheTwoLargestUnits() {
        assertEquals("навсегда", TimeParser.format(-1));
        assertEquals("0 секунд", TimeParser.format(0));
        // Part seconds are dropped, so 1500 ms shows as one second.
        assertEquals("1 секунду", TimeParser.format(1_500));
        assertEquals("2 минуты 5 секунд", TimeParser.format(125_000));
        assertEquals("5 часов 1 минута", TimeParser.format(18_060_000));
        // 90 061 000 ms is 1 day, 1 hour, 1 minute and 1 second, but only the first two units
        // appear.
        assertEquals("1 день 1 час", TimeParser.format(90_061_000));
    }
}
