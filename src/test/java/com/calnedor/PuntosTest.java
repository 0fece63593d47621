/*
 * Robolectric tests of the points screen, the single-coupon screen (cupon_grande) and the
 * leaderboards. Points are earned by calling generar_punto.php n times through ganar, and the
 * screen is reached from the wall's menu through aPuntos. Coupons are opened with tocarCupon,
 * which returns the intent the tap started. The tests check coupon counts, backgrounds and extras,
 * decode and decrypt the coupon QR, follow a notification's cancel action back to the raitero, and
 * check rank order and medals.
 */
package com.calnedor;

import static com.calnedor.Anfitrion.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Puntos y cupones, cupón grande (con cancela) y clasificatoria. */
@RunWith(RobolectricTestRunner.class)
public class PuntosTest {
    @After
    public void cerrar() {
        Anfitrion.cerrar();
    }


    /**
     * Returns the resource id the view's background drawable was built from, as recorded by
     * Robolectric's shadow. This lets tests compare backgrounds against R.drawable ids.
     */
    static int fondo(View v) {
        return Shadows.shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /**
     * Each call to generar_punto.php adds one point, so n calls leave mat with n points for that
     * domain and campus, with n = 0 adding none.
     */
    static void ganar(String mat, String dominio, String campus, int n) {
        for (int i = 0; i < n; i++) BD.postpuntos(URL + "/generar_punto.php", mat, dominio, campus);
    }

    /** Del muro (Puntos) a la pantalla de puntos. */
    static Activity aPuntos(publicaciones muro) {
        MuroTest.menu(muro, R.id.menu_puntos);
        return siguiente(muro);
    }

    /**
     * Taps the btnpea button of row i in the given list and returns the next intent the screen
     * started, or null if none was started.
     */
    static Intent tocarCupon(Activity puntos, int lista, int i) {
        fila(puntos, lista, i).findViewById(R.id.btnpea).performClick();
        return Shadows.shadowOf(puntos).getNextStartedActivity();
    }

    @Test
    public void cuponesPorCostoSinLosCanjeadosYColorPorAlcance() {
        String mat = matricula();
        ganar(mat, "@utcj.edu.mx", "Principal", 6);
        // Marks coupon folio 102 as already redeemed by this student, so it must be missing from
        // the lists below.
        sql("INSERT INTO cupones_usados VALUES ('" + mat + "@utcj.edu.mx', 102)");
        Activity puntos = aPuntos(alMuro(mat, 0, "peaton", "Principal"));
        assertEquals("6", ((TextView) puntos.findViewById(R.id.lblpuntos)).getText().toString());
        int[] filas = {R.id.r0, R.id.r1, R.id.r2, R.id.r3, R.id.r4};
        // Expected row counts for lists r0 to r4. Their sum is 7 coupons, with folio 102 excluded.
        int[] cuantos = {1, 2, 1, 2, 1};
        for (int f = 0; f < 5; f++) {
            assertEquals(cuantos[f], ((android.support.v7.widget.RecyclerView) puntos.findViewById(filas[f])).getAdapter().getItemCount());
        }
        assertEquals("Folio: 101", texto(fila(puntos, R.id.r0, 0), R.id.folio));
        // The first coupon costs 2 points, within the 6 earned, so it gets the regular background.
        assertEquals("2 pts", texto(fila(puntos, R.id.r0, 0), R.id.txtmat));
        assertEquals(R.drawable.imgcupon3, fondo(fila(puntos, R.id.r0, 0).findViewById(R.id.tarjeto)));
        assertEquals(R.drawable.imgcupondorado2, fondo(fila(puntos, R.id.r1, 0).findViewById(R.id.tarjeto)));
        // The gray background marks coupons that are expected to be out of reach with 6 points.
        assertEquals(R.drawable.imgcupongris, fondo(fila(puntos, R.id.r1, 1).findViewById(R.id.tarjeto)));
        assertEquals(R.drawable.imgcupongris, fondo(fila(puntos, R.id.r4, 0).findViewById(R.id.tarjeto)));
        assertEquals("2", tocarCupon(puntos, R.id.r0, 0).getStringExtra("tipo"));
        // An affordable coupon passes its cost as tipo ("2" for the 2 pts coupon). A gray one
        // passes "-1".
        assertEquals("-1", tocarCupon(puntos, R.id.r1, 1).getStringExtra("tipo"));
        // The local leaderboard button is labeled with the school's short name and opens the
        // ranking with tipo "local".
        tocar(puntos, "TOP 10 UTCJ");
        assertEquals("local", Shadows.shadowOf(puntos).getNextStartedActivity().getStringExtra("tipo"));
        tocar(puntos, "TOP 10 global");
        assertEquals("global", Shadows.shadowOf(puntos).getNextStartedActivity().getStringExtra("tipo"));
    }

    @Test
    public void cuponConPuntosMuestraQrCifradoYElCanje() throws Exception {
        String mat = matricula();
        // 16 points on campus "Campus 1" of @itcj.edu.mx; school index 1 opens the wall on that
        // school.
        ganar(mat, "@itcj.edu.mx", "Campus 1", 16);
        Activity puntos = aPuntos(alMuro(mat, 1, "raitero", "Campus 1"));
        Activity cupon = abrir(tocarCupon(puntos, R.id.r3, 0));
        assertEquals("Cine", ((TextView) cupon.findViewById(R.id.txttit)).getText().toString());
        assertEquals("Folio: 106", ((TextView) cupon.findViewById(R.id.folio)).getText().toString());
        assertEquals(R.drawable.imgcupondorado2, fondo(cupon.findViewById(R.id.cupo)));
        assertNotNull(((ImageView) cupon.findViewById(R.id.logo)).getDrawable());
        Bitmap qr = ((BitmapDrawable) ((ImageView) cupon.findViewById(R.id.imgqr)).getDrawable()).getBitmap();
        // Copies the QR bitmap into an ARGB pixel array, the input RGBLuminanceSource takes.
        // HybridBinarizer and MultiFormatReader then turn it back into the encoded text.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String leido = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        // The decrypted payload is email, title, description and folio joined by commas.
        assertEquals(mat + "@itcj.edu.mx,Cine,Un boleto de cine,106", descifrar(leido));

        // Queues the "redeemed" notice for this student. notificar() must then turn it into the
        // Felicidades dialog, whose OK button closes the coupon.
        BD.dar_rait(URL + "/crear_noti.php", mat + "@itcj.edu.mx", "Has canjeado tu cupón!", "");
        ((cupon_grande) cupon).notificar();
        assertEquals("Felicidades!", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.alertTitle)).getText().toString());
        tocar(cupon, "OK");
        assertTrue(cupon.isFinishing());

