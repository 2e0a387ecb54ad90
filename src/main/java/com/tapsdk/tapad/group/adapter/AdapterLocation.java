package com.tapsdk.tapad.group.adapter;

public final class AdapterLocation {

    private final double latitude;
    private final double longitude;

    public AdapterLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
