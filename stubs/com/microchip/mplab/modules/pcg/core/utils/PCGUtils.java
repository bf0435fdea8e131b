/* Stand-in for the host: reads frequency text such as "32.768 KHz", "4 MHz" or "500 Hz". */
package com.microchip.mplab.modules.pcg.core.utils;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PCGUtils {

    private static final Pattern FREQUENCY = Pattern.compile("\\s*(\\d+(?:\\.\\d*)?|\\.\\d+)\\s*(hz|khz|mhz)?\\s*");
    private static final String[] UNITS = {"Hz", "KHz", "MHz"};

    private PCGUtils() {
    }

    /**
     * @return the frequency in Hz, or 0 for text that is no frequency
     */
    public static double getFrequency(String text) {
        Pair<String, Double> frequency = checkFrequencyStringInteger(text);
        return frequency == null ? 0.0 : frequency.getValue2();
    }

    /**
     * Reads a frequency as a number with an optional unit (Hz when none), rounded to whole Hz.
     *
     * @return the text in the largest unit that keeps the number at 1 or more, with the value in
     * Hz; null for text that is no frequency
     */
    public static Pair<String, Double> checkFrequencyStringInteger(String text) {
        Matcher matcher = text == null ? null : FREQUENCY.matcher(text.toLowerCase(Locale.ENGLISH));
        if (matcher == null || !matcher.matches()) {
            return null;
        }
        String unit = matcher.group(2) == null ? "hz" : matcher.group(2);
        int power = unit.equals("mhz") ? 6 : unit.equals("khz") ? 3 : 0;
        BigDecimal hertz = new BigDecimal(matcher.group(1)).movePointRight(power).setScale(0, BigDecimal.ROUND_HALF_UP);
        int shown = hertz.signum() == 0 ? 0 : Math.min(2, (hertz.precision() - 1) / 3);
        String number = hertz.movePointLeft(shown * 3).stripTrailingZeros().toPlainString();
        return new Pair<>(number + " " + UNITS[shown], hertz.doubleValue());
    }
}
