// Stand-in for the Google Maps Android API: keeps what it is given so a run can read it back.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    /** The drawable id given to fromResource, else 0. */
    public final int resourceId;
    /** The bitmap given to fromBitmap, else null. */
    public final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
