/*
 * Holds one coordinate pair, made from two numbers or from a map LatLng, and restores it from a
 * Parcel through CREATOR and the protected constructor.
 */
package com.soltalio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A latitude/longitude pair that the database can store (a no-arg constructor and bean
 * properties) and that travels in a Parcel, unlike the map's LatLng.
 */
public class LatLngRT implements Parcelable {

    /**
     * The framework finds this public static field by its name to rebuild instances and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<LatLngRT> CREATOR = new Parcelable.Creator<LatLngRT>() {
        @Override
        public LatLngRT createFromParcel(Parcel source) {
            return new LatLngRT(source);
        }

        @Override
        public LatLngRT[] newArray(int size) {
            return new LatLngRT[size];
        }
    };

    private double latitude;
    private double longitude;

    public LatLngRT() {
        // Default constructor required for calls to DataSnapshot.getValue(LatLngRT.class)
    }

    public LatLngRT(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLngRT(LatLng latLng) {
        this(latLng.latitude, latLng.longitude);
    }

    /**
     * Reads in the order writeToParcel writes, latitude then longitude; changing one order without
     * the other swaps the coordinates.
     */
    protected LatLngRT(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only two doubles and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }
}
