/*
 * Wraps the sunrise-sunset library's calculator for one place and time zone, converting the app's
 * own Zenith into the library's Zenith on every call. The constructor fixes the place from a
 * MyLocation's latitude and longitude, and each compute method returns the library's calendar for
 * the given date.
 */
package ru.evrerex.abadzhev.wtlwp;

import com.luckycatlabs.sunrisesunset.dto.Location;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset for a stored place, handed on to the SunriseSunsetCalculator library.
 */
class SolarEventCalculator {
    private final com.luckycatlabs.sunrisesunset.calculator.SolarEventCalculator calculator;

    SolarEventCalculator(MyLocation location, TimeZone timeZone) {
        calculator = new com.luckycatlabs.sunrisesunset.calculator.SolarEventCalculator(
                new Location(location.getLat(), location.getLon()), timeZone);
    }

    Calendar computeSunriseCalendar(Zenith zenith, Calendar date) {
        return calculator.computeSunriseCalendar(toLibrary(zenith), date);
    }

    Calendar computeSunsetCalendar(Zenith zenith, Calendar date) {
        return calculator.computeSunsetCalendar(toLibrary(zenith), date);
    }

    /**
     * Only the angle carries over, read through doubleValue(); a new library Zenith is built on
     * each call.
     */
    private static com.luckycatlabs.sunrisesunset.Zenith toLibrary(Zenith zenith) {
        return new com.luckycatlabs.sunrisesunset.Zenith(zenith.degrees().doubleValue());
    }
}
