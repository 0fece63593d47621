// Stand-in de Google Maps: el ícono de un marcador (el id del recurso).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int recurso;

    BitmapDescriptor(int recurso) {
        this.recurso = recurso;
    }
}
