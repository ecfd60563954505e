// Stand-in for the Google Maps Android API: keeps what it is given so a run can read it back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {

    private final CameraPosition position;
    private final float zoom;

    CameraUpdate(CameraPosition position, float zoom) {
        this.position = position;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition current) {
        if (position != null) {
            return position;
        }
        CameraPosition.Builder builder = new CameraPosition.Builder().zoom(zoom);
        // When the camera has never been set, zoomTo gives a null target, but a real GoogleMap
        // always has a camera position.
        if (current != null) {
            builder.target(current.target).bearing(current.bearing).tilt(current.tilt);
        }
        return builder.build();
    }
}
