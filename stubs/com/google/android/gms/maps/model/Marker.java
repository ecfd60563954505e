// Stand-in for the Google Maps Android API: keeps what it is given so a run can read it back.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final List<Marker> mapMarkers;

    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        position = options.position;
        icon = options.icon;
        title = options.title;
        this.mapMarkers = mapMarkers;
    }

    /** Takes the marker off the map that it was added to. */
    public void remove() {
        mapMarkers.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
