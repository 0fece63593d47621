/*
 * Drives the peaton map (MainActivity) and the raitero map (Main2Activity) under Robolectric
 * against the server at URL. Both screens can be open in one test, and they exchange state only
 * through the server. GPS fixes, timer ticks and taps are fed in by hand, so each step is checked
 * before the next. Campus names built as "K" plus a matricula keep one test's users apart from
 * another's.
 */
package com.calnedor;

import static com.calnedor.Anfitrion.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Switch;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Mapa del peatón y mapa del raitero, con el intercambio entre ambos por el stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapasTest {
    @After
    public void cerrar() {
        Anfitrion.cerrar();
    }


    /**
     * Asks checa_puntos.php for a user's points. The answer is compared as a string, such as "1".
     */
    static String puntos(String mat, String dominio) {
        return BD.post2(URL + "/checa_puntos.php", mat, dominio, "Principal");
    }

    /**
     * Message of the newest dialog. It throws NullPointerException if no dialog has been shown
     * yet.
     */
    static String ultimoDialogo() {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void intercambioPeatonRaiteroHastaLosPuntos() throws InterruptedException {
        String p = matricula(), r = matricula(), campus = "K" + p;
        Activity peaton = alMapa(p, 0, "peaton", campus);
        assertTrue(peaton instanceof MainActivity);
        gps(peaton, 31.62, -106.409);
        // The first GPS fix must leave no dialog showing before the peaton can ask for a ride.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ToggleButton pedir = (ToggleButton) peaton.findViewById(R.id.toggleButton);
        assertEquals(View.VISIBLE, pedir.getVisibility());
        pedir.performClick();
        assertEquals("Has pedido tu RAIT!", toast());

        Activity raitero = alMapa(r, 0, "raitero", campus);
        assertTrue(raitero instanceof Main2Activity);
        LoginTest.red(NetworkInfo.State.CONNECTED);
        // The raitero stands 0.0005° of latitude, about 55 m, north of the peaton.
        gps(raitero, 31.6205, -106.409);
        tocar(raitero, "Ver");
        // toastDespues waits because the count toast comes from the raitero's timer thread, after
        // the "Buscando" one.
        assertEquals("Hay 1 peatones cerca de ti.", toastDespues("Buscando peatones."));
        Marker activo = marcador(raitero, p);
        assertEquals("activo", activo.getSnippet());
        tocarMarcador(raitero, p);
        assertEquals("Ahora vas por " + p, toast());

        // tic runs the Timer_Tick Runnable directly, so the peaton sees the server message without
        // waiting for its own timer.
        tic(peaton, "Timer_Tick");
        assertEquals(r + " va por ti!", ultimoDialogo());
        tocar(peaton, "De acuerdo");
        ((Main2Activity) raitero).notificar();
        List<Notification> avisos = Shadows.shadowOf((NotificationManager) raitero.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(p + " Ha confirmado", avisos.get(avisos.size() - 1).extras.getString(Notification.EXTRA_TEXT));

        // A fix 0.0001° closer turns the peaton's marker snippet to "Te espera", and tapping it
        // again reports arrival.
        gps(raitero, 31.6204, -106.409);
        assertEquals("Te espera", marcador(raitero, p).getSnippet());
        tocarMarcador(raitero, p);
        assertEquals("Llegaste por " + p, toast());

        tic(peaton, "Timer_Tick");
        assertEquals(r + " ha llegado por ti?", ultimoDialogo());
        tocar(peaton, "Si");
        tocar(peaton, "De acuerdo!");
        // After both confirmations, buscarme2 answers "0" for the peaton. The next fix, at 31.6
        // next to the UTCJ coordinates used in escuelaSegunDominioYCampus, brings the points
        // dialog, and each side then has 1 point.
        assertEquals("0", BD.post(URL + "/buscarme2.php", 0, 0, p, "@utcj.edu.mx"));
        gps(peaton, 31.6, -106.409);
        assertEquals("Puntos Generados!!", ultimoDialogo());
        tocar(peaton, "OK!");
        assertEquals("1", puntos(p, "@utcj.edu.mx"));
        assertEquals("1", puntos(r, "@utcj.edu.mx"));
        // Each screen is destroyed last. Its location listener must be gone and its own Timer
        // field cancelled: myTimer for the peaton, t for the raitero.
        cerradaSinGpsNiTimer(peaton, "myTimer");
        cerradaSinGpsNiTimer(raitero, "t");
    }

    @Test
    public void avisoSinRaiteroPendienteSinConfirmarYSinPermiso() {
        String p = matricula(), q = matricula();
        // crear_noti queues a message for q, and q's first tick shows it as a dialog.
        BD.dar_rait(URL + "/crear_noti.php", q + "@utcj.edu.mx", p + " va por ti!", "");
        Activity otro = alMapa(q, 0, "peaton", "Principal");
        tic(otro, "Timer_Tick");
        assertEquals(p + " va por ti!", ultimoDialogo());

        // A request filed through alta.php before p opens the map makes the first fix show a
        // dialog. The test cancels it and checks that Muro still opens the wall.
        BD.post3(URL + "/alta.php", 31.62, -106.409, p, "@itcj.edu.mx", "Campus 1");
        Activity peaton = alMapa(p, 1, "peaton", "Campus 1");
        gps(peaton, 31.62, -106.409);
        ShadowDialog.getLatestDialog().cancel();
        tocar(peaton, "Muro");
        assertTrue(siguiente(peaton) instanceof publicaciones);

        // With location permission denied, both types get the settings toast and no dialog.
        for (String tipo : new String[]{"peaton", "raitero"}) {
            sinPermiso(tipo, "Ida");
            assertEquals("Hablita la opción de ubicación desde ajustes", toast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void raiteroSinServidorNoSeCierraYSinRedLoMuestra() {
        String r = matricula();
        Main2Activity raitero = (Main2Activity) alMapa(r, 0, "raitero", "K" + r);
        LoginTest.red(NetworkInfo.State.CONNECTED);
        gps(raitero, 31.62, -106.409);
        info.url = SIN_SERVIDOR;
        try {
            tocar(raitero, "Ver");
            // The first Timer is captured before the second Ver replaces raitero.t. parado then
            // proves that Ver cancels the old Timer instead of stacking a second one.
            java.util.Timer primero = raitero.t;
            info.url = URL;
            tocar(raitero, "Ver");
            parado(primero);
            info.url = SIN_SERVIDOR;
            gps(raitero, 31.621, -106.409);
            // A fix with the server unreachable only toasts the error; the screen stays open.
            assertEquals("Error en el servidor, espera un poco.", toast());
        } finally {
            info.url = URL;
        }
        // Dropping the network hides btn_ver as INVISIBLE.
        LoginTest.red(null);
        assertEquals(View.INVISIBLE, raitero.btn_ver.getVisibility());
    }

    @Test
    public void pedidoPendienteSeCancelaAlEntrar() {
        String p = matricula();
        // The request filed before entering makes the map warn on open. De acuerdo removes it, so
        // buscarme2 answers "0".
        BD.post3(URL + "/alta.php", 31.62, -106.409, p, "@itcj.edu.mx", "Campus 1");
        Activity peaton = alMapa(p, 1, "peaton", "Campus 1");
        assertEquals("Tienes un rait pendiente, se cancelará para que inicies uno nuevo!", ultimoDialogo());
        tocar(peaton, "De acuerdo");
        assertEquals("0", BD.post(URL + "/buscarme2.php", 0, 0, p, "@itcj.edu.mx"));
    }

    @Test
    public void escuelaSegunDominioYCampus() {
        // Each row holds a school index, a campus and the exact coordinates of the "escuela"
        // marker. For example, index 1 with Campus 2 must sit at 31.5035515, -106.4253728. Both
        // types are checked.
        Object[][] casos = {
                {0, "Principal", 31.599062, -106.4088964}, {1, "Campus 1", 31.7194881, -106.4233612},
                {1, "Campus 2", 31.5035515, -106.4253728}, {2, "ICSA", 31.7569024, -106.450217},
                {2, "CU", 31.4924296, -106.4169878}, {3, "Principal", 31.7409932, -106.446906}};
        for (Object[] c : casos) {
            for (String tipo : new String[]{"peaton", "raitero"}) {
                Activity a = alMapa(matricula(), (Integer) c[0], tipo, (String) c[1]);
                // The fix at 31.0, -106.0 lies south of every listed school. The 1e-9 tolerance
                // requires the marker to sit at the listed coordinates.
                gps(a, 31.0, -106.0);
                LatLng escuela = marcador(a, "escuela").getPosition();
                assertEquals(tipo + " " + c[1], (Double) c[2], escuela.latitude, 1e-9);
                assertEquals(tipo + " " + c[1], (Double) c[3], escuela.longitude, 1e-9);
            }
        }
    }

    @Test
    public void pedirSeOcultaEnLaEscuelaYSeCancela() {
        String p = matricula();
        // School index 4 is UTPN with @utpn.edu.mx. Each press of pedir flips the server state,
        // shown by buscarme2 going from "1" to "0".
        Activity peaton = alMapa(p, 4, "peaton", "Principal");
        gps(peaton, 31.62, -106.409);
        ToggleButton pedir = (ToggleButton) peaton.findViewById(R.id.toggleButton);
        pedir.performClick();
        assertEquals("1", BD.post(URL + "/buscarme2.php", 0, 0, p, "@utpn.edu.mx"));
        pedir.performClick();
        assertEquals("0", BD.post(URL + "/buscarme2.php", 0, 0, p, "@utpn.edu.mx"));
        // A fix at 31.5995, -106.4089 turns the pedir button INVISIBLE.
        gps(peaton, 31.5995, -106.4089);
        assertEquals(View.INVISIBLE, pedir.getVisibility());
        tocar(peaton, "Ayuda");
        assertTrue(siguiente(peaton) instanceof tutorial_peaton);
        tocar(peaton, "Muro");
        assertTrue(siguiente(peaton) instanceof publicaciones);
    }

    @Test
    public void rangoCuentaPeatonesCercaYSeApaga() throws InterruptedException {
        String p = matricula(), r = matricula(), campus = "K" + p;
        // The pending peaton stands 0.0001°, about 11 m, from where the raitero's first fix lands.
        BD.post3(URL + "/alta.php", 31.7195, -106.4234, p, "@uach.mx", campus);
        Activity raitero = alMapa(r, 3, "raitero", campus);
        LoginTest.red(NetworkInfo.State.CONNECTED);
        gps(raitero, 31.7196, -106.4234);
        // The first fix draws a 100 m circle and centres the camera on the raitero.
        assertEquals(100.0, mapa(raitero).circulos.get(0).getRadius(), 0);
        tocar(raitero, "Ver");
        assertEquals("Hay 1 peatones cerca de ti.", toastDespues("Buscando peatones."));
        assertEquals(31.7196, mapa(raitero).camara.latitude, 1e-9);
        ((Switch) raitero.findViewById(R.id.swrango)).setChecked(false);
        ((Switch) raitero.findViewById(R.id.swcam)).setChecked(false);
        // With swrango and swcam off, a fix 0.0104° further north redraws circles without the 100
        // m radius. The camera keeps the old latitude.
        gps(raitero, 31.73, -106.4234);
        for (com.google.android.gms.maps.model.Circle c : mapa(raitero).circulos) assertNotEquals(100.0, c.getRadius(), 0);
        assertEquals(31.7196, mapa(raitero).camara.latitude, 1e-9);
        tocar(raitero, "Ayuda");
        assertTrue(siguiente(raitero) instanceof tutoria_raitero);
        // Cerrar sesión needs the "Si" confirmation before login opens.
        tocar(raitero, "Cerrar sesión");
        tocar(raitero, "Si");
        assertTrue(siguiente(raitero) instanceof login);
    }
}
