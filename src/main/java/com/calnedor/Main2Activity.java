/*
 * Shows a map for the signed-in user. onCreate styles the screen from the dominio and subdominio
 * extras. After that, the map callback and every GPS fix pass through ubicar(), actualizar_mapa()
 * and Marcador(), which redraw the user's marker, a 100 m range circle, and the campus marker with
 * a 400 m circle. Once ver() succeeds, peatones() rebuilds the map from a comma-separated
 * bus_ubi.php reply, counts active records within 100 m, and wires marker taps to handler calls. A
 * Timer repeats every 7 s on the UI thread, toasting that count while online and polling
 * notificar() for text to post as a notification.
 */
package com.calnedor;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Timer;
import java.util.TimerTask;

public class Main2Activity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    public Button btn_ver;

    public SeekBar sb;
    public ImageView bakk;
    /**
     * Count of active records within 100 m of a. It is reset at the start of each peatones() run
     * and read by the timer toast.
     */
    private int cant_ran;

    private Switch rango, camara;
    /**
     * Set only in onMapReady. The seek bar stays disabled until then, so its listener, which uses
     * mapa, cannot run earlier.
     */
    private GoogleMap mapa;
    /**
     * marcadorr is the user's own marker; when it is non-null, Marcador() knows a previous draw
     * exists whose overlays it must remove. marcador holds the last active-record marker placed by
     * peatones().
     */
    private Marker marcador, marcadorr;

    public String[] es;
    private Marker mark_escuela;
    /**
     * posicion is the user's latest position, 0,0 before the first fix. pos_escuela is the campus
     * chosen by filtro(), and posicion2 is the record being drawn in peatones().
     */
    public LatLng posicion, pos_escuela, posicion2;


    private int num;
    private String ti;
    /**
     * Fields of the last bus_ubi.php reply split on commas. Index 0 holds the record count, and
     * each record spans six fields starting at index 1.
     */
    public String[] ubi;
    private String estado, mat, nom, raitero, subdominio, dominio;

    /**
     * Index of the first field of the current record in ubi. It restarts at 1 and advances by 6
     * per record.
     */
    private int cont = 1;

    /**
     * Camera zoom: seek bar progress plus 9 before the first fix, plus 13 once Marcador() runs.
     * For example, progress 3 gives 12, then 16.
     */
    private int zom;

    /**
     * lat and lon hold the user's latest fix; latb and lonb hold the record being parsed in
     * peatones().
     */
    private double lat, lon, latb, lonb;
    /**
     * Mirrors the rango switch. When false, Marcador() skips both the 100 m circle and the
     * peatones() refresh.
     */
    private boolean sw = true;
    /**
     * Becomes true only after ver() completes without an exception. From then on, each Marcador()
     * call refreshes the records through peatones().
     */
    private boolean ver = false;
    /**
     * ARGB ints chosen in filtro(). The 0x55 alpha byte makes fills about one third opaque (85 of
     * 255), and color fills both circles.
     */
    private int color;
    private int color2;
    /**
     * Drawable ids chosen in filtro(): icoescuela for the campus marker, mano for active records.
     */
    private int icoescuela;
    private int mano;
    /**
     * Background drawable for bakk. onNetworkChange() reapplies it when the connection returns
     * after the offline background.
     */
    private int fondo;

    /**
     * Loading dialog from carga(). It is dismissed by the first location update, or by ubicar()
     * when location permission is missing.
     */
    AlertDialog dialog;

    /**
     * circle2 is the 100 m range circle around the user; circulo_escuela is the 400 m campus
     * circle.
     */
    public Circle circle2, circulo_escuela;

    /**
     * A cancelled Timer cannot be scheduled again, so startTimer() cancels t and assigns a new
     * one.
     */
    public Timer t, t_not;
    /**
     * Set only by onNetworkChange(). The timer's nearby-count toast requires it.
     */
    boolean internet = false;

    public Manejador_bd handler;
    public DrawerLayout drawerLayout;
    private TextView n_control;
    public TextView men;
    /**
     * Private app preferences named SamplePref; borrar() clears them all on logout.
     */
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    ProgressDialog progressDialog;
    /**
     * Channel id used by notificar() on Android 8.0 and later.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";


    /**
     * a holds the user's position. b starts as the campus position from filtro(), but peatones()
     * overwrites it with each active record, so after a refresh it no longer holds the campus.
     * distanceTo between them yields metres.
     */
    public Location a = new Location("A");
    public Location b = new Location("B");
    /**
     * Only its url field is read here, as the base of every server endpoint this activity calls.
     */
    public info inff = new info();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        getSupportActionBar().hide();


        // permitAll turns off every StrictMode thread check, including network on the main thread,
        // where the handler calls in this activity run.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        sharedPreferences = getApplicationContext().getSharedPreferences("SamplePref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        handler = new Manejador_bd();

        n_control = findViewById(R.id.txtn_control);
        Button pts = findViewById(R.id.lblpts);
        Button out = findViewById(R.id.lbllogout);
        btn_ver = findViewById(R.id.btnver);
        sb = findViewById(R.id.sbzom);
        // Disabled until onMapReady enables it, so onProgressChanged cannot reach mapa while it is
        // null.
        sb.setEnabled(false);
        bakk = findViewById(R.id.imageView3);
        rango = findViewById(R.id.swrango);
        camara = findViewById(R.id.swcam);


        // The launching intent must carry these four extras. dominio and subdominio drive filtro()
        // and every server call, and mat identifies the user to the server.
        subdominio = getIntent().getExtras().getString("subdominio");
        ti = getIntent().getExtras().getString("tipo");
        dominio = getIntent().getExtras().getString("dominio");
        mat = getIntent().getExtras().getString("mat");
        ver = false;


        drawerLayout = findViewById(R.id.drawer_layout);
        // Created here so that t.cancel() in onDestroy and in the drawer buttons has an object
        // even before startTimer() runs.
        t = new Timer();


        //PUBLICACIONES
        pts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent p = new Intent(getApplicationContext(), publicaciones.class);
                p.putExtra("dominio", dominio);
                p.putExtra("subdominio", subdominio);
                p.putExtra("tipo", ti);
                p.putExtra("mat", mat);
                // Polling stops before the next screen starts with the same four extras.
                t.cancel();
                ver = false;
                startActivity(p);
                drawerLayout.closeDrawers();
                // Ends the current process right after startActivity, so no state from this
                // activity carries over.
                android.os.Process.killProcess(android.os.Process.myPid());
                finish();
            }
        });


        //LOGOUT
        out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Main2Activity.this);
                builder.setMessage("Deseas cerrar tu sesión?")
                        .setTitle("Cerrar Sesión").setIcon(R.drawable.icono)
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })

                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent ses = new Intent(getApplicationContext(), login.class);
                                // The timer is cancelled and the stored preferences are cleared
                                // before logueo.php is sent mat+dominio with "0".
                                t.cancel();
                                borrar();
                                handler.login(inff.url + "/logueo.php", mat + dominio, "0");
                                startActivity(ses);
                                drawerLayout.closeDrawers();
                                android.os.Process.killProcess(android.os.Process.myPid());
                                finish();
                            }
                        });
                builder.create().show();
            }
        });

        //RECARGAR MAPA
        try {

            // filtro() must run before the map is ready, because Marcador() reads the pos_escuela,
            // icoescuela and color that it sets.
            filtro();
            zom = sb.getProgress() + 9;
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            // onMapReady is called later on the main thread; mapa stays null until then.
            mapFragment.getMapAsync(this);

            sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // ubicar() may redraw through Marcador(), which recomputes zom from the new
                    // progress. The camera then uses that zom, or the previous one when no fix is
                    // available, even if the camara switch is off.
                    ubicar();
                    mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion, zom));
                }
            });
            rango.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked == true) {
                        sw = true;
                        ubicar();
                    } else {
                        // circle2 is removed here because Marcador() removes it only while sw is
                        // true. The null check covers toggling before any location arrived.
                        sw = false;
                        // el circulo aun no existe si no se ha recibido ubicacion
                        if (circle2 != null) {
                            circle2.remove();
                        }
                        ubicar();
                    }
                }
            });
            // Shown last, so any exception earlier in the try block skips the loading dialog and
            // shows the server-error toast instead.
            carga();
        } catch (Exception e) {
            Toast men = Toast.makeText(getApplicationContext(), "Error en el servidor, espera un poco.", Toast.LENGTH_LONG);
            men.setGravity(Gravity.CENTER, 0, 0);
            men.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the drawer instead of finishing the activity; leaving goes through the
        // drawer's buttons.
        drawerLayout.openDrawer(Gravity.LEFT, true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // GPS and polling stop when the activity is destroyed.
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(loclistener);
        // ubicar() registered loclistener, which refers to this activity. Removing it and
        // cancelling the timer stops GPS and polling callbacks after destruction.
        t.cancel();
        super.onDestroy();
    }

    //valores de apertura del mapa
    @Override
    public void onMapReady(GoogleMap map) {
        mapa = map;
        // Enabling the seek bar only now guarantees that mapa is set whenever its listener runs.
        sb.setEnabled(true);
        mapa.clear();
        zom = sb.getProgress() + 9;
        // The camera sits at 0,0 until ubicar() supplies a fix. This first marker is not kept in
        // marcadorr, so only mapa.clear() in peatones() removes it.
        posicion = new LatLng(0, 0);
        mapa.addMarker(new MarkerOptions().position(posicion).title("Raitero: " + mat + ",en camino").icon(BitmapDescriptorFactory.fromResource(R.drawable.mochila)));
        mapa.moveCamera(CameraUpdateFactory.newLatLng(posicion));
        // The second move applies the seek bar zoom; for example, progress 0 gives zoom 9.
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion, zom));

        ubicar();
    }

    //filtrar icono y colores
    public void filtro() {
        // Chooses branding and campus by dominio: exact match for the first two domains, substring
        // match for uacj.mx, otherwise a default. Each branch sets fondo, the label, colors, mano
        // and icoescuela, plus pos_escuela and b where a campus applies.
        if (dominio.equals("@utcj.edu.mx")) {
            fondo = R.drawable.circularutcj;
            bakk.setBackgroundResource(fondo);
            n_control.setText("Raitero UTCJ: " + mat);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_utcj);
            color = 0x5581C784;
            color2 = 0x55A5D6A7;
            mano = R.drawable.mano_utcj;
            icoescuela = R.drawable.marker_utcj;

            //campus
            pos_escuela = new LatLng(31.599062, -106.4088964); //default utcj
            b.setLatitude(31.599062);
            b.setLongitude(-106.4088964);
            color = 0x5581C784;

            // The campus is already set above for this domain, so this switch changes nothing for
            // "N/A" or any other value.
            switch (subdominio) {
                //UTCJ
                case "N/A":
                    break;

            }
        } else if (dominio.equals("@itcj.edu.mx")) {
            fondo = R.drawable.circular_fondo_tec;
            bakk.setBackgroundResource(fondo);
            n_control.setText("Raitero ITCJ: " + mat);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_itcj);
            color = 0x55E53935;
            color2 = 0x55F44336;
            mano = R.drawable.mano_itcj;
            icoescuela = R.drawable.marker_itcj;
            color = 0x55E53935;
            //campus
            switch (subdominio) {
                //CAMPUS 1
                case "Campus 1":
                    pos_escuela = new LatLng(31.7194881, -106.4233612);
                    b.setLatitude(31.7194881);
                    b.setLongitude(-106.4233612);
                    break;
                case "Campus 2":
                    pos_escuela = new LatLng(31.5035515, -106.4253728);
                    b.setLatitude(31.5035515);
                    b.setLongitude(-106.4253728);
                    break;

            }
        } else if (dominio.contains("uacj.mx")) {
            fondo = R.drawable.circular_fondo_uacj;
            bakk.setBackgroundResource(fondo);
            n_control.setText("Raitero UACJ: " + mat);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_uacj);
            color = 0x55FFEB3B;
            color2 = 0x557986CB;
            mano = R.drawable.mano_uacj;
            icoescuela = R.drawable.marker_uacj;
            color = 0x55FFEB3B;
            //Campus
            switch (subdominio) {
                //UACJ
                case "ICSA":
                    pos_escuela = new LatLng(31.7569024, -106.4502170);
                    b.setLatitude(31.7569024);
                    b.setLongitude(-106.450217);
                    break;
                case "IADA":
                    pos_escuela = new LatLng(31.7423013, -106.4352814);
                    b.setLatitude(31.7423013);
                    b.setLongitude(-106.4352814);
                    break;
                case "IIT":
                    pos_escuela = new LatLng(31.7423013, -106.4352814);
                    b.setLatitude(31.7423013);
                    b.setLongitude(-106.4352814);
                    Toast.makeText(getApplicationContext(), subdominio, Toast.LENGTH_SHORT).show();
                    break;
                case "ICB":
                    pos_escuela = new LatLng(31.7455633, -106.4445161);
                    b.setLatitude(31.7455633);
                    b.setLongitude(-106.4445161);
                    break;
                case "CU":
                    pos_escuela = new LatLng(31.4924296, -106.4169878);
                    b.setLatitude(31.4924296);
                    b.setLongitude(-106.4169878);
                    break;
            }


        } else {
            fondo = R.drawable.circular_fondo_morado;
            bakk.setBackgroundResource(fondo);
            n_control.setText("Raitero ???? : " + mat);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_gral);
            color = 0x55CE93D8;
            color2 = 0x55E1BEE7;
            mano = R.drawable.mano_gral;
            icoescuela = R.drawable.marker_uach;
            //CAMPUS DEFAULT
            pos_escuela = new LatLng(31.7409932, -106.4469060);
            b.setLatitude(31.7409932);
            b.setLongitude(-106.4469060);
            color = 0x55E1BEE7;


        }
        // Makes the home icon clickable; onOptionsItemSelected turns a click on it into opening
        // the drawer.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    //Permitir reconocer el menu hamburguesa o flecha atras
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home/up icon opens the drawer. Any other item goes to the default handling, and its
        // result is returned.
        boolean resultado = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.LEFT, true);
                break;
            default:
                resultado = super.onOptionsItemSelected(menuItem);
                break;
        }
        return resultado;
    }

    //posicion actual
    private void ubicar() {
        Location location;
        // Continues only if fine or coarse permission is granted. Without either, the method
        // toasts and dismisses the loading dialog so the screen is not blocked.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Toast.makeText(this, "Hablita la opción de ubicación desde ajustes", Toast.LENGTH_LONG).show();
            // sin permiso no llega la ubicación que cierra la carga
            if (dialog != null) {
                dialog.dismiss();
            }
        } else {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // This can be null before any GPS fix. actualizar_mapa() ignores null, so the map
            // waits for loclistener.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A minTime and minDistance of 0 request every fix. Registering the same loclistener
            // again replaces its earlier request, so repeated ubicar() calls do not stack
            // listeners.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, loclistener);

            actualizar_mapa(location);

        }
    }

    //actualizar mapa con ubicacion
    public void actualizar_mapa(Location loc) {
        // A null location leaves both a and the map unchanged.
        if (loc != null) {
            lat = loc.getLatitude();
            lon = loc.getLongitude();
            //ASIGNAR UBICACION ACTUAL PARA CALCULAR DISTANCIAS
            a.setLatitude(lat);
            a.setLongitude(lon);
            Marcador(lat, lon);
        }
    }




    //PONER MARCADOR ESTUDIANTE Y ESCUELA
    public void Marcador(Double lati, Double longi) {
        posicion = new LatLng(lati, longi);
        // A non-null marcadorr means a previous draw exists. Its user marker, campus circle and
        // campus marker are removed so each call leaves exactly one of each.
        if (marcadorr != null) {
            marcadorr.remove();
            circulo_escuela.remove();
            mark_escuela.remove();
        }
        if (sw) {
            // The previous circle2 is removed only here, while sw is true; when sw went false, the
            // switch listener already removed it.
            if (marcadorr != null) {
                circle2.remove();
            }

            // peatones() clears the whole map, so it must run before this call adds its circle and
            // markers, or they would be wiped.
            if (ver) {
                try {
                    peatones();
                } catch (Exception xx) {//una respuesta mala del servidor no cierra la app
                    Toast.makeText(getApplicationContext(), "Error en el servidor, espera un poco.", Toast.LENGTH_SHORT).show();
                }
            }
            // The 100 m radius matches the threshold peatones() uses to count nearby records.
            CircleOptions circleOptions = new CircleOptions()
                    .center(posicion)
                    .radius(100)
                    .fillColor(color)
                    .strokeWidth(1);
            circle2 = mapa.addCircle(circleOptions);

        }
        // Adds 13 here versus 9 before the first fix; for example, progress 2 gives zoom 15.
        zom = sb.getProgress() + 13;
        marcadorr = mapa.addMarker(new MarkerOptions().position(posicion).title("Raitero,en camino").icon(BitmapDescriptorFactory.fromResource(R.drawable.mochila)));
        mark_escuela = mapa.addMarker(new MarkerOptions().position(pos_escuela).title("escuela").icon(BitmapDescriptorFactory.fromResource(icoescuela)));


        // The campus circle has a 400 m radius and uses the same fill as the range circle, with a
        // thicker stroke.
        CircleOptions op_Escuela = new CircleOptions()
                .center(pos_escuela)
                .radius(400)
                .fillColor(color)
                .strokeWidth(2);

        circulo_escuela = mapa.addCircle(op_Escuela);

        // The camera follows the user only while the camara switch is on.
        if (camara.isChecked()) {
            mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion, zom));
        }

    }

    //UBICACION
    LocationListener loclistener = new LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
            actualizar_mapa(loc);
            // carga() creates dialog in onCreate, before onMapReady can register this listener
            // through ubicar(). Dismissing an already dismissed dialog has no effect.
            dialog.dismiss();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            Toast men = Toast.makeText(getApplicationContext(), "Gps activado.", Toast.LENGTH_SHORT);
            men.setGravity(Gravity.CENTER, 0, 0);
            men.show();
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Opens a reminder to turn GPS back on; its Ok button only closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(Main2Activity.this);
            builder.setMessage("Activa tu GPS!")
                    .setTitle("Aviso.")
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
            builder.create().show();

        }
    };

    //BORRAR SI SE CIERRA SESION
    private void borrar() {
        editor.clear();
        // commit writes synchronously, so the preferences are empty before the login screen
        // starts.
        editor.commit();
    }

    //PINTAR en mapa a los peatones
    public void ver(View view) {
        // Acts only while ver is false; once a start succeeds, further presses do nothing.
        if (ver == false) {
            try {
                Toast men = Toast.makeText(getApplicationContext(), "Buscando peatones.", Toast.LENGTH_SHORT);
                men.setGravity(Gravity.CENTER, 0, 0);
                men.show();
                // The timer starts before the first fetch. If peatones() throws, the timer keeps
                // running and ver stays false, and a later press replaces the timer.
                startTimer();
                peatones();
                ubicar();

                // Set last, so the ubicar() call above draws without running peatones() a second
                // time.
                ver = true;
            } catch (Exception xx) {
                // The toast shows the exception's own text.
                Toast men = Toast.makeText(getApplicationContext(),  xx.toString(), Toast.LENGTH_SHORT);
                men.setGravity(Gravity.CENTER, 0, 0);
                men.show();

                ver = false;
            }
        }
    }

    public void peatones() {
        // Removes every marker and circle, including those from Marcador() and onMapReady.
        mapa.clear();
        // The reply must start with an integer count. A malformed reply makes valueOf throw, and
        // both callers, ver() and Marcador(), catch it.
        String x = handler.post2(inff.url + "/bus_ubi.php", mat, dominio, subdominio);

        ubi = x.split(",");


        // Example: the reply "1,q,31.7,-106.4,N1,activo,M2" gives num 1. With cont 1, latb comes
        // from index 2, lonb 3, nom 4, estado 5 and raitero 6, and the field at index 1 is not
        // read.
        num = Integer.valueOf(ubi[0]);

        // Both are reset so that each refresh counts and parses from the start.
        cant_ran = 0;
        cont = 1;


        if (num > 0) {
            for (int i = 1; i <= num; i++) {


                latb = Double.valueOf(ubi[cont + 1]);
                lonb = Double.valueOf(ubi[cont + 2]);
                nom = ubi[cont + 3];
                estado = ubi[cont + 4];
                raitero = ubi[cont + 5];


                posicion2 = new LatLng(latb, lonb);

                // Only "activo" records get a mano marker, move b and count toward cant_ran.
                if (estado.equals("activo")) {
                    //ASIGNAR VALORES PARA CALCULAR DISTANCIA
                    b.setLatitude(latb);
                    b.setLongitude(lonb);


                    marcador = mapa.addMarker(new MarkerOptions().position(posicion2).title(nom).snippet(estado).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(mano)));
                    marcador.showInfoWindow();

                    //CALCULAR SI EL PEATON ESTA CERCA

                    if (a.distanceTo(b) <= 100) {
                        cant_ran++;

                    }

                }
                // Records in "espera" whose raitero field equals this user's mat get their own
                // icon and the snippet "Te espera", which the click listener recognises.
                if (estado.equals("espera") && raitero.equals(mat)) {
                    mapa.addMarker(new MarkerOptions().position(posicion2).title(nom).snippet("Te " + estado).icon(BitmapDescriptorFactory.fromResource(R.drawable.espera_mio))).showInfoWindow();
                }


                //ACCION AL CLICKEAR PEATON
                mapa.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        es = marker.getTitle().split(",");
                        String n = marker.getTitle();
                        String est = marker.getSnippet();
                        // los marcadores propios y de la escuela no tienen snippet
                        if ("activo".equals(est)) {
                            // The tapped marker's title is sent to dar_rait.php along with this
                            // user's mat and dominio.
                            handler.dar_rait(inff.url + "/dar_rait.php", n, mat, dominio);
                            Toast.makeText(getApplicationContext(), "Ahora vas por " + n, Toast.LENGTH_SHORT).show();
                        }

                        if ("Te espera".equals(est)) {
                            // The tapped title plus dominio addresses a message sent to
                            // crear_noti.php.
                            handler.dar_rait(inff.url + "/crear_noti.php", n + dominio, mat + " ha llegado por ti?", "");
                            Toast.makeText(getApplicationContext(), "Llegaste por " + n, Toast.LENGTH_SHORT).show();
                        }

                        // Returning false keeps the map's default tap behavior of centring on the
                        // marker and showing its info window.
                        return false;
                    }


                });
                cont = cont + 6;
            }
        }
    }



    //CONSULTAR Y MOSTRAR NOTIFICACIONES
    public void notificar() {
        // Called on the UI thread every 7 s by the timer. An empty reply means there is nothing to
        // show.
        String dato = handler.consulta_noti(inff.url + "/notificar.php", mat + dominio);
        if (!dato.equals("")) {
            int icono = R.drawable.icono;
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setContentTitle("RAIT")
                    .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.icono)).getBitmap())
                    .setSmallIcon(icono)
                    .setTicker("RAIT!!!!!!")
                    .setContentText(dato)
                    .setAutoCancel(false);
            mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

            NotificationManager mNotificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // Android 8.0 and later require a channel. Creating one with an existing id does not
            // duplicate it, so repeating this on each poll keeps a single channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", importance);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.CYAN);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                assert mNotificationManager != null;
                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                mNotificationManager.createNotificationChannel(notificationChannel);

                assert mNotificationManager != null;
                // Id 0 here and 1 below: each new message replaces the earlier notification with
                // the same id rather than stacking.
                mNotificationManager.notify(0, mBuilder.build());
            } else {

                // Before channels existed, sound, lights and vibration were set on the
                // notification itself.
                Uri sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder mensaje = new NotificationCompat.Builder(this);
                mensaje.setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.icono)).getBitmap())
                        .setSmallIcon(icono)
                        .setContentTitle("RAIT")
                        .setTicker("RAIT!!!!!!")
                        .setContentText(dato)
                        .setSound(sonido)
                        .setLights(Color.CYAN, 1, 0)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{100, 250, 100, 500});
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(1, mensaje.build());
            }

        }
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker tap behavior.
        return false;
    }



    public void startTimer() {
        // the previous Timer (from onCreate or a failed ver()) stops before it is replaced
        t.cancel();
        //set a new Timer
        t = new Timer();

        // A delay of 0 runs the first poll at once, then every 7000 ms. Fixed-rate scheduling
        // tries to catch up after a delayed run.
        t.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {

                // TimerTask runs on the timer's own thread; runOnUiThread moves the toast and
                // notificar() to the main thread, where UI calls are allowed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The toast requires the range switch on, the device online, and a
                        // non-zero count from the last peatones().
                        if (sw && internet) {
                            if (cant_ran != 0) {
                                Toast.makeText(getApplicationContext(), "Hay " + cant_ran + " peatones cerca de ti.", Toast.LENGTH_SHORT).show();
                            }
                        }

                        notificar();


                    }
                });
            }
        }, 0, 7000);//7 segundos


    }


    private BroadcastReceiver networkStateReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conectividad = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active; onNetworkChange treats
            // that as offline.
            NetworkInfo info = conectividad.getActiveNetworkInfo();
            onNetworkChange(info);
        }
    };

    @Override
    public void onResume(){
        super.onResume();
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering also delivers the current
        // state at once, and internet is set again on every resume.
        registerReceiver(networkStateReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    @Override
    public void onPause(){
        // This call pairs with the registration in onResume. While paused, internet keeps its last
        // value.
        unregisterReceiver(networkStateReceiver);
        super.onPause();
    }



    private void onNetworkChange(NetworkInfo networkInfo){
        // With no connection at all there is no active network info: that is offline too.
        if(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED){
            Snackbar snackbar = Snackbar.make(findViewById(R.id.drawer_layout), "Conectado", Snackbar.LENGTH_SHORT);

            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(getResources().getColor(R.color.barras));
            snackbar.show();
            // Restores the domain background from filtro() after the offline one.
            bakk.setBackgroundResource(fondo);
            btn_ver.setVisibility(View.VISIBLE);
            internet = true;
        }else{
            Snackbar snackbar = Snackbar.make(findViewById(R.id.drawer_layout), "Sin conexión a internet", Snackbar.LENGTH_SHORT);

            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(getResources().getColor(R.color.barras));
            snackbar.show();
            bakk.setBackgroundResource(R.drawable.circular_negro);
            // INVISIBLE hides the button but keeps its space in the layout.
            btn_ver.setVisibility(View.INVISIBLE);
            internet = false;


        }
    }


    private void carga(){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(Main2Activity.this);
        // A null root inflates the layout standalone; the builder's dialog provides its container.
        View mView = getLayoutInflater().inflate(R.layout.dialogo_cargando, null);

        mBuilder.setView(mView);
        // The user cannot dismiss this dialog; it stays until loclistener receives a location, or
        // ubicar() finds no location permission.
        mBuilder.setCancelable(false);

        dialog = mBuilder.create();
        dialog.show();
    }


    //INSTRUCCIONES
    public void tuto(View view) {
        // Opens the instructions screen without ending this activity or its timer.
        Intent i = new Intent(getApplicationContext(), tutoria_raitero.class);
        startActivity(i);

    }

    //TUTORIAL
    public void inst() {

        // singleShot(1) makes ShowcaseView remember id 1 as shown, so this hint appears only once.
        Target vt = new ViewTarget(R.id.btninfo, this);
        new ShowcaseView.Builder(this).setStyle(R.style.tut)
                .setTarget(vt)
                .setContentTitle("AYUDA")
                .setContentText("Para ver instrucciones presiona aquí")
                .singleShot(1)
                .build();

    }

}
