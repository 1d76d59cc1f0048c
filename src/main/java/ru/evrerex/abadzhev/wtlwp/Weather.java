/*
 * Holds one set of weather readings given to the constructor and returns them through
 * package-private getters. Nothing in the class changes the private fields after construction, so
 * callers read a fixed snapshot.
 */
package ru.evrerex.abadzhev.wtlwp;

class Weather {

    private int temp, tempMin, tempMax, humidity, pressure, id, deg;
    private long time, sst, srt;
    private String description;
    double speed;

    String getDescription() {
        return description;
    }

    long getSunSetTime() {
        return sst;
    }

    long getSunRiseTime() {
        return srt;
    }

    int getId() {
        return id;
    }

    int getDeg() {
        return deg;
    }

    int getTempMin() {
        return tempMin;
    }

    int getTempMax() {
        return tempMax;
    }

    int getPressure() {
        return pressure;
    }

    long getTime() {
        return time;
    }

    int getTemp() {
        return temp;
    }

    int getHumidity() {
        return humidity;
    }

    double getSpeed() {
        return speed;
    }

    /**
     * The argument order differs from the field order: id comes before humidity, and srt comes
     * before sst. Swapping two arguments of the same type still compiles but mixes up what the
     * getters return.
     */
    Weather(int temp, int tempMin, int tempMax, int id, int humidity, double speed, int deg, int pressure, String description, long time,
            long srt, long sst) {
        this.temp = temp;
        this.humidity = humidity;
        this.speed = speed;
        this.deg = deg;
        this.description = description;
        this.time = time;
        this.pressure = pressure;
        this.tempMin = tempMin;
        this.tempMax = tempMax;
        this.id = id;
        this.sst = sst;
        this.srt = srt;
    }

}
