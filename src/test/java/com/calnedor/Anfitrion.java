package com.calnedor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Spinner;

import org.robolectric.shadows.ShadowToast;

import java.net.URLConnection;
import java.time.Duration;

/** Lo que hace el anfitrión (Android) en las pruebas: abrir pantallas como las abre la app. */
class Anfitrion {
    static final String URL = System.getProperty("rait.url");
    static final Manejador_bd BD = new Manejador_bd();
    /** Una dirección donde no contesta ningún servidor (para info.url). */
    static final String SIN_SERVIDOR = "http://127.0.0.1:1/";
    static final String[] DOMINIOS = {"@utcj.edu.mx", "@itcj.edu.mx", "@alumnos.uacj.mx", "@uach.mx", "@utpn.edu.mx"};
    static final String[] PREFIJOS = {"al", "", "al", "a", ""};
    static final java.util.List<Activity> abiertas = new java.util.ArrayList<>();
    static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> controles = new java.util.HashMap<>();

    /** Al final de cada prueba, como al cerrar el proceso: se paran los Timer de las pantallas abiertas. */
    static void cerrar() {
        for (Activity a : abiertas) {
            for (java.lang.reflect.Field f : a.getClass().getDeclaredFields()) {
                if (f.getType() != java.util.Timer.class) continue;
                try {
                    f.setAccessible(true);
                    java.util.Timer t = (java.util.Timer) f.get(a);
                    if (t != null) t.cancel();
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        abiertas.clear();
        controles.clear();
    }
    static {
        // Como en Android, URL.getContent() de una imagen da su InputStream (la JVM daría un ImageProducer)
        try {
            URLConnection.setContentHandlerFactory(tipo -> new java.net.ContentHandler() {
                public Object getContent(URLConnection c) throws java.io.IOException {
                    return c.getInputStream();
                }
            });
        } catch (Error yaPuesta) {
        }
    }

    /** Abre la actividad que pide el intent (el que puso la app con startActivity). */
    static Activity abrir(Intent intent) {
        // el reloj del anfitrión marca la fecha real (Robolectric arranca en 1970)
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            org.robolectric.android.controller.ActivityController<? extends Activity> control = Robolectric.buildActivity(c, intent).setup();
            Activity a = control.get();
            abiertas.add(a);
            controles.put(a, control);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** El usuario sale de la pantalla (Inicio u otra app): Android la pausa. */
    static void pausar(Activity a) {
        controles.get(a).pause();
        esperar(0);
    }

    /** Android cierra la pantalla: la pausa, la para y la destruye. */
    static void destruir(Activity a) {
        controles.get(a).pause().stop().destroy();
        esperar(0);
    }

    /** El Timer ya no corre (schedule lanza IllegalStateException en uno cancelado). */
    static void parado(java.util.Timer t) {
        org.junit.Assert.assertThrows(IllegalStateException.class, () -> t.schedule(new java.util.TimerTask() {
            public void run() {
            }
        }, 0));
    }

    /** Android cierra la pantalla: ya no recibe el GPS y su Timer (el campo timer) no corre. */
    static void cerradaSinGpsNiTimer(Activity a, String timer) {
        try {
            java.lang.reflect.Field oyente = a.getClass().getDeclaredField("loclistener"), t = a.getClass().getDeclaredField(timer);
            oyente.setAccessible(true);
            t.setAccessible(true);
            destruir(a);
            android.location.LocationManager lm = (android.location.LocationManager) a.getSystemService(android.content.Context.LOCATION_SERVICE);
            org.junit.Assert.assertFalse(Shadows.shadowOf(lm).getLocationUpdateListeners().contains(oyente.get(a)));
            parado((java.util.Timer) t.get(a));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Activity lanzador() {
        return abrir(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.calnedor"));
    }

    /** La siguiente actividad que abrió a. */
    static Activity siguiente(Activity a) {
        Intent i = Shadows.shadowOf(a).getNextStartedActivity();
        if (i == null) throw new AssertionError("no se abrió ninguna pantalla desde " + a.getClass().getSimpleName());
        return abrir(i);
    }

    static void esperar(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** El toast que sigue a anterior: el Timer de la pantalla lo pasa desde su hilo (se espera hasta 2 s). */
    static String toastDespues(String anterior) throws InterruptedException {
        for (int i = 0; i < 100 && anterior.equals(toast()); i++) {
            Thread.sleep(20);
            esperar(0);
        }
        return toast();
    }

    /** SQL contra el stand-in, por el mismo endpoint que usa la app para el suyo. */
    static void sql(String q) {
        BD.query(URL + "/raitero_alta_regreso.php", q);
    }

    static String matricula() {
        return String.valueOf(System.nanoTime() % 1000000000L);
    }

    /** Registra un alumno de la escuela (posición en la lista) con contraseña "clave". */
    static String registrar(String mat, int escuela, String tipo, String campus) {
        return BD.registrar(URL + "/registra_app.php", mat, PREFIJOS[escuela] + mat + DOMINIOS[escuela],
                "Ana", "Paz", "Rios", "clave", tipo, "1/1/2026", campus);
    }

    /** Abre login desde el lanzador, elige la escuela, escribe usuario y contraseña y presiona Entrar. */
    static login entrar(int escuela, String usuario, String pas) {
        login l = (login) lanzador();
        ((Spinner) l.findViewById(R.id.sp1)).setSelection(escuela, false);
        esperar(100);
        ((EditText) l.findViewById(R.id.txtus)).setText(usuario);
        ((EditText) l.findViewById(R.id.txtpas)).setText(pas);
        l.findViewById(R.id.btnentrar).performClick();
        return l;
    }

    /** Un alumno nuevo que entra por login y pasa el splash: devuelve el muro. */
    static publicaciones alMuro(String mat, int escuela, String tipo, String campus) {
        registrar(mat, escuela, tipo, campus);
        Activity splash = siguiente(entrar(escuela, mat, "clave"));
        esperar(3000);
        return (publicaciones) siguiente(splash);
    }

    /** La vista con ese texto bajo raiz (o null). */
    static View buscar(View raiz, String texto) {
        return buscar(raiz, v -> v instanceof TextView && texto.equals(((TextView) v).getText().toString()));
    }

    /** La primera vista bajo raiz que cumple (o null). */
    static View buscar(View raiz, java.util.function.Predicate<View> cumple) {
        if (cumple.test(raiz)) return raiz;
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                View v = buscar(((ViewGroup) raiz).getChildAt(i), cumple);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Toca la vista con ese texto en la pantalla o en el último diálogo. */
    static void tocar(Activity a, String texto) {
        View v = buscar(a.getWindow().getDecorView(), texto);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (v == null && d != null) v = buscar(d.getWindow().getDecorView(), texto);
        if (v == null) throw new AssertionError("no hay \"" + texto + "\" en " + a.getClass().getSimpleName());
        v.performClick();
        esperar(0);
    }

    /** La fila i de la lista (RecyclerView) tal como la pinta su adaptador. */
    @SuppressWarnings("unchecked")
    static View fila(Activity a, int lista, int i) {
        android.support.v7.widget.RecyclerView r = (android.support.v7.widget.RecyclerView) a.findViewById(lista);
        android.support.v7.widget.RecyclerView.Adapter ad = r.getAdapter();
        android.support.v7.widget.RecyclerView.ViewHolder vh = ad.createViewHolder(r, ad.getItemViewType(i));
        ad.bindViewHolder(vh, i);
        return vh.itemView;
    }

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Activity alMapa(String mat, int escuela, String tipo, String campus) {
        return alMapa(mat, escuela, tipo, campus, "Ida");
    }

    /** Un alumno nuevo, del muro al mapa (RAIT, Ida o Regreso), con el permiso de ubicación dado. */
    static Activity alMapa(String mat, int escuela, String tipo, String campus, String viaje) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        publicaciones muro = alMuro(mat, escuela, tipo, campus);
        muro.elegir(null);
        tocar(muro, viaje);
        return siguiente(muro);
    }

    /** Un alumno nuevo de la UTCJ que llega al mapa (Ida o Regreso) sin el permiso de ubicación. */
    static Activity sinPermiso(String tipo, String viaje) {
        publicaciones muro = alMuro(matricula(), 0, tipo, "Principal");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        muro.elegir(null);
        tocar(muro, viaje);
        return siguiente(muro);
    }

    /** Un punto del GPS para la pantalla a. */
    static void gps(Activity a, double lat, double lon) {
        android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        Shadows.shadowOf((android.location.LocationManager) a.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
        esperar(0);
    }

    static com.google.android.gms.maps.GoogleMap mapa(Activity a) {
        return ((com.google.android.gms.maps.MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).mapa;
    }

    /** El marcador con ese título (o null). */
    static com.google.android.gms.maps.model.Marker marcador(Activity a, String titulo) {
        for (com.google.android.gms.maps.model.Marker m : mapa(a).marcadores) if (titulo.equals(m.getTitle())) return m;
        return null;
    }

    static void tocarMarcador(Activity a, String titulo) {
        mapa(a).oyente.onMarkerClick(marcador(a, titulo));
        esperar(0);
    }

    /** Corre lo que el Timer de la pantalla corre cada tanto (campo Runnable de la actividad). */
    static void tic(Activity a, String campo) {
        try {
            java.lang.reflect.Field f = a.getClass().getDeclaredField(campo);
            f.setAccessible(true);
            ((Runnable) f.get(a)).run();
            esperar(0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
