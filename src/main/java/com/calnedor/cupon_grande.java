/*
 * Shows one coupon: reads its data from the Intent extras, loads the logo over the network and
 * chooses a background from the point value and coupon kind. When the value is not negative, it
 * shows an encrypted QR code and polls the server every 5 seconds. A redemption message opens a
 * dialog that ends the process. Any other non-empty reply becomes notification 1, whose Cancelar
 * action is received by cancela. The shared Timer t is replaced in startTimer and cancelled on
 * back press and destroy.
 */
package com.calnedor;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class cupon_grande extends AppCompatActivity {
    public ImageView cod, logo;
    /**
     * Encrypts the text placed in the QR code.
     */
    cripto cry = new cripto();
    /**
     * tipo holds the point value as text and is parsed into val; tipo_cupon "d" selects the golden
     * background at every non-negative value.
     */
    public String tipo_cupon, tipo, mat, dom, fo, ima;
    public ConstraintLayout b2, bakk;
    public Timer t;
    /**
     * A negative val means there are not enough points: no QR code is made and no polling starts.
     */
    public int val;
    info inff = new info();
    public Manejador_bd handler = new Manejador_bd();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cupon_grande);
        getSupportActionBar().hide();
        // Every value comes from the launching Intent's extras; tipo must be an integer string
        // because it is parsed into val below.
        String nom = getIntent().getExtras().getString("nombre");
        String info = getIntent().getExtras().getString("info");
        mat = getIntent().getExtras().getString("mat");
        dom = getIntent().getExtras().getString("dom");
        ima = getIntent().getExtras().getString("ima");
        tipo = getIntent().getExtras().getString("tipo");
        fo = getIntent().getExtras().getString("fol");
        tipo_cupon = getIntent().getExtras().getString("ti");


        cod = findViewById(R.id.imgqr);
        logo = findViewById(R.id.logo);
        TextView n = findViewById(R.id.txttit);
        TextView i = findViewById(R.id.info);
        TextView f = findViewById(R.id.folio);
        bakk=findViewById(R.id.cupo);

        // A non-numeric tipo throws NumberFormatException here, outside any try block.
        val=Integer.parseInt(tipo);

        // Created before the QR branch so that onBackPressed and onDestroy always have a Timer to
        // cancel, even when val is negative.
        t = new Timer();

        // For example, with ima "abc" the logo is loaded from urlimg + "abc.png".
        String url = inff.urlimg + ima + ".png";

        try {
            // This is a blocking fetch. If it throws an IOException, the logo stays as the
            // layout's default.
            Bitmap im = BitmapFactory.decodeStream((InputStream) new URL(url).getContent());
            logo.setImageBitmap(im);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Must run after val and bakk are set, because it reads both.
        tipo();

        n.setText(nom);
        i.setText(info);
        f.setText("Folio: "+fo);
        // Se encripta el dato del cupon y se genera el QR
        try {

            if(val>=0) {

                // mat+dom, the name, the info and the folio are joined with commas. For example,
                // "123", "@x", "A", "B" and "7" give "123@x,A,B,7", which is encrypted before
                // encoding.
                String datoo = mat+dom+","+nom+","+info+","+fo;

                Bitmap bmp = encodeAsBitmap(cry.Encriptar(datoo));
                cod.setImageBitmap(bmp);
                // Polling starts only when the QR code was shown.
                startTimer();
            }
            else{
                Toast.makeText(getApplicationContext(),"No tienes puntos suficientes para utilizar este cupón",Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Stops polling before the activity finishes, so no further server queries run.
        t.cancel();

        finish();

    }
    @Override
    protected void onDestroy() {
        t.cancel();//deja de consultar avisos al cerrar la pantalla
        super.onDestroy();
    }

    /**
     * Maps val to a background in bands of five: 0–4 imgcupon3, 5–9 imgcupon2, 10–14 imgcupon1,
     * 15–19 imgcupon5, 20 and above imgcupon4. Kind "d" overrides each band with the golden image.
     * For example, val 7 with kind "n" gives imgcupon2.
     */
    public void tipo(){
        if (val >= 0 && val <= 4)
        {
            if(tipo_cupon.equals("d")){
                bakk.setBackgroundResource(R.drawable.imgcupondorado2);
            }else{
                bakk.setBackgroundResource(R.drawable.imgcupon3);
            }
        }else if (val >= 5 && val <= 9){
            if(tipo_cupon.equals("d")){
                bakk.setBackgroundResource(R.drawable.imgcupondorado2);
            }else{
                bakk.setBackgroundResource(R.drawable.imgcupon2);
            }
        }else if (val >= 10 && val <= 14){
            if(tipo_cupon.equals("d")){
                bakk.setBackgroundResource(R.drawable.imgcupondorado2);
            }else{
                bakk.setBackgroundResource(R.drawable.imgcupon1);
            }
        }else if (val >= 15 && val <= 19){
            if(tipo_cupon.equals("d")){
                bakk.setBackgroundResource(R.drawable.imgcupondorado2);
            }else{
                bakk.setBackgroundResource(R.drawable.imgcupon5);
            }
        }else if (val >= 20){
            if(tipo_cupon.equals("d")){
                bakk.setBackgroundResource(R.drawable.imgcupondorado2);
            }else{
                bakk.setBackgroundResource(R.drawable.imgcupon4);
            }
        }else{
            // Reached only when val is negative, whatever the coupon kind.
            bakk.setBackgroundResource(R.drawable.imgcupongris);
        }

    }


    /**
     * Requested width and height of the QR code in pixels; also used as the row stride in
     * setPixels.
     */
    public static final int WIDTH = 500;
    public static int white = 0xFFFFFFFF;
    public static int black = 0xFF000000;

    /**
     * Renders the QR BitMatrix row by row into ARGB pixels, black for set modules and white
     * otherwise. Any exception is caught inside, so failure returns null instead of throwing.
     */
    Bitmap encodeAsBitmap(String str) throws WriterException {
        BitMatrix result;
        Bitmap bitmap = null;
        try {
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, WIDTH, WIDTH, null);
            int w = result.getWidth();
            int h = result.getHeight();
            // Row-major buffer: pixel (x, y) is stored at y*w + x.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = result.get(x, y) ? black : white;
                }
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, WIDTH, 0, 0, w, h);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    public void notificar() {

        // consulta_noti returns the response body, or the exception's text on failure. An error
        // therefore reaches the notification branch as a non-empty message.
        String notificar = handler.consulta_noti(inff.url + "/notificar.php", mat + dom);

        if (!notificar.equals("")) {
            // Only this exact text counts as a redemption; any other non-empty reply becomes a
            // notification.
            if (notificar.equals("Has canjeado tu cupón!")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(notificar)
                        .setTitle("Felicidades!")
                        .setIcon(R.drawable.icono)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                t.cancel();
                                android.os.Process.killProcess(android.os.Process.myPid());
                                finish();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();


            } else {
                //Formar las notificaciones
                Intent miintento = new Intent(this, cancela.class);
                miintento.setAction("Cancelar");
                // Request code 1 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every
                // poll.
                PendingIntent cancelar = PendingIntent.getBroadcast(this, 1, miintento, PendingIntent.FLAG_UPDATE_CURRENT);

                int icono = R.drawable.mano;
                Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this)
                                .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.icono)).getBitmap())
                                .setSmallIcon(icono)
                                .setContentTitle("RAIT")
                                .setTicker("RAIT!!!!!!")
                                .setContentText(notificar)
                                .setSound(defaultSound)
                                .setLights(0xFF00FFFF, 1, 0)
                                .setAutoCancel(true)
                                .addAction(icono, "Cancelar", cancelar)
                                .setVibrate(new long[]{100, 250, 100, 500});


                NotificationManager mNotificacionManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 1 replaces the previous notification each time, so repeated replies do not
                // stack.
                mNotificacionManager.notify(1, mBuilder.build());
            }
        }
    }

    public void startTimer() {
        // A cancelled Timer cannot be scheduled again, so a new one is created after the old one
        // is stopped.
        t.cancel();//el Timer de onCreate no se usa si se consulta
        t = new Timer();
        // A delay of 0 runs the first check at once, then every 5000 ms.
        t.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        // notificar builds dialogs and notifications, so it is posted to the UI
                        // thread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                notificar();
                            }
                        });

                    }
                },
                0,
                5000L);// cada 5 segundos
    }
}
