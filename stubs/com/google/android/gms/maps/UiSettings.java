// Stand-in for the Google Maps Android API: keeps the settings it is given.
package com.google.android.gms.maps;

public class UiSettings {

    /**
     * These settings are only stored and change nothing, unlike the real map's gestures and
     * controls.
     */
    private boolean scrollGestures = true;
    private boolean zoomControls = true;
    private boolean zoomGestures = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }
}
