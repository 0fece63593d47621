// Stand-in de Google Maps: un movimiento de cámara.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng destino;
    final Float zoom;

    CameraUpdate(LatLng destino, Float zoom) {
        this.destino = destino;
        this.zoom = zoom;
    }
}
