// Stand-in de Google Maps: opciones de un círculo.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng centro;
    double radio;

    public CircleOptions center(LatLng latLng) { centro = latLng; return this; }
    public CircleOptions radius(double r) { radio = r; return this; }
    /**
     * These two setters ignore their argument; Google Maps stores it.
     */
    public CircleOptions fillColor(int color) { return this; }
    public CircleOptions strokeWidth(float ancho) { return this; }
}
