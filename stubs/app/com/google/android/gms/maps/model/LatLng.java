// Stand-in for the Google Maps SDK's LatLng (the renderer can't run here). Java with public fields:
// android-maps-utils' SphericalUtil reads them as fields, and kotlinc only resolves that
// library's references to it when it is a Java class.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
