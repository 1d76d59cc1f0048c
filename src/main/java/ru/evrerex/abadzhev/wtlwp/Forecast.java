/*
 * Holds one forecast entry: temperatures, humidity, wind speed, pressure, id, description and
 * date, set once in the constructor and read through getters.
 */
package ru.evrerex.abadzhev.wtlwp;

class Forecast {
    private int tempMin;
    private int tempMax;
    private int humidity;
    private double speed;
    private String description;
    private long date;
    private int pressure;
    private int id;

    public String getDescription() {
        return description;
    }

    long getDate() {
        return date;
    }

    int getHumidity() {
        return humidity;
    }

    int getTempMin() {
        return tempMin;
    }

    int getTempMax() {
        return tempMax;
    }

    int getId() {
        return id;
    }

    double getSpeed() {
        return speed;
    }

    int getPressure() {
        return pressure;
    }

    /**
     * Takes tempMax before tempMin, the reverse of the field order, so callers must pass the
     * maximum first.
     */
    Forecast(int tempMax, int tempMin, int humidity, double speed, int pressure, int id, String description, long date) {
        this.humidity = humidity;
        this.speed = speed;
        this.description = description;
        this.tempMin = tempMin;
        this.tempMax = tempMax;
        this.pressure = pressure;
        this.id = id;
        this.date = date;
    }
}
