/*
 * Wraps a zenith angle in degrees as a BigDecimal and offers four shared preset instances.
 */
package ru.evrerex.abadzhev.wtlwp;

import java.math.BigDecimal;

public class Zenith {

    public static final Zenith
            ASTRONOMICAL = new Zenith(108),
            NAUTICAL = new Zenith(102),
            CIVIL = new Zenith(96),
            OFFICIAL = new Zenith(90.8333);

    private final BigDecimal degrees;

    /**
     * BigDecimal.valueOf goes through the double's decimal string form, so 90.8333 is stored as
     * written, not as its binary approximation.
     */
    public Zenith(double degrees) {
        this.degrees = BigDecimal.valueOf(degrees);
    }

    public BigDecimal degrees() {
        return degrees;
    }
}
