/*
 * Runs the driver's return-trip screen. It picks a reference point from the dominio and subdominio
 * extras, then draws the user's GPS position, that point with a 270 m circle, and places fetched
 * once from a server endpoint. The user can pick exactly three places as destinations by tapping
 * their markers. Each location fix flows from loclistener or ubicar through actualizar_mapa into
 * Marcador, which redraws every marker and decides whether the toggle may be used. Turning the
 * toggle on opens a dialog that publishes the route and starts a Timer refreshing the pedestrian
 * list every 2.5 s; turning it off deletes the route and resets the shared lists and flags, which
 * the map, both adapters and the server calls all read.
 */
package com.calnedor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own map-ready callback and marker click listener; getMapAsync(this) in onCreate
 * leads to onMapReady.
 */
public class raitero_back extends AppCompatActivity implements GoogleMap.OnMarkerClickListener,OnMapReadyCallback{

    /**
     * repe, repe2 and repe3 guard lugares so the places are downloaded and parsed only on its
     * first call; en_camino is set by nos_vamos, and puede by Marcador while the user is inside
     * the 270 m circle.
     */
    boolean repe=false,repe2=false,repe3=false,en_camino=false,puede=false;

    private Marker marcador,mark_lugares,mark_escuela;
    private GoogleMap mapa;
    public SeekBar sb;
    /**
     * Holds one entry per place in the form name!lat,lon!type, built by lugares and split again by
     * marcadores_lugares, info_de_peatones and estoy; it starts empty, so those loops do nothing
     * before the first fetch.
     */
    public String[] todos_lugares=new String[0];
    public Time today = new Time(Time.getCurrentTimezone());
    /**
     * fec is the d/m/year date built in onCreate; nom and tipo_lugar are scratch values written
     * per place by marcadores_lugares and read by dibujar.
     */
    public String fec,nom,dominio,mat,tipo,subdominio,tipo_lugar;
    /**
     * Created only by startTimer, so it stays null until a route is published; the toggle's cancel
     * branch and onDestroy both check for null before cancel.
     */
    public Timer t;
    public ConstraintLayout bakk;
    public Button vamonos;
    public RecyclerView recycler,p_recycler;
    public RecyclerView.Adapter adapter, p_adapter;
    public ScrollView s_peatones;
    public TextView mens,des;
    public HorizontalScrollView hsv;
    public Circle circulo_escuela,circulo_lugares;
    /**
     * color is an ARGB fill for the circles, mano and icoescuela are drawable ids chosen by
     * filtro, and zom is the map zoom derived from the seek bar.
     */
    public int color,mano,zom,icoescuela;
    public DrawerLayout drawerLayout;
    public RecyclerView.LayoutManager lManager;
    public RecyclerView.LayoutManager p_lManager;
    public MapFragment mapFragment;
    /**
     * lat and lon are the last fix copied in actualizar_mapa and sent with the route; latb and
     * lonb are scratch coordinates of the place being drawn.
     */
    public double lat,lon,latb,lonb;
    public String titulo;
    /**
     * posicion is the user's position, posicion2 the place currently being drawn, and pos_escuela
     * the point set by filtro.
     */
    public LatLng posicion,posicion2,pos_escuela; // Mis Coordenadas
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public ToggleButton toggle;
    /**
     * a tracks the user, b is reused by estoy for each place, and esc holds the same point as
     * pos_escuela so distanceTo can measure metres to it.
     */
    public Location a=new Location("A");
    public Location b=new Location("B"),esc=new Location("ESC");
    public Manejador_bd handler=new Manejador_bd();
    public info inff=new info();
    /**
     * items holds up to three datos picked as destinations and is shared with LugarAdapter;
     * lis_peatones holds p_datos rows rebuilt by info_de_peatones.
     */
    public List items = new ArrayList();
    public List lis_peatones = new ArrayList();
    /**
     * Mirrors the names in items by index so marker titles can be compared against chosen places;
     * slots are filled when LugarAdapter binds rows and reset to null or "" when places are
     * cleared.
     */
    public String[] lista_de_lugares=new String[3];

