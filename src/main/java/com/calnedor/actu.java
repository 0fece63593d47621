package com.calnedor;

public class actu {
    Manejador_bd manejador = new Manejador_bd();

    // Pregunta al servidor la version publicada de RAIT
    public String doInBackground() {
        return manejador.bus_dominio(info.url + "/version.php").trim();
    }
}
