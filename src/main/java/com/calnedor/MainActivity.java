package com.calnedor;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Time;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {


    Manejador_bd handler = new Manejador_bd();//instanciando handler para post y get
    private GoogleMap mapa;//variable mapa
    private String dominio, subdominio, type, mat, raitero;//variables de aplicacion
    private Marker marcador, mark_escuela; //auxiliar par el marcador
    public Circle circulo_escuela;// auxiliar para el circulo
    public ToggleButton toggle; //switch
    private boolean area_de_puntos = false;// bool para area de puntos
    public SeekBar sb;//barra de zoom
    public SharedPreferences sharedPreferences;//auxiliar para guardar datos
    public SharedPreferences.Editor editor;//auxiliar para modificar datos de almacenamiento interno
    public int boton = 0;

    public int icoescuela, color, mano, fondo;//auxiliares para filtro
    public ImageView bakk; // fondo en backGround
    private TextView n_control; //titulo boton
    public double lat, lon; // latitud y longitud
    public LatLng pos_escuela, posicion; //posiciones en el mapa
    public int zom;//para almacenar nivel de zoom
    public DrawerLayout drawerLayout;// panel lateral
    public String[] datos; // datos del rait confirmado
    private String matr;//auxiliar para guardar numero de control
    LocationListener loclistener = new LocationListener() {//para determinar cambio de locacion
        @Override
        public void onLocationChanged(Location loc) {
            actualizar_mapa(loc);
            if (dialog != null) dialog.dismiss();//con el aviso de pendiente abierto aún no hay carga
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage("Activa tu GPS!")
                    .setTitle("Aviso.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.create().show();
        }
    };
    info inff = new info();//objeto tipo informacion
    public Time today = new Time(Time.getCurrentTimezone());//sacar fecha acrtual
    AlertDialog dialog; //dialogo para carga

    boolean finalizar = false, internet = true , pendiente = false; // varibles para indicar si finalizo RAIT
    // y si hay internet
    private Timer myTimer;//TIMER PARA BUSCAR RAITÓN EN LA CANCELA
    String dateText;//fecha actual

    //objetos de ubicacion
    public Location a = new Location("A");
    public Location b = new Location("B");



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide(); // ocultar barra fiorente
        //PARA PODER USAR EL HANDLER Y EL INTERNET
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        //capturando valores de Interfaz
        drawerLayout=findViewById(R.id.drawer_layout);
        sharedPreferences = getApplicationContext().getSharedPreferences("SamplePref", MODE_PRIVATE);

        //guardar datos en local updated.
        editor = sharedPreferences.edit();

        bakk = findViewById(R.id.imageView3);

        //obtener valores desde el intent
        dominio = getIntent().getExtras().getString("dominio");
        subdominio = getIntent().getExtras().getString("subdominio");
        type = getIntent().getExtras().getString("tipo");
        mat = getIntent().getExtras().getString("mat");

        toggle = findViewById(R.id.toggleButton);//Switch para activar raít
        n_control = findViewById(R.id.txtn_control);
        sb =  findViewById(R.id.sbzom);// obtenemos el zoom.
        sb.setEnabled(false); //inhabilitamos el seek bar zoom

        zom=sb.getProgress()+9;//obtenemos el nivel del zoom

        Button pts = findViewById(R.id.lblpts);//boton de TUS PUNTOS
        Button out = findViewById(R.id.lbllogout);//boton LOGOUT

        inst(); //mostmar instrucciones

        //boton de zona de puntos
        pts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent p = new Intent(getApplicationContext(), publicaciones.class);
                p.putExtra("dominio", dominio);
                p.putExtra("subdominio", subdominio);
                p.putExtra("tipo", type);
                p.putExtra("mat", mat);
                handler.dar_rait(inff.url + "/cancelar.php", mat, subdominio, dominio);//QUITAR EL RAIT SI ESTA PENDIENTE
                toggle.setBackgroundResource(R.drawable.boton3d_pedir);
                if (myTimer != null) myTimer.cancel();//sin carga no hay timer
                startActivity(p);
                drawerLayout.closeDrawers();
                android.os.Process.killProcess(android.os.Process.myPid());
                finish();
            }
        });

        //boton de cerrar sesion
        out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("Deseas cerrar tu sesión?")

                        .setTitle("Cerrar Sesión")
                        .setIcon(R.drawable.icono)

                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent ses = new Intent(getApplicationContext(), login.class);
                                handler.login(inff.url + "/logueo.php", mat+dominio, "0");

                                if (myTimer != null) myTimer.cancel();
                                handler.dar_rait(inff.url + "/cancelar.php", mat, subdominio, dominio);//QUITAR EL RAIT SI ESTA PENDIENTE
                                toggle.setBackgroundResource(R.drawable.boton3d_pedir);
                                startActivity(ses);
                                drawerLayout.closeDrawers();
                                borrar();
                                android.os.Process.killProcess(android.os.Process.myPid());
                                finish();
                            }
                        });

                builder.create().show();
            }
        });

        filtro();

        MapFragment mapFragment =
                (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        today.setToNow();
        int dia =today.monthDay;
        int mes =today.month;
        int ano =today.year;
        mes = mes + 1;
        dateText = dia + "/" + mes + "/" + ano; //fecha actual

        //---------TOGGLE DE RAIT -----------------------------------------------------
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    Toast.makeText(getApplicationContext(), "Has pedido tu RAIT!", Toast.LENGTH_SHORT).show();
                    handler.post3(inff.url + "/alta.php", lat, lon, mat, dominio, subdominio);//ENCARGADO DE DAR DE ALTA EL RAIT
                    toggle.setBackgroundResource(R.drawable.boton3d_cancela);
                }else {//SI NO ESTA PRENDIDO EL SWITCH SE CANCELA EL RAIT
                    handler.dar_rait(inff.url + "/cancelar.php", mat, subdominio, dominio);
                    toggle.setBackgroundResource(R.drawable.boton3d_pedir);
                }
            }
        });

        //---------CONTROL DE BARRA DE ZOOM -----------------------------------------------------
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                ubicar();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        datos_pendientes();
    }

    private void borrar(){//A QUI SE BORRA LOS DATOS GUARDADOS EN EL CACHE DE LA APLICACION
        editor.clear();
        editor.commit ();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean ret = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.LEFT, true);
                break;
            default:
                ret = super.onOptionsItemSelected(menuItem);
                break;
        }
        return ret;
    }
    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = manager.getActiveNetworkInfo();
            onNetworkChange(ni);
        }
    };

    private void onNetworkChange(NetworkInfo networkInfo) {
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {//sin red no hay networkInfo
            Snackbar snackbar = Snackbar.make(findViewById(R.id.drawer_layout), "Conectado", Snackbar.LENGTH_SHORT);
            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(getResources().getColor(R.color.barras));
            snackbar.show();
            bakk.setBackgroundResource(fondo);
            internet = true;
        }
        else{
            Snackbar snackbar = Snackbar.make(findViewById(R.id.drawer_layout), "Sin conexión a internet", Snackbar.LENGTH_SHORT);
            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(getResources().getColor(R.color.barras));
            snackbar.show();
            bakk.setBackgroundResource(R.drawable.circular_negro);
            internet = false;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause(){
        unregisterReceiver(networkStateReceiver);
        super.onPause();
    }
    @Override
    public void onBackPressed(){
        drawerLayout.openDrawer(Gravity.LEFT,true);
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    protected void onDestroy(){//AL CERRAR SE DEJA EL GPS Y LA BUSQUEDA DE NOTIFICACIONES
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(loclistener);
        if (myTimer != null) myTimer.cancel();
        super.onDestroy();
    }

    private void datos_pendientes(){
        String ubi = handler.post(inff.url+"/buscarme2.php",0,0,mat,dominio);
        String[] ubi2 = ubi.split(",");
        int num = Integer.valueOf(ubi2[0]);
        if(num > 0){
            pendiente = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage("Tienes un rait pendiente, se cancelará para que inicies uno nuevo!")

                    .setTitle("Pendiente")
                    .setIcon(R.drawable.icono)

                    .setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            borrar_pendiente();
                            carga();
                        }
                    });

            builder.create().show();
        }
        else {
            pendiente = false;
            carga();
        }
    }

    private void borrar_pendiente(){
        handler.dar_rait(inff.url + "/cancelar.php", mat, subdominio, dominio);
        handler.consulta_noti(inff.url + "/notificar.php", mat+dominio);
        pendiente = false;
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }

    public void filtro() {//**Filtro por visualizar de ciertas zonas por color**
        //UTCJ VALOR1
        if (dominio.equals("@utcj.edu.mx")) {     //escuela
            fondo = R.drawable.circularutcj;
            bakk.setBackgroundResource(fondo);
            n_control.setText("Peatón UTCJ: " + mat);//titulo boton
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_utcj);
            mano = R.drawable.mano_utcj;
            icoescuela = R.drawable.marker_utcj;
            pos_escuela = new LatLng(31.599062, -106.4088964);
            b.setLatitude(31.599062);
            b.setLongitude(-106.4088964);
            //transparencia de 0 a 255
            //AARRGGBB aa transparencia  RR Rojo GG verde  BB azul
            color = 0x5581C784;
            switch(subdominio) {//para area de puntos
                case "N/A"://area asignada para usar el punto
                    break;
            }
        }
        //ITCJ VALOR 2
        else if (dominio.equals("@itcj.edu.mx")) {//escuela
            fondo = R.drawable.circular_fondo_tec;
            bakk.setBackgroundResource(fondo);
            n_control.setText("Peatón ITCJ: " + mat);//titulo del boton
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_itcj);
            mano = R.drawable.mano_itcj;
            icoescuela = R.drawable.marker_itcj;
            color = 0x55E53935;
            switch(subdominio) {//para area de puntos
                case "Campus 1"://area asignada para usar el punto
                    pos_escuela = new LatLng(31.7194881,-106.4233612);
                    b.setLatitude(31.7194881);
                    b.setLongitude(-106.4233612);
                    break;
                case "Campus 2"://area asignada para usar el punto
                    pos_escuela = new LatLng(31.5035515, -106.4253728);
                    b.setLatitude(31.5035515);
                    b.setLongitude(-106.4253728);
                    break;
            }
        }
        //UACJ VALOR 3
        else if (dominio.contains("uacj.mx")) {//escuela
            fondo = R.drawable.circular_fondo_uacj;
            bakk.setBackgroundResource(fondo);
            n_control.setText("Peatón UACJ: " + mat);//titulo del boton
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_uacj);
            mano = R.drawable.mano_uacj;
            icoescuela = R.drawable.marker_uacj;
            color = 0x55FFEB3B;
            switch(subdominio) {//para area de puntos
                case "ICSA"://area asignada para usar el punto
                    pos_escuela = new LatLng(31.7569024, -106.450217);
                    b.setLatitude(31.7569024);
                    b.setLongitude(-106.450217);
                    break;
                case "IADA"://area asignada para usar el punto
                    pos_escuela = new LatLng(31.7423013, -106.4352814);
                    b.setLatitude(31.7423013);
                    b.setLongitude(-106.4352814);
                    break;
                case "IIT"://area asignada para usar el punto
                    pos_escuela = new LatLng(31.7423013, -106.4352814);//IADA
                    b.setLatitude(31.7423013);
                    b.setLongitude(-106.4352814);
                    Toast.makeText(getApplicationContext(), subdominio, Toast.LENGTH_SHORT).show();
                    break;
                case "ICB"://area asignada para usar el punto
                    pos_escuela = new LatLng(31.7455633, -106.4445161);
                    b.setLatitude(31.7455633);
                    b.setLongitude(-106.4445161);
                    break;
                case "CU"://area asignada para usar el punto
                    pos_escuela = new LatLng(31.4924296, -106.4169878);
                    b.setLatitude(31.4924296);
                    b.setLongitude(-106.4169878);
                    break;
            }

        }
        //UTPN VALOR 4
        else if (dominio.equals("@utpn.edu.mx")) {     //escuela
            fondo = R.drawable.circular_fondo_utpn;
            bakk.setBackgroundResource(fondo);
            n_control.setText("Peatón UTPN: " + mat);//titulo boton
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_utpn);
            mano = R.drawable.mano_utpn;
            icoescuela = R.drawable.marker_utpn;
            pos_escuela = new LatLng(31.599062, -106.4088964);
            b.setLatitude(31.599062);
            b.setLongitude(-106.4088964);
            //transparencia de 0 a 255
            //AARRGGBB aa transparencia  RR Rojo GG verde  BB azul
            color = 0x5581C784;
            switch(subdominio) {//para area de puntos
                case "N/A"://area asignada para usar el punto
                    break;
            }
        }
        //UACH VALOR 5
        else {            // ESTANDAR UACH
            fondo = R.drawable.circular_fondo_morado;
            bakk.setBackgroundResource(fondo);
            n_control.setText("Peatón ????: " + mat);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_uach);
            mano = R.drawable.mano_uach;
            icoescuela = R.drawable.marker_uach;
            pos_escuela = new LatLng(31.7409932, -106.446906);
            b.setLatitude(31.7409932);
            b.setLongitude(-106.446906);
            color = 0x55E1BEE7;
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onMapReady(GoogleMap map) {

        mapa = map;  //CALLBACK PARA INSERTAR EL MAPA EN NUESTRO CODIGO
        sb.setEnabled(true);  //HABILITAMOS EL ZOOM
        zom = sb.getProgress()+11;
        mapa.clear();//limpiamos el mapa
        posicion = new LatLng(0, 0);//DEFINIMOS UNA POSICION DEFAULT POR LA MIENTRAS
        mapa.addMarker(new MarkerOptions().position(posicion).title("Yo: " + mat).icon(BitmapDescriptorFactory.fromResource(R.drawable.mano_utcj)));
        //AGREGAMOS EN EL MAPA EL ICONO EN LA POSICION DEFAULT
        mapa.moveCamera(CameraUpdateFactory.newLatLng(posicion)); //MOVEMOS LA CAMARA DEL MAPA A LA POSICION
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion, zom));//ACTUALIZA LA LA POSICION DE LA CAMARA CON  ZOOM
        if(a.distanceTo(b) <= 1200){
            toggle.setEnabled(false);
        }
        else{toggle.setEnabled(true);}
        ubicar();
    }

    private void ubicar() {//UBICAR LA POSICION EN EL MAPA
        if (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            Toast.makeText(this, "Hablita la opción de ubicación desde ajustes", Toast.LENGTH_LONG).show();
            if (dialog != null) dialog.dismiss();//SIN PERMISO NO LLEGA UBICACION QUE CIERRE LA CARGA
        } else {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, loclistener);
            actualizar_mapa(location);
        }
    }
    public void actualizar_mapa(Location loc) {//cada que hay una actualizacion de la ubicaciion
        if (loc != null) {
            lat = loc.getLatitude();
            lon = loc.getLongitude();
            a.setLatitude(lat);
            a.setLongitude(lon);
            Marcador(lat, lon);
        }
    }
    public void Marcador(Double lati, Double longi) {//funcion para dar marcador
        posicion = new LatLng(lati, longi);
        if (marcador != null) {
            marcador.remove();
            circulo_escuela.remove();
            mark_escuela.remove();
        }
        marcador = mapa.addMarker(new MarkerOptions().position(posicion).title("Yo").snippet(mat).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(mano)));
        marcador.showInfoWindow();
        mark_escuela = mapa.addMarker(new MarkerOptions().position(pos_escuela).title("escuela").icon(BitmapDescriptorFactory.fromResource(icoescuela)));
        CircleOptions op_Escuela = new CircleOptions().center(pos_escuela).radius(1000).fillColor(color).strokeWidth(2);
        circulo_escuela = mapa.addCircle(op_Escuela);
        zom = sb.getProgress()+13;
        mapa.moveCamera(CameraUpdateFactory.newLatLng(posicion));
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion, zom));

        if(a.distanceTo(b) <= 1000){
            toggle.setVisibility(View.INVISIBLE);
        }
        else{toggle.setVisibility(View.VISIBLE);}

        if(finalizar){//SI SE HA FINALIZADO EL RAIT SE DA UNA NOTIFICACION DE QUE SE HAN LLEVAOD A CABO LOS PUNTOS
            finalizar = false;
            AlertDialog.Builder builder3 = new AlertDialog.Builder(MainActivity.this);
            builder3.setMessage("Puntos Generados!!")
                    .setTitle("Confirmación")
                    .setIcon(R.drawable.icono)
                    .setPositiveButton("OK!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            puntos();//DANDO LOS PUNTOS
                            dialog.cancel();
                        }
                    });
            builder3.create().show();
        }

    }

    private Runnable Timer_Tick;//metodo que se hara cada 7 segundos que buscara la nitificacion del raitero
    {
        Timer_Tick = new Runnable() {
            public void run() {
                notif();//DETECTA SI HAY UNA NOTIFICACION DEL RAITERO
            }
        };
    }


    private void notif() {//SE BUSCA SI EL RAITERO YA SE METIO AL RAIT O YA INICIO SESION
        String txt = handler.post(inff.url+"/buscarme.php",0,0,mat,dominio);
        if(!txt.equals("0")){
            datos = txt.split(",");
            matr = datos[1];
            info.mat=matr;
            info.yo=mat;
            info.dom=dominio;

        }
        //CASO CONTRARIO NO HAY INFORMACION: txt is equal to 0
        String notificar=handler.consulta_noti(inff.url + "/notificar.php", mat+dominio);//consulta f(x) de notificar
        if(!notificar.equals("")){
            if(datos != null && notificar.equals(datos[1] + " ha llegado por ti?")){//datos: solo si un raitero tomo el rait
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(datos[1] + " ha llegado por ti?")
                        .setTitle("Confirmación")
                        .setIcon(R.drawable.icono)
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {//CONFIRMA EL DAR LOS PUNTOS
                                raitero = datos[1];
                                dialog.cancel();
                                genera();//genera la orden de recibir los puntos
                            }
                        });
                builder.create().show();
            }
            else{//EL RAITERO TE CONFIRMA QUE ESTA EN TU BUSQUEDA
                AlertDialog.Builder builder3 = new AlertDialog.Builder(MainActivity.this);
                builder3.setMessage(notificar)
                        .setTitle("Confirmación")
                        .setIcon(R.drawable.icono)
                        .setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Toast men = Toast.makeText(getApplicationContext(),"Se envió una notificación a tu Raitero", Toast.LENGTH_LONG);
                                men.setGravity(Gravity.CENTER, 0, 0);
                                men.show();
                                handler.dar_rait(inff.url + "/crear_noti.php", matr + dominio, mat + " Ha confirmado", "");//para crear la notificacion
                            }
                        });
                builder3.create().show();
            }
        }
    }
    private void genera(){
        AlertDialog.Builder builder2 = new AlertDialog.Builder(MainActivity.this);
        builder2.setMessage("Espera a estar en tu escuela para generar puntos, NO cierres RAIT ni salgas de esta pantalla")
                .setTitle("Aviso")
                .setIcon(R.drawable.icono)
                .setPositiveButton("De acuerdo!",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SimpleDateFormat ho = new SimpleDateFormat("h:mm a");
                                String hr = ho.format(new Date());
                                handler.historial(inff.url + "/historial.php", mat, raitero, dateText, hr, lat, lon, dominio, subdominio);
                                handler.dar_rait(inff.url + "/cancelar.php", mat, subdominio, dominio);//QUITAR EL RAIT SI ESTA PENDIENTE
                                toggle.setChecked(false);//bloquear la posibilidad de nuevo tolgle
                                toggle.setBackgroundResource(R.drawable.boton3d_pedir);
                                finalizar = true;
                            }
                        });

        builder2.create().show();
    }
    private void puntos (){//ACTUALIZACION DEL NUMERO DE PUNTOS EN LA BASE DE DATOS
        handler.postpuntos(inff.url + "/generar_punto.php", mat, dominio, subdominio);//DA LOS PUNTOS A MI
        handler.postpuntos(inff.url + "/generar_punto.php", raitero, dominio, subdominio);//DA LOS PUNTOS A MI RAITERO
        raitero=null;
    }

    public void tuto(View view){
        Intent i = new Intent(getApplicationContext(), tutorial_peaton.class);
        startActivity(i);
    }

    public  void inst(){//muestra las instrucciones de la seccion
        Target vt = new ViewTarget(R.id.btninfo, this);
        new ShowcaseView.Builder(this)
                .setStyle(R.style.tut)
                .setTarget(vt)
                .setContentTitle("AYUDA")
                .setContentText("Para ver instrucciones presiona aquí")
                .singleShot(1)
                .build();
    }

    private void carga(){//thread de carga

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainActivity.this);
        final View mView = getLayoutInflater().inflate(R.layout.dialogo_cargando, null);
        mBuilder.setView(mView);
        mBuilder.setCancelable(false);
        dialog = mBuilder.create();
        dialog.show();

        if(internet && !pendiente) {
            myTimer = new Timer();
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TimerMethod();
                }
            }, 0, 7000);//CADA CUANTO QUIERE QUE SE BUSQUEN NOTIFICACIONES
        }
    }

    private void TimerMethod(){
        this.runOnUiThread(Timer_Tick);
    }



}
