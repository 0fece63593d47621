/*
 * Drives the login screen under Robolectric against the server at Anfitrion.URL. It covers launch,
 * the version check, each rejection message, remembered login, registration, sharing and
 * connectivity. Every test that logs in uses a fresh matricula() so users never collide. Server
 * rows are changed with sql between steps. cerrar runs after each test and cancels the open
 * screens' Timers before the next test.
 */
package com.calnedor;

import static com.calnedor.Anfitrion.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Arranque, entrar, registro, compartir y conexión en login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @After
    public void cerrar() {
        Anfitrion.cerrar();
    }


    /**
     * Both spinners list the five schools in the same order as Anfitrion's PREFIJOS and DOMINIOS,
     * from index 0 UTCJ to index 4 UTPN. With the server version at 4.6, no update dialog appears.
     */
    @Test
    public void arrancaDesdeElLanzadorConLasEscuelasYSinAviso() {
        Activity a = lanzador();
        assertTrue(a instanceof login);
        assertEquals("Versión: 4.6", ((TextView) a.findViewById(R.id.txtvers)).getText().toString());
        for (int id : new int[]{R.id.sp1, R.id.spin_reg}) {
            Spinner s = (Spinner) a.findViewById(id);
            assertEquals(5, s.getCount());
            assertEquals("UTCJ", s.getItemAtPosition(0));
            assertEquals("UTPN", s.getItemAtPosition(4));
        }
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(a.findViewById(R.id.btnentrar).isEnabled());
    }

    @Test
    public void otraVersionPideActualizarYAbreLaTienda() {
        // A server version other than 4.6 makes login show the update dialog at launch. finally
        // puts 4.6 back because the launch test above expects no dialog.
        sql("UPDATE version SET version='4.7'");
        try {
            Activity a = lanzador();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            tocar(a, "Actualizar");
            Intent tienda = Shadows.shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, tienda.getAction());
            assertEquals("market://details?id=com.calnedor", tienda.getDataString());
        } finally {
            sql("UPDATE version SET version='4.6'");
        }
    }

    @Test
    public void cadaTipoEntraPorElSplashAlMuro() {
        // quien sale de la app durante el splash no vuelve a ella por el muro
        String sale = matricula();
        registrar(sale, 1, "peaton", "Campus 2");
        Activity antes = siguiente(entrar(1, sale, "clave"));
        // esperar(3000) advances the main looper past the splash delay. The same wait in the loop
        // does open the wall, so the null here comes from the pause alone.
        pausar(antes);
        esperar(3000);
        assertNull(Shadows.shadowOf(antes).getNextStartedActivity());
        for (String tipo : new String[]{"peaton", "raitero"}) {
            String mat = matricula();
            registrar(mat, 1, tipo, "Campus 2");
            Activity splash = siguiente(entrar(1, mat, "clave"));
            assertEquals("Versión: 4.6", ((TextView) splash.findViewById(R.id.txtvers)).getText().toString());
            // School index 1 is ITCJ (prefix "" and @itcj.edu.mx). The subtitle joins the school
            // name with the campus given at registration.
            assertEquals("ITCJ Campus 2", ((TextView) splash.findViewById(R.id.txtsub)).getText().toString());
            esperar(3000);
            Activity muro = siguiente(splash);
            assertTrue(muro instanceof publicaciones);
            // The tipo chosen at registration travels through the splash intent to the wall. The
            // wall heads itself with the school and the matricula.
            assertEquals(tipo, muro.getIntent().getStringExtra("tipo"));
            assertEquals("Muro ITCJ: " + mat, ((TextView) muro.findViewById(R.id.txtn_control)).getText().toString());
        }
    }

    @Test
    public void entrarRechazadoMuestraElMotivo() {
        // The attempts run in order and each is checked by the latest toast. A wrong password
        // comes first, then an empty one. Then estado is set directly on the server: '1' gives the
        // open-session message and '2' the maintenance message.
        String mat = matricula();
        registrar(mat, 0, "peaton", "Principal");
        entrar(0, mat, "otra");
        assertEquals("Usuario o contraseña incorrectos", toast());
        entrar(0, mat, "");
        assertEquals("Favor de llenar todos los campos.", toast());
        sql("UPDATE usuarios SET estado='1' WHERE matricula='" + mat + "'");
        login l = entrar(0, mat, "clave");
        assertEquals("No puedes ingresar, ya tienes una sesión iniciada", toast());
        sql("UPDATE usuarios SET estado='2' WHERE matricula='" + mat + "'");
        entrar(0, mat, "clave");
        assertEquals("Servicio no disponible por mantenimiento, disculpa las molestias", toast());
        // Each entrar launches a fresh login, so this check covers only the login from the estado
        // '1' attempt.
        assertNull(Shadows.shadowOf(l).getNextStartedActivity());
    }

    @Test
    public void recordarEntraSoloAlVolverAAbrir() {
        // School index 3 registers with prefix "a" and @uach.mx. chkrecordar makes the next launch
        // skip the form.
        String mat = matricula();
        registrar(mat, 3, "peaton", "Principal");
        login l = (login) lanzador();
        ((Spinner) l.findViewById(R.id.sp1)).setSelection(3, false);
        esperar(100);
        ((EditText) l.findViewById(R.id.txtus)).setText(mat);
        ((EditText) l.findViewById(R.id.txtpas)).setText("clave");
        ((CheckBox) l.findViewById(R.id.chkrecordar)).setChecked(true);
        l.findViewById(R.id.btnentrar).performClick();
        assertTrue(siguiente(l) instanceof splash);
        // estado goes back to '0' so the second launch is not refused like the estado '1' case
        // above.
        sql("UPDATE usuarios SET estado='0' WHERE matricula='" + mat + "'");
        Activity otra = lanzador();
        Activity splash = siguiente(otra);
        assertEquals(mat, splash.getIntent().getStringExtra("mat"));
        // The saved login reaches the splash with the bare domain, without the "a" prefix.
        assertEquals("@uach.mx", splash.getIntent().getStringExtra("dominio"));
    }

    @Test
    public void registroLlenaElCorreoYElUsuarioPuedeEntrar() {
        login l = (login) lanzador();
        tocar(l, "Registro");
        ((Spinner) l.findViewById(R.id.spin_reg)).setSelection(2, false);
        esperar(100);
        Spinner campus = (Spinner) l.findViewById(R.id.spin_subdom);
        assertEquals(View.VISIBLE, campus.getVisibility());
        assertEquals(5, campus.getCount());
        campus.setSelection(3, false);
        esperar(100);
        String mat = matricula();
        ((EditText) l.findViewById(R.id.txtmatricula)).setText(mat);
        // Typing the matricula fills the email as "al" + matricula + "@alumnos.uacj.mx", the same
        // result as Anfitrion's PREFIJOS[2] and DOMINIOS[2].
        assertEquals("al" + mat + "@alumnos.uacj.mx", ((EditText) l.findViewById(R.id.lblcorreo)).getText().toString());
        llenar(l);
        // rdR picks raitero, which the splash intent later reports as its tipo.
        l.findViewById(R.id.rdR).performClick();
        tocar(l, "Registrar");
        assertEquals("Registro exitoso, ya puedes iniciar sesión", toast());
        Activity splash = siguiente(entrar(2, mat, "clave"));
        assertEquals("UACJ IIT", ((TextView) splash.findViewById(R.id.txtsub)).getText().toString());
        assertEquals("raitero", splash.getIntent().getStringExtra("tipo"));
        assertEquals(mat, splash.getIntent().getStringExtra("mat"));
    }

    @Test
    public void registroRechazaCorreoAjenoYCamposVacios() {
        login l = (login) lanzador();
        ((Spinner) l.findViewById(R.id.spin_reg)).setSelection(2, false);
        esperar(100);
        // chkmaestro turns the email field editable. A non-school address then gets the "Registro
        // no válido" toast.
        l.findViewById(R.id.chkmaestro).performClick();
        ((EditText) l.findViewById(R.id.txtmatricula)).setText("4455");
        EditText correo = (EditText) l.findViewById(R.id.lblcorreo);
        assertTrue(correo.isEnabled());
        correo.setText("profe@gmail.com");
        llenar(l);
        tocar(l, "Registrar");
        assertTrue(toast().contains("Registro no válido"));
        // un maestro de la UACJ usa @uacj.mx: pasa el filtro y llega a la revisión de campos
        correo.setText("profe@uacj.mx");
        ((EditText) l.findViewById(R.id.txtnombre)).setText("");
        tocar(l, "Registrar");
        assertEquals("Favor de llenar todos los campos.", toast());
    }

    @Test
    public void compartirAbreElSelectorConElMensaje() {
        Activity a = lanzador();
        tocar(a, "Compartir");
        // The shared text must match info.mensaje_compartir exactly; comparteMensaje checks it
        // through the chooser.
        comparteMensaje(a);
    }

    @Test
    public void sinConexionDesactivaEntrarYConConexionVuelve() {
        login l = (login) lanzador();
        // red sends CONNECTIVITY_ACTION, so the screen's receiver shows the offline text and
        // disables Entrar. Reconnecting enables it again.
        red(NetworkInfo.State.DISCONNECTED);
        assertNotNull(buscar(l.getWindow().getDecorView(), "Sin conexión a internet"));
        assertFalse(l.findViewById(R.id.btnentrar).isEnabled());
        red(NetworkInfo.State.CONNECTED);
        assertTrue(l.findViewById(R.id.btnentrar).isEnabled());

        // sin servidor al abrir: no hay escuelas, pero maestro y registro responden
        info.url = SIN_SERVIDOR;
        // info.url is static and shared by every screen, so finally restores it right after
        // launch. The toast checked next was already raised during that launch.
        try {
            l = (login) lanzador();
        } finally {
            info.url = URL;
        }
        assertEquals("No tienes conexión a internet.", toast());
        // With no server, chkma still relabels the user field to "Correo", and Registrar on the
        // empty form still gives the invalid-registration toast.
        l.findViewById(R.id.chkma).performClick();
        assertEquals("Correo", ((TextView) l.findViewById(R.id.lblmatt)).getText().toString());
        tocar(l, "Registrar");
        assertTrue(toast().contains("Registro no válido"));
    }

    /**
     * Fills name, both surnames and password but not matricula or email, which each caller sets
     * itself.
     */
    static void llenar(Activity l) {
        ((EditText) l.findViewById(R.id.txtnombre)).setText("Luis");
        ((EditText) l.findViewById(R.id.txtapp)).setText("Mora");
        ((EditText) l.findViewById(R.id.txtapm)).setText("Gil");
        ((EditText) l.findViewById(R.id.txtpass_reg)).setText("clave");
    }

    /**
     * The share action must start an ACTION_CHOOSER whose EXTRA_INTENT is an ACTION_SEND carrying
     * the text.
     */
    static void comparteMensaje(Activity a) {
        Intent selector = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals(info.mensaje_compartir, envio.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * null clears the active network entirely, as MapasTest uses it. CONNECTED maps to
     * DetailedState.CONNECTED and any other state to DISCONNECTED, always as Wi-Fi. The broadcast
     * plus idle lets receivers react before the caller asserts.
     */
    static void red(NetworkInfo.State estado) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(estado == null ? null : ShadowNetworkInfo.newInstance(
                estado == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, estado));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        esperar(0);
    }
}
