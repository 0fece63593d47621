package com.calnedor;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void arrancaDesdeElLanzador() throws Exception {
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.calnedor");
        Class<? extends Activity> clase = Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(clase, lanzador).setup().get();
        assertTrue(a instanceof login);
        assertEquals("Versión: 4.6", ((TextView) a.findViewById(R.id.txtvers)).getText().toString());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("spinner: " + ((Spinner) a.findViewById(R.id.sp1)).getCount());
    }
}
