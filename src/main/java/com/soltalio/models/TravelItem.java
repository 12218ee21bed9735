package com.soltalio.models;

/**
 * One entry of the travel list: a city (cityName set) or a tower (travelName and uid set), with
 * its position. uid and cityName default to "" because both are compared on every entry.
 */
public class TravelItem {
    private String uid = "";
    private String cityName = "";
    private String travelName;
    private double latitude;
    private double longitude;

    public String getCityName() {
        return cityName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTravelName() {
        return travelName;
    }

    public String getUid() {
        return uid;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTravelName(String travelName) {
        this.travelName = travelName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
