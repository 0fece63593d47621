// Stand-in de Google Maps: un marcador dibujado en el mapa.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions opciones;
    private final List<Marker> mapa;
    public boolean infoVisible;

    public Marker(MarkerOptions opciones, List<Marker> mapa) {
        this.opciones = opciones;
        this.mapa = mapa;
    }

    public String getTitle() { return opciones.titulo; }
    public String getSnippet() { return opciones.snippet; }
    public LatLng getPosition() { return opciones.posicion; }
    /**
     * Only sets a flag; Google Maps actually shows the window.
     */
    public void showInfoWindow() { infoVisible = true; }
    public void remove() { mapa.remove(this); }
}
