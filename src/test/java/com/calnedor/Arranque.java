/*
 * Starts the app's launcher activity under Robolectric. It prints the visible view tree and the
 * latest toast to standard output, and asserts nothing. imprimir walks the tree depth-first,
 * indenting two spaces per level.
 */
package com.calnedor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** El arranque de la app (README): abre la actividad del lanzador e imprime lo que muestra. */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() {
        Activity a = Anfitrion.lanzador();
        System.out.println("== " + a.getClass().getSimpleName());
        imprimir(a.getWindow().getDecorView(), "");
        System.out.println("Aviso: " + ShadowToast.getTextOfLatestToast());
    }

    static void imprimir(View v, String sangria) {
        // A view that is not VISIBLE is dropped along with its whole subtree, because the
        // recursion stops here.
        if (v.getVisibility() != View.VISIBLE) return;
        // Spinner is tested before ViewGroup because a Spinner is itself a ViewGroup. Its entries
        // print on one line, separated by " | ".
        if (v instanceof Spinner) {
            Spinner s = (Spinner) v;
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < s.getCount(); i++) b.append(i == 0 ? "" : " | ").append(s.getItemAtPosition(i));
            System.out.println(sangria + "[lista] " + b);
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            // A field with text, or with no hint, prints its text, which may be empty. An empty
            // field with a hint prints the hint in parentheses. Buttons and EditTexts are
            // TextViews, so they print here too.
            String texto = t.getText().length() > 0 || t.getHint() == null ? t.getText().toString() : "(" + t.getHint() + ")";
            System.out.println(sangria + "[" + v.getClass().getSimpleName() + "] " + texto
                    + (v.isEnabled() ? "" : " (desactivado)"));
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) imprimir(g.getChildAt(i), sangria + "  ");
        }
    }
}
