// Stand-in de Google Maps: aviso de que el mapa está listo.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