    /**
     * Receives GPS updates once ubicar registers it and feeds each fix to actualizar_mapa;
     * onDestroy unregisters it.
     */
    LocationListener loclistener=new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            actualizar_mapa(location);
        } // Cuando cambia la ubicación

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        } // Cambio en el estado

        @Override
        public void onProviderEnabled(String provider) {
        }   // Activa

        // Shows an alert asking for GPS when the provider is switched off; the Ok button only
        // closes the dialog.
        @Override
        public void onProviderDisabled(String provider) {
            // Desactivada
            AlertDialog.Builder dialog = new AlertDialog.Builder(raitero_back.this);
            dialog.setMessage("Activa tu GPS!").setTitle("Aviso.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog titulo = dialog.create();
            titulo.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_raitero_back);
        // The same "SamplePref" file is wiped by borrar when the session is closed.
        sharedPreferences=getApplicationContext().getSharedPreferences("SamplePref",MODE_PRIVATE);
        editor=sharedPreferences.edit();

        drawerLayout= findViewById(R.id.drawer_layout);
        sb=findViewById(R.id.sbzom);
        sb.setEnabled(false);
        bakk=findViewById(R.id.layback);
        vamonos=findViewById(R.id.btnvamonos);
        // The pedestrian panel is made visible when the toggle turns on and invisible when the
        // route is cancelled.
        s_peatones=findViewById(R.id.scrollpeatones);
        mens=findViewById(R.id.txtdestino);

        // Reads the extras without a null check, so the launching Intent must carry dominio, mat,
        // subdominio and tipo; filtro relies on dominio and subdominio being set here.
        dominio=getIntent().getExtras().getString("dominio");
        mat=getIntent().getExtras().getString("mat");
        subdominio=getIntent().getExtras().getString("subdominio");
        tipo=getIntent().getExtras().getString("tipo");
        toggle=findViewById(R.id.toggleButton);
        hsv=findViewById(R.id.Hsv);
        des=findViewById(R.id.txtdestino);

        // Time.month counts from 0, so one is added before building fec; for example monthDay 5
        // and month 0 give "5/1/" followed by the year.
        today.setToNow();
        int dia=today.monthDay;
        int mes=today.month;int a=today.year;
        mes+=1;
        fec=dia+"/"+mes+"/"+a;
        // Provisional zoom; onMapReady and Marcador recompute it from the same progress.
        zom=sb.getProgress() + 12;
        titulo="Raitero ";

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady arrives later; until then mapa is null, which is why the seek bar stays
        // disabled.
        mapFragment.getMapAsync(this); //Llamado de metodo heredado

        // filtro must run before any Marcador call, because Marcador draws pos_escuela and
        // measures distance to esc.
        filtro();

        // Binds the recycler to the still empty destinations list before any place is picked.
        ini();

        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // ubicar redraws through Marcador, which sets zom to progress + 12, so a progress
                // of 5 moves the camera to zoom 17; without a fix zom keeps its previous value.
                ubicar();
                mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion,zom));  //Para que se mueva la camara a mi ubicacion
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Publishing needs exactly three destinations, and onMarkerClick caps items at
                // three.
                if(isChecked){
                    if(items.size()<3){
                        Toast.makeText(getApplicationContext(),"Debes seleccionar 3 puntos de destino.",Toast.LENGTH_SHORT).show();
                        // setChecked(false) fires this listener again with isChecked false, so the
                        // else branch below also runs.
                        toggle.setChecked(false);
                    }else{
                        // mensaje asks for a description and does the publishing; meanwhile the
                        // cancel look and the pedestrian panel are shown.
                        mensaje();
                        toggle.setBackgroundResource(R.drawable.boton3d_cancela);
                        s_peatones.setVisibility(View.VISIBLE);
                    }
                }else{
                    Toast.makeText(getApplicationContext(),"Cancelaste tu Camino!",Toast.LENGTH_SHORT).show();
                    // Clears the picked places and nulls their names so dibujar and onMarkerClick
                    // stop matching them.
                    items.clear();
                    lis_peatones.clear();
                    lista_de_lugares[0]=null;
                    lista_de_lugares[1]=null;
                    lista_de_lugares[2]=null;
                    en_camino=false;
                    puede=false;

                    // Rebuilds both adapters on the now empty lists, then redraws the map so
                    // chosen markers get their normal icons back.
                    ini();
                    ini_peatones();
                    mi_pos2();

                    s_peatones.setVisibility(View.INVISIBLE);
                    vamonos.setEnabled(true);
                    vamonos.setVisibility(View.INVISIBLE);

                    // El timer solo existe si ya se publicó el camino
                    if(t!=null){
                        t.cancel();
                    }

                    mens.setText("Elige 3 puntos de destino");

                    // Removes this driver's published return route and marks matching ubicacion
                    // rows cancelled, both keyed by matricula, dominio and subdominio.
                    handler.query(inff.url+"/raitero_alta_regreso.php","DELETE FROM raiteros_regreso where matricula=? and " +
                            "dominio=? and subdominio=?",mat,dominio,subdominio);

                    handler.query(inff.url+"/raitero_alta_regreso.php","UPDATE ubicacion SET estado='cancelado' where dominio=? " +
                            "and subdominio=? and raitero=?",dominio,subdominio,mat);

                    toggle.setBackgroundResource(R.drawable.forma);
                }
            }
        });

    }

    /**
     * Sets background, title, drawer icon, marker icon, circle colour, and the point stored in
     * both pos_escuela and esc, from dominio and, in two branches, from subdominio. An unmatched
     * subdominio in the second or third branch leaves pos_escuela unassigned. Colours are ARGB
     * with alpha 0x55, about one third opaque.
     */
    public void filtro(){
        // The first two dominio checks need an exact match, while the third uses contains, so any
        // dominio holding that text takes that branch.
        if(dominio.equals("@utcj.edu.mx")){
            bakk.setBackgroundResource(R.drawable.fondo_utcj);
            setTitle("RAITERO UTCJ: "+mat);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_utcj);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mano=R.drawable.mano_utcj;
            icoescuela=R.drawable.marker_utcj;
            pos_escuela=new LatLng(31.5988078,-106.4074598);
            esc.setLatitude(31.5988078);esc.setLongitude(-106.4074598);
            color=0x5581c784;
            // The only case, "N/A", does nothing; the coordinates above apply to every subdominio.
            switch (subdominio){
                case "N/A":{
                    break;
                }
            }
        }else if(dominio.equals("@itcj.edu.mx")){
            bakk.setBackgroundResource(R.drawable.fondo_tec);
            setTitle("RAITERO ITCJ: "+mat);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_itcj);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mano=R.drawable.mano_itcj;
            icoescuela=R.drawable.marker_itcj;
            color=0x55e53935;
            switch (subdominio){
                case "Campus 1":{
                    pos_escuela=new LatLng(31.7194881,-106.4233612);
                    esc.setLatitude(31.7194881);esc.setLongitude(-106.4233612);
                    break;
                }
                case "Campus 2":{
                    pos_escuela=new LatLng(31.5035515,-106.4253728);
                    esc.setLatitude(31.5035515);esc.setLongitude(-106.4253728);
                    break;
                }
            }
        }else if(dominio.contains("uacj.mx")){
            bakk.setBackgroundResource(R.drawable.fondo_uacj);
            setTitle("RAITERO UACJ: "+mat);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_uacj);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mano=R.drawable.mano_uacj;
            icoescuela=R.drawable.marker_uacj;
            color=0x55ffeb3b;
            switch (subdominio){
                case "ICSA":{
                    pos_escuela=new LatLng(31.7569024,-106.450217);
                    esc.setLatitude(31.7569024);esc.setLongitude(-106.450217);
                    break;
                }
                case "IADA":{
                    pos_escuela=new LatLng(31.7423013,-106.4352814);
                    esc.setLatitude(31.7423013);esc.setLongitude(-106.4352814);
                    break;
                }
                // Uses the same coordinates as IADA and also toasts the subdominio.
                case "IIT":{
                    pos_escuela=new LatLng(31.7423013,-106.4352814);
                    esc.setLatitude(31.7423013);esc.setLongitude(-106.4352814);
                    Toast.makeText(getApplicationContext(),subdominio,Toast.LENGTH_SHORT).show();
                    break;
                }
                case "ICB":{
                    pos_escuela=new LatLng(31.7455633,-106.4445161);
                    esc.setLatitude(31.7455633);esc.setLongitude(-106.4445161);
                    break;
                }
                case "CU":{
                    pos_escuela=new LatLng(31.4924296,-106.4169878);
                    esc.setLatitude(31.4924296);esc.setLongitude(-106.4169878);
                    break;
                }
            }
        }else{
            // Fallback for any other dominio, with a fixed point and no subdominio switch.
            bakk.setBackgroundResource(R.drawable.fondo_gral);
            setTitle("RAITERO ??: "+mat);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_uach);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mano=R.drawable.mano_uach;
            icoescuela=R.drawable.marker_uach;
            pos_escuela=new LatLng(31.7409932,-106.446906);
            esc.setLatitude(31.7409932);esc.setLongitude(-106.446906);
            color=0x55e1bee7;
        }
    }

    /**
     * Back opens the drawer instead of closing the activity.
     */
    public void onBackPressed(){
        drawerLayout.openDrawer(Gravity.LEFT,true);
    }

    /**
     * Opens publicaciones with the four values this screen received, then ends this process and
     * activity.
     */
    public void pub(View view){
        Intent p=new Intent(getApplicationContext(),publicaciones.class);
        p.putExtra("dominio",dominio);
        p.putExtra("subdominio",subdominio);
        p.putExtra("tipo",tipo);
        p.putExtra("mat",mat);
        startActivity(p);
        drawerLayout.closeDrawers();
        android.os.Process.killProcess(android.os.Process.myPid());
        finish();
    }
    /**
     * Asks for confirmation; Si clears the stored preferences through borrar before opening login
     * and ending the process.
     */
    public void cerrar_ses(View view){
        AlertDialog.Builder dialogo=new AlertDialog.Builder(this);
        dialogo.setMessage("Deseas cerrar tu sesión?").setTitle("Cerrar Sesión").setIcon(R.drawable.icono);
        dialogo.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent ses=new Intent(getApplicationContext(),login.class);
                borrar();
                startActivity(ses);
                drawerLayout.closeDrawers();
                android.os.Process.killProcess(android.os.Process.myPid());
                finish();
            }
        });
        AlertDialog capsula = dialogo.create();
        capsula.show();
    }

    /**
     * The seek bar is enabled only now because its listener uses mapa. A first marker is drawn at
     * 0,0, and ubicar replaces posicion once a last known fix exists.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        mapa=map;
        sb.setEnabled(true);
        // Here the zoom is progress + 11; the first Marcador call changes it to progress + 12.
        zom=sb.getProgress()+11;

        mapa.clear();
        posicion=new LatLng(0,0);
        mapa.addMarker(new MarkerOptions().position(posicion).title("Yo: "+mat).
                icon(BitmapDescriptorFactory.fromResource(R.drawable.mano_utcj)));
        mapa.moveCamera(CameraUpdateFactory.newLatLng(posicion));
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion,zom));

        ubicar();

        mapa.moveCamera(CameraUpdateFactory.newLatLng(posicion));
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion,zom));

    }

    /**
     * If neither location permission is granted it only shows a toast. Otherwise it draws the last
     * known GPS fix, which may be null and is then ignored by actualizar_mapa, and registers
     * loclistener. It is called from many places, and each call with a fix redraws the whole map.
     */
    private void ubicar() { // Método para traer la ubicación
        if(ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
            Toast.makeText(this,"Hablita la opción de ubicación desde ajustes",Toast.LENGTH_LONG).show();

        }else{
            LocationManager locationManager =(LocationManager)getSystemService(Context.LOCATION_SERVICE);
            Location location=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // minTime 0 and minDistance 0 mean every GPS update reaches loclistener.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,0, loclistener);
            actualizar_mapa(location);
        }
    }

    /**
     * A null fix is dropped, so posicion and a keep the previous position; otherwise a is updated
     * before Marcador, which measures from it.
     */
    public void actualizar_mapa(Location loc) { // Cuando hay actualizaciones de ubicación, actualizamos el mapa
        if(loc!=null){
            lat=loc.getLatitude();
            lon=loc.getLongitude();
            a.setLatitude(lat);a.setLongitude(lon);
            Marcador(lat,lon);
        }
    }

    /**
     * commit writes synchronously, so the session is cleared before login starts.
     */
    private void borrar(){              //Borrar sesion
        editor.clear();
        editor.commit();
    }

    /**
     * Rebuilds the whole map on each fix. Once a first user marker exists, clear removes every
     * marker and circle. Then places, the user marker, the escuela marker and its 270 m circle are
     * added again. Afterwards the toggle is enabled and puede set only while a is under 270 m from
     * esc, so 150 m enables and 300 m disables.
     */
    public void Marcador(Double lati, Double longi) {   // Método para plasmar mis coordenadas y borrar el marcador anterior
        posicion = new LatLng(lati, longi); // Coordenadas de mi ubicación
        if (marcador != null) {
            mapa.clear();
        }
        // lugares downloads only on its first call; marcadores_lugares redraws from the cached
        // array.
        lugares();
        marcadores_lugares();
        marcador = mapa.addMarker(new MarkerOptions().position(posicion).title("Yo: "+mat).
                icon(BitmapDescriptorFactory.fromResource(R.drawable.mochila)));
        mark_escuela=mapa.addMarker(new MarkerOptions()
                .position(pos_escuela).title("escuela").icon(BitmapDescriptorFactory.fromResource(icoescuela)));
        CircleOptions op_Escuela=new CircleOptions().center(pos_escuela).radius(270)
                .fillColor(color).strokeWidth(2);
        circulo_escuela=mapa.addCircle(op_Escuela);
        zom=sb.getProgress()+12;

        // While on the way, estoy updates the destination text from the new position.
        if(en_camino){
            estoy();
        }

        // The threshold matches the radius of the circle drawn above.
        if(a.distanceTo(esc)>=270){
            toggle.setEnabled(false);
            puede=false;
        }else{
            toggle.setEnabled(true);
            puede=true;
        }

    }


    private void lugares() { //Metodo para obtener lugares
        if (!repe3) {
            String ubi = handler.bus_dominio(inff.url + "/ubicacion_puntos_back.php");

            String[] todo = ubi.split(",");
            int cant = Integer.valueOf(todo[0]);
            int z=1;
            if (cant > 0) {
                if (!repe2) {
                    todos_lugares = new String[cant];
                    repe2 = true;
                }
                for (int x = 1; x <= cant; x++) {
                    if(!repe){
                        todos_lugares[x - 1] = todo[z] + "!" + todo[z + 1] + "," + todo[z + 2]+"!"+todo[z + 3];
                    }
                    // z advances four fields per place, so place x starts at index 1 + 4(x-1).
                    z+=4;
                }
                repe = true;
            }
            repe3 = true;
        }
    }

    /**
     * For each cached place it sets nom, posicion2 and tipo_lugar, which dibujar then reads, so
     * those assignments must come before the call. Each place gets a 250 m circle in the same
     * colour. The marker click listener is registered only here, so no place means no click
     * handling.
     */
    public void marcadores_lugares(){
        for(int qq=0;qq<todos_lugares.length;qq++){
            String tod[]=todos_lugares[qq].split("!");
            nom=tod[0];
            String cordenadas=tod[1];
            String c[]=cordenadas.split(",");
            latb=Double.valueOf(c[0]);lonb=Double.valueOf(c[1]);
            posicion2 = new LatLng(latb,lonb);
            tipo_lugar=tod[2];
            dibujar(nom);
            CircleOptions lugares=new CircleOptions().center(posicion2).radius(250)
                    .fillColor(color).strokeWidth(1);
            circulo_lugares=mapa.addCircle(lugares);
            mapa.setOnMarkerClickListener(this);
        }
    }

    /**
     * Chooses the icon for place n at posicion2. Once any destination is picked, a place named in
     * lista_de_lugares gets the cancel marker. Otherwise type "L" gets the default pedestrian
     * marker, and any other type is looked up as a drawable name in this package. The title is the
     * place name, which onMarkerClick compares.
     */
    public void dibujar(String n){
        if(items.size()>0){
            if((n.equals(lista_de_lugares[0])) || (n.equals(lista_de_lugares[1])) || (n.equals(lista_de_lugares[2]))) {
                mark_lugares = mapa.addMarker(new MarkerOptions().position(posicion2).title(n)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marcador_peaton_back_cancelar)));
            }else{
                if(tipo_lugar.equals("L")){
                    mark_lugares=mapa.addMarker(new MarkerOptions().position(posicion2).title(n)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marcador_peaton_back)));
                }else{
                    // getIdentifier returns 0 when no drawable has that name.
                    int m=getResources().getIdentifier(tipo_lugar,"drawable",getPackageName());
                    mark_lugares=mapa.addMarker(new MarkerOptions().position(posicion2).title(n)
                            .icon(BitmapDescriptorFactory.fromResource(m)));

                }
            }
        }else{
            if(tipo_lugar.equals("L")){
                mark_lugares=mapa.addMarker(new MarkerOptions().position(posicion2).title(n)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marcador_peaton_back)));
            }else{
                int m=getResources().getIdentifier(tipo_lugar,"drawable",getPackageName());
                mark_lugares=mapa.addMarker(new MarkerOptions().position(posicion2).title(n)
                        .icon(BitmapDescriptorFactory.fromResource(m)));

            }
        }
    }

    /**
     * The home button opens the drawer; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean acc=true;
        switch (item.getItemId()){
            case android.R.id.home:{
                drawerLayout.openDrawer(Gravity.LEFT,true);
                break;
            }
            default:{
                acc=super.onOptionsItemSelected(item);
                break;
            }
        }
        return acc;
    }


    /**
     * Bound to a view click; refreshes the position, then centres and zooms on it. mi_pos2 does
     * the same without a view.
     */
    public void mi_pos(View view){
        ubicar();
        mapa.moveCamera(CameraUpdateFactory.newLatLng(posicion));
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion,zom));
    }

    public void mi_pos2(){
        ubicar();
        mapa.moveCamera(CameraUpdateFactory.newLatLng(posicion));
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion,zom));
    }

    /**
     * Creates a fresh LugarAdapter over items on each call instead of notifying the old one; it is
     * called after every change to items.
     */
    public void ini(){
        recycler=findViewById(R.id.r1);
        recycler.setHasFixedSize(true);
        lManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recycler.setLayoutManager(lManager);

        adapter=new LugarAdapter(items);
        recycler.setAdapter(adapter);
    }

    /**
     * Shows the chosen places. Binding a row also records its name in lista_de_lugares and redraws
     * the map, so the cancel icon follows the list.
     */
    public class LugarAdapter
            extends RecyclerView.Adapter<LugarAdapter.LugarViewHolder>{

        private List<datos> objetos;

        public LugarAdapter(List<datos> items) {
            objetos=items;
        }

        @Override
        public int getItemCount() {
            // Counts the outer items list, which is the same list ini passes in.
            return items.size();
        }

        @Override
        public LugarViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lugares_lay,viewGroup,false);
            return new LugarViewHolder(v);
        }

        @Override
        public void onBindViewHolder(LugarViewHolder viewHolder, final int i) {
            viewHolder.lugar.setText(objetos.get(i).getLugar());
            // i stays below three because items never holds more than three entries, so writes
            // stay within lista_de_lugares.
            lista_de_lugares[i]=objetos.get(i).getLugar();
            // Redraws so the newly listed place gets the cancel marker.
            ubicar();
            viewHolder.imagen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder dialogo=new AlertDialog.Builder(raitero_back.this);
                    dialogo.setMessage("Eliminar  "+objetos.get(i).getLugar()+" de la lista de destinos?").setTitle("Confirmación").setIcon(R.drawable.icono);
                    dialogo.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Removes by the bound position i, and ini rebuilds the list. Names
                            // are then copied again so freed slots hold "" and no stale name keeps
                            // a place marked; removing index 0 of A, B, C leaves B, C, "".
                            items.remove(i);
                            ini();

                            if(items.isEmpty()){
                                lista_de_lugares[0]="";
                                lista_de_lugares[1]="";
                                lista_de_lugares[2]="";
                            }else{
                                for(int x=0;x<lista_de_lugares.length;x++){
                                    lista_de_lugares[x]=x<items.size() ? objetos.get(x).getLugar() : "";
                                }
                            }

                            // Redraws so the removed place returns to its normal icon.
                            ubicar();
                            dialog.cancel();
                        }
                    });
                    AlertDialog capsula = dialogo.create();
                    capsula.show();
                }
            });
        }


        /**
         * Holds the remove button and the name text of one row.
         */
        public class LugarViewHolder extends RecyclerView.ViewHolder {

            public ImageButton imagen;
            public TextView lugar;

            public LugarViewHolder(View mm) {
                super(mm);
                imagen=mm.findViewById(R.id.btnpea);
                lugar=mm.findViewById(R.id.txtmat);
            }
        }
    }



    /**
     * One chosen place, identified only by its marker title.
     */
    public class datos{
        private String lugar;

        public datos(String lugar){
            this.lugar=lugar;
        }
        public String getLugar() {
            return lugar;
        }
    }

    /**
     * Ignores the escuela marker and the user's own marker. Another place can be added only when
     * puede is true, fewer than three are chosen, and its title is not already in
     * lista_de_lugares. The choice is confirmed in a dialog before items grows. Returning false
     * lets the map apply its default marker behaviour.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        if(marker.getTitle().equals("escuela") || marker.getTitle().equals("Yo: "+mat) ){

        }else{
            if(puede){
                if(items.size()<3){
                    if(marker.getTitle().equals(lista_de_lugares[0]) || marker.getTitle().equals(lista_de_lugares[1]) ||
                            marker.getTitle().equals(lista_de_lugares[2])){
                        Toast.makeText(getApplicationContext(),"No puedes elegir el mismo destino más de una vez",Toast.LENGTH_SHORT).show();
                    }else{
                        AlertDialog.Builder dialogo=new AlertDialog.Builder(this);
                        dialogo.setMessage("Marcar "+marker.getTitle()+" como destino?").setTitle("Confirmación").setIcon(R.drawable.icono);
                        dialogo.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                items.add(new datos(marker.getTitle()));
                                // ini rebinds the rows, which writes the new name into
                                // lista_de_lugares and triggers a redraw.
                                ini();
                                dialog.cancel();
                            }
                        });
                        AlertDialog capsula = dialogo.create();
                        capsula.show();
                    }

                }else{
                    Toast.makeText(getApplicationContext(),"Solo puedes seleccionar 3 puntos de destino.",Toast.LENGTH_SHORT).show();

                }
            }else{
                Toast.makeText(getApplicationContext(),"No puedes dar RAIT de vuelta desde aquí!",Toast.LENGTH_SHORT).show();
            }

        }
        return false;
    }

    /**
     * Asks for free text on how pedestrians recognise the driver. Listo inserts a route row with
     * the three names, the current lat and lon and that text in state 'espera', shows the go
     * button, loads pedestrians and starts the refresh timer. Cancelar unticks the toggle, which
     * also runs the toggle listener's cancel branch, and clears the picks.
     */
    public void mensaje(){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Texto para peatones");
        alertDialog.setMessage("Como te reconocen?");

        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);

        alertDialog.setIcon(R.drawable.icono);

        alertDialog.setPositiveButton("Listo!",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String posteo=input.getText().toString();
                        // lista_de_lugares must be filled at this point; its values come from
                        // binding the three rows.
                        handler.query(inff.url+"/raitero_alta_regreso.php","Insert into raiteros_regreso VALUES(null,?,?,?,?,?,?,?,?,?,'espera')",
                                mat,dominio,subdominio,lista_de_lugares[0],lista_de_lugares[1],lista_de_lugares[2],
                                String.valueOf(lat),String.valueOf(lon),posteo);
                        Toast.makeText(getApplicationContext(),"Esperemos peatones...",Toast.LENGTH_SHORT).show();
                        mens.setText("Esperando peatones.");
                        vamonos.setVisibility(View.VISIBLE);

                        info_de_peatones();
                        ini_peatones();
                        // The timer's first run has no delay, so the list is fetched again right
                        // away and then every 2.5 s.
                        startTimer();
                    }
                });

        alertDialog.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        toggle.setChecked(false);
                        items.clear();
                        lis_peatones.clear();
                        lista_de_lugares[0]=null;
                        lista_de_lugares[1]=null;
                        lista_de_lugares[2]=null;
                        ini();
                        ini_peatones();
                        en_camino=false;
                        toggle.setBackgroundResource(R.drawable.forma);
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    /**
     * Marks the published route 'en camino' and cancels this driver's ubicacion rows still in
     * 'regreso'. Setting en_camino makes later refreshes keep only pedestrians 'abordo' and makes
     * Marcador call estoy.
     */
    public void nos_vamos(View view){
        Toast.makeText(getApplicationContext(),"En camino",Toast.LENGTH_SHORT).show();
        handler.query(inff.url+"/raitero_alta_regreso.php","UPDATE raiteros_regreso SET estado='en camino' where matricula=? and dominio=?" +
                " and subdominio=?",mat,dominio,subdominio);
        mens.setText("En camino....");

        handler.query(inff.url+"/raitero_alta_regreso.php","UPDATE ubicacion SET estado='cancelado' where dominio=? " +
                "and subdominio=? and raitero=? and estado='regreso'",dominio,subdominio,mat);

        en_camino=true;
    }

    public void info_de_peatones(){
        lis_peatones.clear();
        String info=handler.post2(inff.url+"/buscar_peatones_regreso_lugar.php",mat,dominio,subdominio);
        String c[]=info.split("&"),p_estoy="";
        int con=1,nn=Integer.parseInt(c[0]);

        if(nn>0){
            for(int z=1;z<=nn;z++){
                p_estoy="";
                for(int zz=0;zz<todos_lugares.length;zz++){
                    String dda[]=todos_lugares[zz].split("!");
                    if(dda[1].equals(c[con+1]+","+c[con+2])){
                        p_estoy=dda[0];
                    }
                }
                if(!en_camino){
                    lis_peatones.add(new p_datos(c[con],p_estoy,c[con+3]));
                }else{
                    if(c[con+3].equals("abordo")){
                        lis_peatones.add(new p_datos(c[con],p_estoy,c[con+3]));
                    }
                }
                con+=4;
            }
        }
    }

    /**
     * Same fresh-adapter pattern as ini, for the pedestrian list; called after every refresh.
     */
    public void ini_peatones(){
        p_recycler=findViewById(R.id.rpeatones);
        p_recycler.setHasFixedSize(true);
        p_lManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        p_recycler.setLayoutManager(p_lManager);

        p_adapter=new PeatonAdapter(lis_peatones);
        p_recycler.setAdapter(p_adapter);
    }

    /**
     * Each row shows matricula and place; what the button does depends on the row's state and on
     * en_camino.
     */
    public class PeatonAdapter
            extends RecyclerView.Adapter<PeatonAdapter.pViewHolder>{

        private List<p_datos> p_objetos;

        public PeatonAdapter(List<p_datos> p_items) {
            p_objetos=p_items;
        }

        @Override
        public int getItemCount() {
            return lis_peatones.size();
        }

        @Override
        public pViewHolder onCreateViewHolder(ViewGroup pviewGroup, int i) {
            View v= LayoutInflater.from(pviewGroup.getContext()).inflate(R.layout.peaton_lay,pviewGroup,false);
            return new pViewHolder(v);
        }

        @Override
        public void onBindViewHolder(pViewHolder viewHolder, final int i) {
            viewHolder.matricula_peaton.setText(p_objetos.get(i).getP_matri());

            // State 'regreso' shows waiting text with the boarding button; any other state shows
            // the state text with the drop-off button.
            if(p_objetos.get(i).getP_estado().equals("regreso")){
                viewHolder.lugar_peaton.setText(p_objetos.get(i).getP_lugar()+"\nesperando...");
                viewHolder.p_img.setBackgroundResource(R.drawable.boton_suben);
            }else{
                viewHolder.lugar_peaton.setText(p_objetos.get(i).getP_lugar()+"\n"+p_objetos.get(i).p_estado);
                viewHolder.p_img.setBackgroundResource(R.drawable.boton_bajan);
            }

            viewHolder.p_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Before leaving, tapping a waiting pedestrian sends their matricula to the
                    // abordo endpoint; the next refresh shows the new state.
                    if(!en_camino){
                        if(p_objetos.get(i).getP_estado().equals("regreso")){
                            handler.post2(inff.url + "/abordo.php", p_objetos.get(i).getP_matri(),dominio,subdominio);
                        }
                    }else{
                        // Once on the way, a pedestrian can be dropped only when the destination
                        // text set by estoy equals their place, which happens within 280 m of it.
                        if(mens.getText().equals(p_objetos.get(i).getP_lugar())){
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(raitero_back.this);
                            alertDialog.setTitle("Finalizar RAIT");
                            alertDialog.setMessage("Deseas dejar a "+p_objetos.get(i).getP_matri()+"?");

                            alertDialog.setIcon(R.drawable.icono);

                            alertDialog.setPositiveButton("Si",new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Records the trip with the time in "h:mm a" format, the fec
                                    // date and the last position, closes the ride for the
                                    // pedestrian, and sends a point request for both driver and
                                    // pedestrian.
                                    SimpleDateFormat ho=new SimpleDateFormat("h:mm a");
                                    String hr=ho.format(new Date());
                                    handler.historial(inff.url+"/historial.php", p_objetos.get(i).getP_matri(),mat, fec, hr,
                                            lat, lon, dominio, subdominio);
                                    handler.dar_rait(inff.url+"/cancelar.php",p_objetos.get(i).getP_matri(),subdominio,dominio);
                                    handler.postpuntos(inff.url + "/generar_punto.php", mat, dominio, subdominio);//alumnos ganan punto
                                    handler.postpuntos(inff.url + "/generar_punto.php", p_objetos.get(i).getP_matri(), dominio, subdominio);
                                    dialog.cancel();
                                }
                            });

                            alertDialog.setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                            alertDialog.show();
                        }else{
                            Toast.makeText(getApplicationContext(),"No puedes dejar a ningun peatón",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        public class pViewHolder extends RecyclerView.ViewHolder {
            public TextView matricula_peaton,lugar_peaton;
            public ImageButton p_img;

            public pViewHolder(View mmm) {
                super(mmm);
                matricula_peaton=mmm.findViewById(R.id.txtmat);
                lugar_peaton=mmm.findViewById(R.id.txtlugar);
                p_img=mmm.findViewById(R.id.btnpea);
            }
        }
    }

    /**
     * One pedestrian row: matricula, place name from the coordinate match, and server state.
     */
    public class p_datos{
        private String p_matri,p_lugar,p_estado;

        public p_datos(String p_matr,String p_lug,String estado){
            this.p_lugar=p_lug;
            this.p_matri=p_matr;
            this.p_estado=estado;
        }
        public String getP_lugar() {
            return p_lugar;
        }
        public String getP_matri() {
            return p_matri;
        }
        public String getP_estado(){ return p_estado;}
    }
    
    /**
     * The TimerTask runs on the Timer's own thread, so the work is posted with runOnUiThread
     * because it touches views and the shared lists. Each call replaces t, and only the latest
     * Timer can be cancelled through it.
     */
    public void startTimer() {
        //set a new Timer
        t = new Timer();

        // Actualiza la lista de peatones cada 2.5 segundos
        t.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        info_de_peatones();
                        ini_peatones();
                    }
                });
            }
        }, 0, 2500);
    }

    /**
     * Stops GPS updates and the refresh timer so neither reaches this activity after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        // deja el GPS y la lista de peatones al cerrar la pantalla
        ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(loclistener);
        if(t!=null){
            t.cancel();
        }
        super.onDestroy();
    }

    /**
     * Scans the places in order. The first within 280 m of a sets mens to its name and ends the
     * loop by setting yy to the length. If none is that close, the text ends as "En camino....".
     * The limit is slightly wider than the 250 m place circles.
     */
    public void estoy(){
        for(int yy=0;yy<todos_lugares.length;yy++){
            String arr[]=todos_lugares[yy].split("!");
            String cordi[]=arr[1].split(",");
            b.setLatitude(Double.parseDouble(cordi[0]));b.setLongitude(Double.parseDouble(cordi[1]));
            if(a.distanceTo(b)<=280){
                mens.setText(arr[0]);
                yy=todos_lugares.length;
            }else{
                mens.setText("En camino....");
            }
        }
    }
    
    /**
     * Opens tutorial_peaton and keeps this activity open. Unlike pub, it passes the fixed tipo
     * "raitero" instead of the received one, plus a cual value.
     */
    public void informacion(View v){
        Intent p=new Intent(getApplicationContext(),tutorial_peaton.class);
        p.putExtra("dominio",dominio);
        p.putExtra("subdominio",subdominio);
        p.putExtra("tipo","raitero");
        p.putExtra("cual","r_rait_regreso");
        p.putExtra("mat",mat);
        startActivity(p);
    }
    
}
