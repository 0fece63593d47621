/*
 * Shows an animated entry screen for three seconds, then opens publicaciones with the same
 * dominio, subdominio, tipo and mat extras it received. filtro must run before nuevo, because it
 * sets the school background that replaces the animation when the delay ends. onPause drops the
 * pending delayed launch and finishes, so leaving early never opens the next screen.
 */
package com.calnedor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class splash extends AppCompatActivity {
    private String escuela;
    public String domi,tipo,mat,subdominio;
    public ImageView mano;
    public ProgressBar barra;
    public Intent p;
    Timer timer;
    int fondo;
    public RelativeLayout bakk;
    public info inf = new info();
    MyTimerTask myTimerTask;
    Handler handler;
    private Thread timerThread;
    private AnimationDrawable animacionsplash;

    @Override
    protected void onCreate(Bundle b){
        super.onCreate(b);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();
        String versionName = "4.6";
        TextView vers = findViewById(R.id.txtvers);
        vers.setText("Versión: "+ versionName);
        tipo=getIntent().getExtras().getString("tipo");
        domi=getIntent().getExtras().getString("dominio");
        subdominio=getIntent().getExtras().getString("subdominio");
        mat=getIntent().getExtras().getString("mat");
        bakk=findViewById(R.id.rellayout);
        mano=findViewById(R.id.imv);
        barra=findViewById(R.id.pb1);
        TextView sub = findViewById(R.id.txtsub);

        // The intent is built up front, so the delayed runnable only has to start it.
        p = new Intent(getApplicationContext(), publicaciones.class);
        p.putExtra("dominio",domi);
        p.putExtra("subdominio",subdominio);
        p.putExtra("tipo",tipo);
        p.putExtra("mat",mat);

        bakk.setBackgroundResource(R.drawable.entrada);
        // The entrada drawable must be an AnimationDrawable, otherwise this cast throws
        // ClassCastException.
        animacionsplash = (AnimationDrawable) bakk.getBackground();
        filtro();
        // escuela comes from filtro, giving text such as "UTCJ " followed by the subdominio.
        sub.setText(escuela+" "+subdominio);


        nuevo();
    }

    /**
     * Starts the animation and posts one runnable on a new Handler to run 3000 ms later. onPause
     * relies on handler having been set here.
     */
    public void nuevo(){
        animacionsplash.start();
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                animacionsplash.stop();
                bakk.setBackgroundResource(fondo);
                mano.setVisibility(View.VISIBLE);

                // stop() has just run, so isRunning() is false and the launch goes ahead.
                if(!animacionsplash.isRunning()) {
                    startActivity(p);
                    finish();
                }
            }
        }, 3000);
    }

    /**
     * Alternative launch path: a background thread sleeps 1500 ms, then starts publicaciones from
     * its finally block, so an interrupted sleep still launches it.
     */
    public void splash_viejo(){
        timerThread = new Thread() {
            public void run() {
                try {
                    sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    Intent p = new Intent(splash.this, publicaciones.class);
                    p.putExtra("dominio",domi);
                    p.putExtra("subdominio",subdominio);
                    p.putExtra("tipo",tipo);
                    p.putExtra("mat",mat);
                    startActivity(p);
                }
            }
        };
        timerThread.start();
    }

    /**
     * Uses the same domain rules as the ranking screen but only picks the background and label;
     * unknown domains get fondo_gral and "???".
     */
    public void filtro(){
        escuela=null;
        if (domi.equals("@utcj.edu.mx")){
            fondo=R.drawable.fondo_utcj;
            escuela="UTCJ";
        }else if (domi.equals("@itcj.edu.mx")){
            fondo=R.drawable.fondo_tec;
            escuela="ITCJ";
        }else if (domi.contains("uacj.mx")){
            fondo=R.drawable.fondo_uacj;
            escuela="UACJ";
            }
        else if (domi.equals("@utpn.edu.mx")){
            fondo=R.drawable.fondo_utpn;
            escuela="UTPN";
        }else{
            fondo=R.drawable.fondo_gral;
            escuela="???";
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing every pending callback cancels the delayed launch posted in nuevo.
        handler.removeCallbacksAndMessages(null);//al salir no se abre el muro
        finish();
    }

    /**
     * Cancels timer, then on the UI thread stops the animation, shows a toast and restarts the
     * delayed launch through nuevo.
     */
    class MyTimerTask extends TimerTask {

        public void run() {

            timer.cancel(); //Terminate the timer thread
            runOnUiThread(new Runnable() {

                public void run() {
                    animacionsplash.stop();
                    Toast.makeText(getApplicationContext(), "Animation Stopped", Toast.LENGTH_SHORT).show();
                    nuevo();
                }
            });
        }
    }
}
