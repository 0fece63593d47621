/*
 * Robolectric tests of the wall screen (publicaciones). Each test seeds posts directly through
 * BD.publica and opens the wall with Anfitrion.alMuro under a fresh matricula. It then drives the
 * form, the bottom navigation menu and dialogs, and checks toasts, list rows and the intents the
 * screen starts. The helpers lista, titulo and menu hold the waits and view lookups the tests
 * share, and cerrar runs after each test so no screen or state carries over to the next.
 */
package com.calnedor;

import static com.calnedor.Anfitrion.*;
import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.LocalDate;

/** Muro, su menú, compartir, tutoriales y conexión en el muro. */
@RunWith(RobolectricTestRunner.class)
public class MuroTest {
    @After
    public void cerrar() {
        Anfitrion.cerrar();
    }

    /**
     * Builds today's date as day/month/year with no zero padding, so day 5 of month 3 gives "5/3/"
     * followed by the year. Seeded posts must use this shape to count as today's.
     */
    static String hoy() {
        LocalDate d = LocalDate.now();
        return d.getDayOfMonth() + "/" + d.getMonthValue() + "/" + d.getYear();
    }

    /**
     * Calls esperar(100) before looking up the r0 list, so the item count is read after that wait
     * rather than right after the triggering action.
     */
    static RecyclerView lista(Activity muro) {
        esperar(100);
        return (RecyclerView) muro.findViewById(R.id.r0);
    }

    /**
     * Reads the txttit text of row fila in the r0 list; row 0 is the newest post.
     */
    static String titulo(Activity muro, int fila) {
        return texto(fila(muro, R.id.r0, fila), R.id.txttit);
    }

    @Test
    public void muroMuestraLasDeHoyDeLaEscuelaYPublica() {
        String otro = matricula();
        // Seeds an old-dated post and a post under another school's domain; neither should reach
        // the wall. Only the third post, dated today under the same domain, should appear.
        BD.publica(URL + "/publicar.php", otro, "Ayer", "viejo", "peaton", "1/1/2020", "1:00 PM", "General", "@utpn.edu.mx", "Principal");
        BD.publica(URL + "/publicar.php", otro, "Otra escuela", "x", "peaton", hoy(), "1:00 PM", "General", "@uach.mx", "Principal");
        BD.publica(URL + "/publicar.php", otro, "Hoy aqui", "hola", "raitero", hoy(), "1:00 PM", "General", "@utpn.edu.mx", "Principal");
        String mat = matricula();
        // With school index 4 the test expects the wall to show the @utpn.edu.mx posts seeded
        // above.
        publicaciones muro = alMuro(mat, 4, "peaton", "Principal");
        int antes = lista(muro).getAdapter().getItemCount();
        assertEquals("Hoy aqui", titulo(muro, 0));
        // Checks every loaded row, not just the first, so the other school's post is absent
        // anywhere in the list.
        for (int i = 0; i < antes; i++) assertNotEquals("Otra escuela", titulo(muro, i));
        // Both fields carry an ampersand. The rows read back below expect each '&' to come back as
        // a space, so "Salgo & regreso" becomes "Salgo", three spaces, "regreso".
        muro.txttit.setText("Salgo & regreso");
        muro.txtcon.setText("Tacos & refresco");
        muro.findViewById(R.id.rdaviso).performClick();
        tocar(muro, "Publicar");
        assertEquals("Publicación exitosa", toast());
        // The count must grow by exactly one, so publishing reloads the list instead of appending
        // a duplicate.
        assertEquals(antes + 1, lista(muro).getAdapter().getItemCount());
        assertEquals("Salgo   regreso", titulo(muro, 0));
        assertEquals("Tacos   refresco", texto(fila(muro, R.id.r0, 0), R.id.txtlugar));
        assertEquals(mat, texto(fila(muro, R.id.r0, 0), R.id.txtmat));
        // The new post takes row 0 and pushes the seeded post down to row 1.
        assertEquals("Hoy aqui", titulo(muro, 1));
    }

    @Test
    public void publicarVacioAvisaYDeslizarRecarga() {
        BD.publica(URL + "/publicar.php", matricula(), "Primera", "de otro", "peaton", hoy(), "1:00 PM", "Aviso", "@utpn.edu.mx", "Principal");
        publicaciones muro = alMuro(matricula(), 4, "raitero", "Principal");
        // Opening the wall as a raitero must already have requested fine location permission.
        assertTrue(Shadows.shadowOf(muro).getLastRequestedPermission().requestedPermissions[0]
                .equals(Manifest.permission.ACCESS_FINE_LOCATION));
        int antes = lista(muro).getAdapter().getItemCount();
        muro.txttit.setText("Solo titulo");
        tocar(muro, "Publicar");
        // Only the title is filled, so publishing is refused with this toast and nothing is sent.
        assertEquals("Favor de llenar todos los campos.", toast());
        BD.publica(URL + "/publicar.php", matricula(), "Nueva", "de otro", "peaton", hoy(), "2:00 PM", "Aviso", "@utpn.edu.mx", "Principal");
        // Calls the swipe-to-refresh callback directly. The extra second of waiting lets the
        // reload finish before the count and the new first row are read.
        muro.onRefresh();
        esperar(1000);
        assertEquals(antes + 1, lista(muro).getAdapter().getItemCount());
        assertEquals("Nueva", titulo(muro, 0));
    }

