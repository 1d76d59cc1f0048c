package ru.evrerex.abadzhev.wtlwp;

/**
 * A place the wallpaper shows: its coordinates and the address part it is named by.
 */
class MyLocation {
    private final double lat;
    private final double lon;
    private final String address;

    MyLocation(double lat, double lon, String address) {
        this.lat = lat;
        this.lon = lon;
        this.address = address;
    }

    double getLat() {
        return lat;
    }

    double getLon() {
        return lon;
    }

    String getAddress() {
        return address;
    }
}
