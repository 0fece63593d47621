// Stand-in de Google Maps: guarda los marcadores, círculos, la cámara y el oyente de clics.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps added markers, circles, the camera target, zoom and click listener in public fields for
 * tests to read; unlike the real GoogleMap, nothing is drawn.
 */
public class GoogleMap {
    public final List<Marker> marcadores = new ArrayList<>();
    public final List<Circle> circulos = new ArrayList<>();
    public LatLng camara;
    public float zoom;
    public OnMarkerClickListener oyente;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public Marker addMarker(MarkerOptions opciones) {
        Marker m = new Marker(opciones, marcadores);
        marcadores.add(m);
        return m;
    }

    public Circle addCircle(CircleOptions opciones) {
        Circle c = new Circle(opciones, circulos);
        circulos.add(c);
        return c;
    }

    public void clear() {
        marcadores.clear();
        circulos.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camara = update.destino;
        if (update.zoom != null) zoom = update.zoom;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        oyente = listener;
    }
}