        Activity sinPuntos = abrir(tocarCupon(puntos, R.id.r4, 0));
        // Opening a coupon the student cannot afford shows this toast and the gray background, yet
        // the screen still opens.
        assertEquals("No tienes puntos suficientes para utilizar este cupón", toast());
        assertEquals(R.drawable.imgcupongris, fondo(sinPuntos.findViewById(R.id.cupo)));
    }

    /**
     * Base64-decodes the text, takes its first 16 bytes as the CBC IV and decrypts the rest with
     * AES-128. The key is the first 16 bytes of a SHA-256 digest of the fixed passphrase, and
     * doFinal strips the PKCS5 padding. Input shorter than 16 decoded bytes makes copyOfRange
     * throw, and a wrong key or payload fails in doFinal.
     */
    static String descifrar(String texto) throws Exception {
        byte[] todo = Base64.getDecoder().decode(texto);
        byte[] llave = MessageDigest.getInstance("SHA-256").digest("RAIT cupones".getBytes("UTF-8"));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(llave, 0, 16, "AES"), new IvParameterSpec(Arrays.copyOf(todo, 16)));
        return new String(c.doFinal(Arrays.copyOfRange(todo, 16, todo.length)), "UTF-8");
    }

    @Test
    public void avisoEnElCuponSeCancelaYLlegaAlRaitero() throws Exception {
        String p = matricula(), r = matricula();
        ganar(p, "@utcj.edu.mx", "Principal", 2);
        // Peaton p asks for a ride from the map: first the GPS fix, then the toggle, then dar_rait
        // pairs p with raitero r. The timer tick shows the match, which p accepts.
        Activity peaton = alMapa(p, 0, "peaton", "Principal");
        gps(peaton, 31.62, -106.409);
        peaton.findViewById(R.id.toggleButton).performClick();
        BD.dar_rait(URL + "/dar_rait.php", p, r, "@utcj.edu.mx");
        tic(peaton, "Timer_Tick");
        tocar(peaton, "De acuerdo");
        // Reads r's notifications once before the coupon step. The final read is then expected to
        // return the confirmation sent by the cancel action.
        BD.consulta_noti(URL + "/notificar.php", r + "@utcj.edu.mx");
        tocar(peaton, "Muro");
        Activity cupon = abrir(tocarCupon(aPuntos((publicaciones) siguiente(peaton)), R.id.r0, 0));
        // Queues an "arrived?" notice for p. notificar() on the coupon screen must post it as
        // system notification id 1 with a Cancelar action.
        BD.dar_rait(URL + "/crear_noti.php", p + "@utcj.edu.mx", r + " ha llegado por ti?", "");
        ((cupon_grande) cupon).notificar();
        NotificationManager nm = (NotificationManager) cupon.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification aviso = Shadows.shadowOf(nm).getNotification(1);
        assertEquals(r + " ha llegado por ti?", aviso.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Cancelar", aviso.actions[0].title.toString());
        // Fires the Cancelar PendingIntent, and esperar(0) runs the work it queued. The toast, the
        // removed notification and r's confirmation show that it reached the raitero.
        aviso.actions[0].actionIntent.send();
        esperar(0);
        assertEquals("Se envió una notificación a tu Raitero", toast());
        assertNull(Shadows.shadowOf(nm).getNotification(1));
        assertEquals(p + " Ha confirmado", BD.consulta_noti(URL + "/notificar.php", r + "@utcj.edu.mx"));
        // After the screen is destroyed, its timer t must be stopped.
        destruir(cupon);
        parado(((cupon_grande) cupon).t);
    }

    @Test
    public void clasificatoriaConMedallasYLaPropia() {
        // A unique campus name keeps other tests' points out of this leaderboard. The five
        // students get 5, 4, 3, 2 and 1 points, which puts yo fourth with 2.
        String campus = "T" + matricula(), yo = matricula();
        String[] otros = {matricula(), matricula(), matricula(), matricula()};
        ganar(otros[3], "@utpn.edu.mx", campus, 1);
        ganar(yo, "@utpn.edu.mx", campus, 2);
        ganar(otros[2], "@utpn.edu.mx", campus, 3);
        ganar(otros[1], "@utpn.edu.mx", campus, 4);
        ganar(otros[0], "@utpn.edu.mx", campus, 5);
        Activity puntos = aPuntos(alMuro(yo, 4, "peaton", campus));
        tocar(puntos, "TOP 10 UTPN");
        Activity rank = siguiente(puntos);
        assertEquals("Clasificatoria UTPN", rank.getTitle().toString());
        assertEquals("1 - " + otros[0] + " - 5 pts.", texto(fila(rank, R.id.r_rank, 0), R.id.txtdatos));
        assertEquals("4 - " + yo + " - 2 pts.", texto(fila(rank, R.id.r_rank, 3), R.id.txtdatos));
        int[] medallas = {R.drawable.b_diamante, R.drawable.b_oro, R.drawable.b_plata, R.drawable.b_bronce, R.drawable.b_unranked};
        // Medals follow rank position: diamond, gold, silver, bronze, then unranked for the fifth
        // row.
        for (int i = 0; i < 5; i++) assertEquals(medallas[i], fondo(fila(rank, R.id.r_rank, i)));
        assertEquals(yo + " - 2 pts.", ((TextView) rank.findViewById(R.id.txtyo)).getText().toString());
        // The student's own line repeats their points, and the badge matches their 4th place
        // (bronze).
        assertEquals(R.drawable.b_bronce, fondo(rank.findViewById(R.id.imgrank)));
        tocar(puntos, "TOP 10 global");
        assertEquals("Clasificatoria Global", siguiente(puntos).getTitle().toString());
        // un campus donde nadie tiene puntos también abre su clasificatoria, vacía
        Activity vacio = aPuntos(alMuro(matricula(), 4, "peaton", "V" + yo));
        assertEquals("0", ((TextView) vacio.findViewById(R.id.lblpuntos)).getText().toString());
        tocar(vacio, "TOP 10 UTPN");
        assertEquals(0, ((android.support.v7.widget.RecyclerView) siguiente(vacio).findViewById(R.id.r_rank)).getAdapter().getItemCount());
    }
}