    @Test
    public void menuRaitAbreIdaYRegresoDeCadaTipo() {
        // Rows are the user types (peaton, raitero) and columns are the directions (Ida, Regreso).
        // For example, t=1, r=0 expects Main2Activity.
        Class<?>[][] esperado = {{MainActivity.class, peaton_back.class}, {Main2Activity.class, raitero_back.class}};
        String[] tipos = {"peaton", "raitero"};
        for (int t = 0; t < 2; t++) {
            for (int r = 0; r < 2; r++) {
                String mat = matricula();
                // A fresh matricula and screen for each of the four combinations, because choosing
                // a direction finishes the wall.
                publicaciones muro = alMuro(mat, 0, tipos[t], "Principal");
                menu(muro, R.id.menu_rait);
                tocar(muro, r == 0 ? "Ida" : "Regreso");
                Intent i = Shadows.shadowOf(muro).getNextStartedActivity();
                assertEquals(esperado[t][r].getName(), i.getComponent().getClassName());
                assertEquals(mat, i.getStringExtra("mat"));
                // School index 0 is expected to pass the @utcj.edu.mx domain along with the campus
                // and type.
                assertEquals("@utcj.edu.mx", i.getStringExtra("dominio"));
                assertEquals("Principal", i.getStringExtra("subdominio"));
                assertEquals(tipos[t], i.getStringExtra("tipo"));
                assertTrue(muro.isFinishing());
            }
        }
        // A last screen checks that the dialog's Cerrar button dismisses it without starting
        // anything.
        publicaciones muro = alMuro(matricula(), 0, "peaton", "Principal");
        menu(muro, R.id.menu_rait);
        tocar(muro, "Cerrar");
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void menuPuntosCompartirAyudaYCerrarSesion() {
        String mat = matricula();
        publicaciones muro = alMuro(mat, 0, "raitero", "Principal");
        menu(muro, R.id.menu_puntos);
        Intent p = Shadows.shadowOf(muro).getNextStartedActivity();
        // The points menu opens peaton_puntos even for a raitero.
        assertEquals(peaton_puntos.class.getName(), p.getComponent().getClassName());
        assertEquals(mat, p.getStringExtra("mat"));
        menu(muro, R.id.menu_compartir);
        // Sharing is checked twice: once straight from the menu, then again from the dialog's
        // Compartir button.
        LoginTest.comparteMensaje(muro);
        tocar(muro, "Compartir");
        LoginTest.comparteMensaje(muro);
        menu(muro, R.id.menu_ayuda);
        Activity tuto = siguiente(muro);
        assertTrue(tuto instanceof tutoria_raitero);
        assertNotNull(buscar(tuto.getWindow().getDecorView(), "2. Activa tu GPS y presiona Ver para mostrar a los peatones que piden RAIT."));
        // The session lives in the SamplePref preferences. A user is written first so that signing
        // out has a key to remove.
        SharedPreferences sesion = muro.getSharedPreferences("SamplePref", 0);
        sesion.edit().putString("usuario", mat).commit();
        menu(muro, R.id.menu_sesion);
        tocar(muro, "Si");
        assertFalse(sesion.contains("usuario"));
        assertTrue(siguiente(muro) instanceof login);
    }

    @Test
    public void ayudaDelPeatonYAvisosDeConexion() {
        publicaciones muro = alMuro(matricula(), 0, "peaton", "Principal");
        menu(muro, R.id.menu_ayuda);
        Activity tuto = siguiente(muro);
        assertTrue(tuto instanceof tutorial_peaton);
        // The peaton sees its own tutorial text, unlike the raitero text checked in the previous
        // test.
        assertNotNull(buscar(tuto.getWindow().getDecorView(), "3. Presiona Pedir RAIT; los raiteros de tu escuela te verán en su mapa."));
        // Network changes go through LoginTest.red, and the wall must show the matching status
        // text for each state.
        LoginTest.red(NetworkInfo.State.CONNECTED);
        assertNotNull(buscar(muro.getWindow().getDecorView(), "Conectado"));
        LoginTest.red(NetworkInfo.State.DISCONNECTED);
        assertNotNull(buscar(muro.getWindow().getDecorView(), "Sin conexión a internet"));
    }

    /**
     * Setting the selected item fires the navigation listener as a tap would. esperar(0) then lets
     * the posted work run before the caller checks the result.
     */
    static void menu(Activity muro, int id) {
        ((BottomNavigationView) muro.findViewById(R.id.menu_principal)).setSelectedItemId(id);
        esperar(0);
    }
}
