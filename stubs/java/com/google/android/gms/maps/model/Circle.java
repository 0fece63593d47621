// Stand-in de Google Maps: un círculo dibujado en el mapa.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final CircleOptions opciones;
    private final List<Circle> mapa;

    public Circle(CircleOptions opciones, List<Circle> mapa) {
        this.opciones = opciones;
        this.mapa = mapa;
    }

    public LatLng getCenter() { return opciones.centro; }
    public double getRadius() { return opciones.radio; }
    public void remove() { mapa.remove(this); }
}
