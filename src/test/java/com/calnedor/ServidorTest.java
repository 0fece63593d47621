package com.calnedor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Reglas del stand-in del backend en que descansan los trabajos, por Manejador_bd como las llama la app. */
public class ServidorTest {
    final Manejador_bd bd = new Manejador_bd();
    final String url = System.getProperty("rait.url");

    @Test
    public void notificarEntregaCadaMensajeUnaVezYEnOrden() {
        String yo = "s" + System.nanoTime() + "@utcj.edu.mx";
        bd.dar_rait(url + "/crear_noti.php", yo, "primero", "");
        bd.dar_rait(url + "/crear_noti.php", yo, "segundo", "");
        assertEquals("primero", bd.consulta_noti(url + "/notificar.php", yo));
        assertEquals("segundo", bd.consulta_noti(url + "/notificar.php", yo));
        assertEquals("", bd.consulta_noti(url + "/notificar.php", yo));
    }

    @Test
    public void rankingCuentaDesdeUnoEnCadaConsulta() {
        String campus = "R" + System.nanoTime(), a1 = campus + "a", a2 = campus + "b";
        for (String mat : new String[]{a1, a2, a2}) bd.postpuntos(url + "/generar_punto.php", mat, "@uach.mx", campus);
        String q = "SELECT (@num:=@num+1) AS rank,matricula,dominio,subdominio,mis_puntos FROM puntos where subdominio='"
                + campus + "' ORDER BY mis_puntos DESC";
        String esperado = "2,1," + a2 + ",@uach.mx," + campus + ",2,2," + a1 + ",@uach.mx," + campus + ",1";
        assertEquals(esperado, bd.query2(url + "/ranking.php", q));
        assertEquals(esperado, bd.query2(url + "/ranking.php", q));
    }
}
