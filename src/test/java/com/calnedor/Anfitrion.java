package com.calnedor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.URLConnection;

/** Lo que hace el anfitrión (Android) en las pruebas: abrir pantallas como las abre la app. */
class Anfitrion {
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
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return a;
        } catch (ClassNotFoundException e) {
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
}
