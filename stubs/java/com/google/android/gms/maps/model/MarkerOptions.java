// Stand-in de Google Maps: opciones de un marcador.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng posicion;
    String titulo, snippet;
    BitmapDescriptor icono;

    public MarkerOptions position(LatLng latLng) { posicion = latLng; return this; }
    public MarkerOptions title(String title) { titulo = title; return this; }
    public MarkerOptions snippet(String s) { snippet = s; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { icono = icon; return this; }
    /**
     * Anchor values are ignored here; Google Maps stores them.
     */
    public MarkerOptions anchor(float u, float v) { return this; }
}
