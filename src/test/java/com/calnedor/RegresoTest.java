/*
 * Robolectric tests of the return trip ("Regreso") between a raitero_back screen and a peaton_back
 * screen, both opened with alMapa. raiteroPublicado sets a raitero at the school with three
 * destinations and a car description, and peatonAPlaza sets a peaton at the same place who asks
 * for Plaza Sendero and must see that raitero. Each test builds a unique campus from a fresh
 * matricula so that only its own raiteros match. The tests then follow joining, boarding,
 * drop-off, cancelling and the destination rules, checking toasts, rows and the server state.
 */
package com.calnedor;

import static com.calnedor.Anfitrion.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Regreso del peatón y regreso del raitero, entre ambos por el stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegresoTest {
    @After
    public void cerrar() {
        Anfitrion.cerrar();
    }

    /**
     * Latitude and longitude the tests use as standing at the school, where both roles are allowed
     * to start a return trip.
     */
    static final double[] UTCJ = {31.5988078, -106.4074598};

    /**
     * Taps the place's marker and confirms the dialog, which adds it as a destination.
     */
    static void elegirLugar(Activity raitero, String lugar) {
        tocarMarcador(raitero, lugar);
        tocar(raitero, "Si");
    }

    /** Un raitero de la UTCJ en la escuela que publica su camino a tres lugares. */
    static Activity raiteroPublicado(String r, String campus) {
        Activity raitero = alMapa(r, 0, "raitero", campus, "Regreso");
        assertTrue(raitero instanceof raitero_back);
        gps(raitero, UTCJ[0], UTCJ[1]);
        for (String lugar : new String[]{"Plaza Sendero", "Parque Central", "Soriana Las Torres"}) elegirLugar(raitero, lugar);
        raitero.findViewById(R.id.toggleButton).performClick();
        // The toggle opens a dialog for the car description. Its EditText is found by type because
        // the view has no id lookup here.
        EditText texto = (EditText) buscar(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof EditText);
        // The single quotes must survive the round trip; peatonAPlaza reads this exact text back
        // from the list.
        texto.setText("Carro rojo 'Vocho'");
        tocar(raitero, "Listo!");
        assertEquals("Esperemos peatones...", toast());
        return raitero;
    }

    /** Un peatón de la UTCJ en la escuela que pide ir a Plaza Sendero y ve al raitero. */
    static peaton_back peatonAPlaza(String p, String r, String campus) {
        peaton_back peaton = (peaton_back) alMapa(p, 0, "peaton", campus, "Regreso");
        gps(peaton, UTCJ[0], UTCJ[1]);
        tocarMarcador(peaton, "Plaza Sendero");
        tocar(peaton, "Si");
        assertEquals("Raiteros disponibles!", toast());
        // Row 0 of list r1 must be raitero r, showing the car description it published.
        assertEquals(r, texto(fila(peaton, R.id.r1, 0), R.id.txtmat));
        assertEquals("Carro rojo 'Vocho'", texto(fila(peaton, R.id.r1, 0), R.id.txtlugar));
        assertNotNull(marcador(peaton, r));
        return peaton;
    }

    /**
     * The two calls run in this order to refresh the raitero's list of peatones, and the tests
     * read rpeatones right after.
     */
    static void refrescarPeatones(Activity raitero) {
        ((raitero_back) raitero).info_de_peatones();
        ((raitero_back) raitero).ini_peatones();
    }

    @Test
    public void regresoCompletoHastaDejarAlPeaton() {
        // The "K" prefix plus the peaton's matricula gives a campus no other test uses.
        String p = matricula(), r = matricula(), campus = "K" + p;
        Activity raitero = raiteroPublicado(r, campus);
        peaton_back peaton = peatonAPlaza(p, r, campus);
        fila(peaton, R.id.r1, 0).findViewById(R.id.btnpea).performClick();
        tocar(peaton, "Si");
        assertEquals("Te uniste a la lista de " + r, toast());

        refrescarPeatones(raitero);
        assertEquals(p, texto(fila(raitero, R.id.rpeatones, 0), R.id.txtmat));
        // A joined peaton is listed with its stop and "esperando..." until the raitero starts the
        // trip.
        assertEquals("Plaza Sendero\nesperando...", texto(fila(raitero, R.id.rpeatones, 0), R.id.txtlugar));
        fila(raitero, R.id.rpeatones, 0).findViewById(R.id.btnpea).performClick();
        // "Vámonos" starts the trip: the header reads "En camino...." and the peaton is marked
        // "abordo".
        tocar(raitero, "Vámonos");
        assertEquals("En camino....", ((TextView) raitero.findViewById(R.id.txtdestino)).getText().toString());
        refrescarPeatones(raitero);
        assertEquals("Plaza Sendero\nabordo", texto(fila(raitero, R.id.rpeatones, 0), R.id.txtlugar));

        // Moving the raitero's GPS near the stop makes the header name Plaza Sendero as the
        // current destination.
        gps(raitero, 31.6003, -106.4050);
        assertEquals("Plaza Sendero", ((TextView) raitero.findViewById(R.id.txtdestino)).getText().toString());
        fila(raitero, R.id.rpeatones, 0).findViewById(R.id.btnpea).performClick();
        tocar(raitero, "Si");
        // After the drop-off is confirmed, buscarme2.php returns "0" for p, and each of p and r
        // has gained one point.
        assertEquals("0", BD.post(URL + "/buscarme2.php", 0, 0, p, "@utcj.edu.mx"));
        assertEquals("1", MapasTest.puntos(p, "@utcj.edu.mx"));
        assertEquals("1", MapasTest.puntos(r, "@utcj.edu.mx"));
        cerradaSinGpsNiTimer(raitero, "t");
        cerradaSinGpsNiTimer(peaton, "t");
    }

    @Test
    public void seUneAlRaiteroQueConfirmoAunqueLaListaCambie() {
        String p = matricula(), r = matricula(), campus = "K" + p;
        Activity raitero = raiteroPublicado(r, campus);
        peaton_back peaton = peatonAPlaza(p, r, campus);
        fila(peaton, R.id.r1, 0).findViewById(R.id.btnpea).performClick();
        // Keeps the peaton's confirmation dialog before the list changes, so it can be answered
        // afterwards.
        android.app.Dialog confirmar = ShadowDialog.getLatestDialog();
        // Raitero r withdraws and a new raitero publishes, and the peaton reloads its raitero list
        // while the dialog is still open.
        raitero.findViewById(R.id.toggleButton).performClick();
        raiteroPublicado(matricula(), campus);
        peaton.raiteros();
        buscar(confirmar.getWindow().getDecorView(), "Si").performClick();
        esperar(0);
        // ShadowToast.showedToast is used because a later toast replaces this one as the latest.
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Te uniste a la lista de " + r));
        // r ya no lleva a nadie: la lista queda vacía y el pedido se cancela
        assertEquals("Ya no hay raiteros que vayan a tu destino!", toast());
    }

    @Test
    public void sinLugaresNiPermisoLasPantallasAbren() {
        // Backs up the places table and empties it. The finally block restores it so later tests
        // still have places even if the check fails.
        sql("CREATE TABLE lugares_guardados AS SELECT * FROM lugares");
        try {
            sql("DELETE FROM lugares");
            Activity raitero = alMapa(matricula(), 0, "raitero", "Principal", "Regreso");
            gps(raitero, UTCJ[0], UTCJ[1]);
            // With no places at all, the raitero map still opens and shows the school marker.
            assertNotNull(marcador(raitero, "escuela"));
        } finally {
            sql("INSERT INTO lugares SELECT * FROM lugares_guardados");
            sql("DROP TABLE lugares_guardados");
        }
        // Without location permission the peaton's Regreso screen shows this toast and no dialog
        // stays open.
        sinPermiso("peaton", "Regreso");
        assertEquals("Hablita la opción de ubicación desde ajustes", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void destinosSinRepetirNiPasarDeTresYFueraDeLaEscuela() {
        Activity raitero = alMapa(matricula(), 2, "raitero", "CU", "Regreso");
        // Far from the school, picking a destination is refused. Then the position is moved to
        // this school's coordinates.
        gps(raitero, 31.0, -106.0);
        tocarMarcador(raitero, "Parque UTPN");
        assertEquals("No puedes dar RAIT de vuelta desde aquí!", toast());
        gps(raitero, 31.4924296, -106.4169878);
        elegirLugar(raitero, "Parque UTPN");
        tocarMarcador(raitero, "Parque UTPN");
        assertEquals("No puedes elegir el mismo destino más de una vez", toast());
        ToggleButton camino = (ToggleButton) raitero.findViewById(R.id.toggleButton);
        camino.performClick();
        // With only one destination, starting the trip is refused and the toggle stays unchecked.
        assertEquals("Debes seleccionar 3 puntos de destino.", toast());
        assertFalse(camino.isChecked());
        elegirLugar(raitero, "Plaza Campus 2");
        elegirLugar(raitero, "Pronaf");
        tocarMarcador(raitero, "Parque Chamizal");
        assertEquals("Solo puedes seleccionar 3 puntos de destino.", toast());
        // Removing row 0 (Parque UTPN) leaves two rows, with Plaza Campus 2 first. Removing the
        // new row 1 (Pronaf) then makes Pronaf selectable again.
        fila(raitero, R.id.r1, 0).findViewById(R.id.btnpea).performClick();
        tocar(raitero, "Si");
        assertEquals(2, ((android.support.v7.widget.RecyclerView) raitero.findViewById(R.id.r1)).getAdapter().getItemCount());
        assertEquals("Plaza Campus 2", texto(fila(raitero, R.id.r1, 0), R.id.txtmat));
        fila(raitero, R.id.r1, 1).findViewById(R.id.btnpea).performClick();
        tocar(raitero, "Si");
        tocarMarcador(raitero, "Pronaf");
        assertEquals("Marcar Pronaf como destino?", MapasTest.ultimoDialogo());
        tocar(raitero, "Ayuda");
        // The dialog's Ayuda button opens tutorial_peaton, even from the raitero screen.
        assertTrue(siguiente(raitero) instanceof tutorial_peaton);

        Activity peaton = alMapa(matricula(), 0, "peaton", "Principal", "Regreso");
        gps(peaton, 31.0, -106.0);
        tocarMarcador(peaton, "Plaza Sendero");
        assertEquals("No puedes pedir RAIT de vuelta desde aquí!", toast());
    }

    @Test
    public void cancelarDelRaiteroYDelPeaton() throws Exception {
        String p = matricula(), r = matricula(), campus = "K" + p;
        Activity raitero = raiteroPublicado(r, campus);
        peaton_back peaton = peatonAPlaza(p, r, campus);
        fila(peaton, R.id.r1, 0).findViewById(R.id.btnpea).performClick();
        tocar(peaton, "Si");
        // The raitero turning the toggle off cancels the whole trip.
        raitero.findViewById(R.id.toggleButton).performClick();
        assertEquals("Cancelaste tu Camino!", toast());
        // Thread.sleep lets real time pass before esperar(0) runs the queued work; the peaton must
        // then show the cancel toast and reset its screen.
        Thread.sleep(3200);
        esperar(0);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("El raitero ha cancelado tu RAIT"));
        assertEquals("Elige punto de destino", ((TextView) peaton.findViewById(R.id.txtdestino)).getText().toString());
        assertEquals(View.INVISIBLE, peaton.findViewById(R.id.toggleButton).getVisibility());

        String q = matricula();
        peaton_back otro = (peaton_back) alMapa(q, 0, "peaton", campus, "Regreso");
        gps(otro, UTCJ[0], UTCJ[1]);
        tocarMarcador(otro, "Parque Central");
        tocar(otro, "Si");
        // buscarme2.php returns "1" while q's request is open and "0" once q cancels it with the
        // toggle.
        assertEquals("1", BD.post(URL + "/buscarme2.php", 0, 0, q, "@utcj.edu.mx"));
        otro.findViewById(R.id.toggleButton).performClick();
        assertEquals("Cancelaste tu RAIT!", toast());
        assertEquals("0", BD.post(URL + "/buscarme2.php", 0, 0, q, "@utcj.edu.mx"));
    }
}
