/*
 * Runs the rider's screen for asking for a ride back from school, drawn on a Google map. The map
 * shows the user's GPS position, the school from filtro(), and destination places read from the
 * server. Tapping a place within 270 m of the school registers that destination, shows the ride
 * list and starts a 3-second timer. The timer reloads the drivers headed there as markers and as
 * cards in a horizontal RecyclerView. Tapping a driver, on the map or on a card, joins that
 * driver's list. The flags yo, puede, pedi and solover, shared by the map callbacks, the timer,
 * the toggle and the dialogs, decide which of these steps can run.
 */
package com.calnedor;

import android.app.ProgressDialog;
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
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is the map's ready callback and its marker-click listener. The flags hold the
 * screen's state: yo is true while drivers are shown instead of places, puede while the user is
 * inside the school circle, pedi once a driver has been picked, and solover while the list is cut
 * down to the driver in viendo_a_raitero.
 */
public class peaton_back extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    //componentes de mapa
    private GoogleMap mapa;
    public MapFragment mapFragment;
    /**
     * Kept so Marcador can tell whether the map already has content to clear; the other two only
     * hold the last marker added.
     */
    private Marker marcador,mark_escuela,mark_lugares;
    public Circle circulo_lugares,circulo_escuela;
    // Componentes del menu----------------------------------------------
    ImageView fondo;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public DrawerLayout drawerLayout;
    public TextView des;
    Spinner splugares;
    // componentes para el recycler-------------------------------------------
    public  Timer t;
    /**
     * Raw list that raiteros() refills and RaiteroAdapter reads. The adapter keeps this same list
     * object, so clearing it here also empties the list the adapter shows.
     */
    public List items = new ArrayList();
    public RecyclerView recycler;
    public RecyclerView.LayoutManager lManager;
    public RecyclerView.Adapter adapter;
    //---------------------------------------------------------------------
    public LatLng posicion,posicion2,pos_escuela;
    public HorizontalScrollView hsv;
    public ToggleButton toggle;
    public boolean solover=false,puede=false;
    /**
     * zom is the map zoom, worked out as seek bar progress plus an offset. mano and icoescuela are
     * drawable ids picked in filtro().
     */
    public int zom,cont,mano,icoescuela,color;//color es el relleno de los circulos de la escuela y de los lugares.
    public String destino,viendo_a_raitero,posteo,tipo,titulo,dominio,mat,subdominio;
    public ConstraintLayout bakk;
    public SeekBar sb;
    /**
     * a holds the user's last fix and esc the school. Their distance in meters decides puede.
     */
    public Location a= new Location("A");
    public Location b= new Location("B");
    public Location esc= new Location("ESC");//Esta es la posicap escuela.
    public double lat,lon,latb,lonb;//Esta es la latitud y longitud.
    public boolean yo=false,pedi=false;
    public String nom,tipo_lugar;
    /**
     * All server calls go through handler, with paths added to the base address in inff.url.
     */
    public Manejador_bd handler=new Manejador_bd();//Manejador de base de datos e informacion
    public info inff=new info();//información de base de datos e informacion
    ProgressDialog progressDialog;
    AlertDialog dialog;
    ///----------------------------------------------------------------------------

    // al crear el activity de peaton backend

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requires an Intent with extras holding dominio, mat, subdominio and tipo. getExtras()
        // returns null when there are none, and filtro() calls dominio.equals.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peaton_back);
        getSupportActionBar().hide();
        drawerLayout=findViewById(R.id.drawer_layout);
        sb = findViewById(R.id.sbzom);
        sb.setEnabled(false);
        bakk=findViewById(R.id.layback);//cambia fondo segun el filtro
        sharedPreferences =getApplicationContext().getSharedPreferences("SamplePref", MODE_PRIVATE);
        editor=sharedPreferences.edit();
        this.dominio= this.getIntent().getExtras().getString("dominio");
        this.mat=this.getIntent().getExtras().getString("mat");
        this.subdominio=this.getIntent().getExtras().getString("subdominio");
        this.tipo=this.getIntent().getExtras().getString("tipo");
        toggle=findViewById(R.id.toggleButton);
        hsv=findViewById(R.id.Hsv);//aqui desaparcera recycler view
        des=findViewById(R.id.txtdestino);//aqui se dice la escuela a la que se dirige el usuario
        fondo=findViewById(R.id.imageView3);
        // With progress 4 this gives zoom 16. onMapReady and Marcador later recompute it from the
        // same bar.
        zom=sb.getProgress()+12;
        titulo="Peatón ";
        mapFragment= (MapFragment)getFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady. Until then sb stays disabled, because its listener
        // uses mapa.
        mapFragment.getMapAsync(this);
        // Has to run before any marker is drawn, since Marcador reads pos_escuela, esc, mano,
        // icoescuela and color set here.
        filtro();
        // Shows the loading dialog. The first location update, or ubicar() without the location
        // permission, closes it.
        carga();//Dialogo de carga
        // Also fires when the code calls setChecked with a changed state, not only on taps.
        // setChecked(true) in onMarkerClick therefore runs checado().
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                if (ischecked){
                    checado();//si se activa alerta de checado
                }
                else if (yo){//si lo apaga el timer porque el raitero canceló, no_checado() ya corrió
                    Toast.makeText(getApplicationContext(), "Cancelaste tu RAIT!", Toast.LENGTH_SHORT).show();
                    no_checado();//si se cancela la opción de raideo
                }
            }
        });
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The new zoom reaches zom only through ubicar(), then actualizar_mapa and
                // Marcador. If there is no last known GPS fix, Marcador does not run, so the
                // camera keeps the old zoom.
                ubicar();
                mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion,zom));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Wipes every key in the SamplePref preferences. commit() writes at once, before cerrar_s
     * kills the process.
     */
    private void borrar(){
        editor.clear();
        editor.commit();//No olvidar este comando es chido.
    }
    //Mensajes de alerta de raiteros del estatus checado/No_checado
    public void checado(){
        //Alerta de raiteros disponibles en google maps
        Toast.makeText(getApplicationContext(), "Raiteros disponibles!", Toast.LENGTH_SHORT).show();
        yo=true;//ver raiteros disponibles
        ubicar();//voy a mi ubicacion
        raiteros();// checo el recycler y tambien pongo marcadores los icos de mochila
        toggle.setBackgroundResource(R.drawable.boton3d_cancela);
    }
    public void no_checado(){
        // Tells the server to drop this rider's request before the local state is reset.
        handler.dar_rait(inff.url + "/cancelar.php",mat,subdominio,dominio);//cancelo coord. en bd
        des.setText("Elige punto de destino");//regreso a eleccion
        // Gives the map back its taller size, undoing the 450 set when a destination was chosen.
        mapFragment.getView().getLayoutParams().height = 800;
        hsv.setVisibility(View.INVISIBLE);//quito recycler-ata
        toggle.setVisibility(View.INVISIBLE);//quito boton
        yo=false;puede=false;pedi=false;solover=false;//devuelvo todo a fecto
        // Stops the polling timer. Without this the timer would keep reloading drivers after the
        // cancel.
        t.cancel();//cancelo raiteros
        mi_pos2();//centro map
        toggle.setBackgroundResource(R.drawable.boton3d_pedir);
    }
    /**
     * Picks background, title, icons, circle color and school coordinates from the e-mail domain.
     * The first two branches need an exact match, the third only needs the text to contain
     * uacj.mx, and any other domain falls to the last branch.
     */
    public void filtro() {
        //Muchos filtros para saber el background, la escuela en la que se encuentra y su subdominio
        if (dominio.equals("@utcj.edu.mx")){
            bakk.setBackgroundResource(R.drawable.fondo_utcj);
            fondo.setBackgroundResource(R.drawable.circularutcj);
            this.setTitle("PEATON UTCJ: "+mat);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_utcj);
            mano=R.drawable.mano_utcj;
            icoescuela=R.drawable.marker_utcj;
            pos_escuela=new LatLng(31.5988078,-106.4074598);
            esc.setLatitude(31.5988078);
            esc.setLongitude(-106.4074598);
            // fillColor takes an ARGB int, so the 0x55 top byte makes the circle partly
            // see-through over the map.
            color=0x5581C784;
            // This branch sets the coordinates before the switch whatever subdominio is, so the
            // single case changes nothing.
            switch (subdominio){
                case "N/A":

                    break;
            }
        }
        else if (dominio.equals("@itcj.edu.mx")){
            bakk.setBackgroundResource(R.drawable.fondo_tec);
            this.setTitle("PEATON ITCJ: "+mat);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_itcj);
            mano=R.drawable.mano_itcj;
            icoescuela=R.drawable.marker_itcj;
            color=0x55E53935;
            switch (subdominio){
                case "Campus 1":
                    pos_escuela=new LatLng(31.7194881,-106.4233612);
                    esc.setLatitude(31.7194881);
                    esc.setLongitude(-106.4233612);
                    break;
                case "Campus 2":
                    pos_escuela=new LatLng(31.5035515,-106.4253728);
                    esc.setLatitude(31.5035515);
                    esc.setLongitude(-106.4253728);
                    break;
            }
        }
        else if (dominio.contains("uacj.mx")){
            bakk.setBackgroundResource(R.drawable.fondo_uacj);
            this.setTitle("PEATON UACJ: "+mat);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_uacj);
            mano=R.drawable.mano_uacj;
            icoescuela=R.drawable.marker_uacj;
            color=0x55FFEB3B;
            switch (subdominio){
                case "ICSA":
                    pos_escuela=new LatLng(31.7569024,-106.450217);
                    esc.setLatitude(31.7569024);
                    esc.setLongitude(-106.450217);
                    break;
                case "IADA":
                    pos_escuela=new LatLng(31.7423013,-106.4352814);
                    esc.setLatitude(31.7423013);
                    esc.setLongitude(-106.4352814);
                    break;
                // Uses the same point as IADA.
                case "IIT":
                    pos_escuela=new LatLng(31.7423013,-106.4352814);
                    esc.setLatitude(31.7423013);
                    esc.setLongitude(-106.4352814);
                    break;
                case "ICB":
                    pos_escuela=new LatLng(31.7455633,-106.4445161);
                    esc.setLatitude(31.7455633);
                    esc.setLongitude(-106.4445161);
                    break;
                case "CU":
                    pos_escuela=new LatLng(31.4924296,-106.4169878);
                    esc.setLatitude(31.4924296);
                    esc.setLongitude(-106.4169878);
                    break;
            }
        }
        else {
            bakk.setBackgroundResource(R.drawable.fondo_gral);
            this.setTitle("PEATON ??: "+mat);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_uach);
            mano=R.drawable.mano_uach;
            icoescuela=R.drawable.marker_uach;
            pos_escuela=new LatLng(31.7409932,-106.446906);
            esc.setLatitude(31.7409932);
            esc.setLongitude(-106.446906);
            color=0x55E1BEE7;
        }
        // Shows the home button. onOptionsItemSelected turns it into the drawer opener, even
        // though the action bar was hidden in onCreate.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            // The home button opens the side drawer. Every other item goes to the default
            // handling.
            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.LEFT, true);
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }
    @Override
    public void onBackPressed() {
        // Back never leaves this screen. It only opens the drawer.
        drawerLayout.openDrawer(Gravity.LEFT, true);//esto es para el drawer :3
    }
    /**
     * Drawer action. It passes on the same four extras this activity received, starts
     * publicaciones, then kills this app process.
     */
    public void publciaciones(View v) {//funcion menu!
        Intent p = new Intent(getApplicationContext(), publicaciones.class);
        p.putExtra("dominio", dominio);
        p.putExtra("subdominio", subdominio);
        p.putExtra("tipo", tipo);
        p.putExtra("mat", mat);
        startActivity(p);
        drawerLayout.closeDrawers();
        android.os.Process.killProcess(android.os.Process.myPid());
        finish();
    }
    /**
     * Asks first. Only the Yes button starts login, clears the saved preferences and ends the
     * process, while No just closes the dialog.
     */
    public void cerrar_s(View v){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage("Deseas cerrar tu sesión?")
                .setTitle("Cerrar Sesión")
                .setIcon(R.drawable.icono)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                }).setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent ses =new Intent(getApplicationContext(),login.class);
                startActivity(ses);
                borrar();
                drawerLayout.closeDrawers();
                android.os.Process.killProcess(android.os.Process.myPid());
                finish();
            }

        });
        builder.create().show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa=googleMap;
        // The seek bar is enabled only now, because its listener moves the camera on mapa.
        sb.setEnabled(true);
        // Uses an offset of 11 here, while onCreate and Marcador use 12.
        zom=sb.getProgress()+11;
        mapa.clear();
        posicion= new LatLng(0.0, 0.0);
        // Placeholder marker at 0,0 until a fix arrives. Marcador's first call does not clear the
        // map, so this marker stays until a later redraw clears it.
        mapa.addMarker(new MarkerOptions().position(posicion).title("Yo: " + mat).icon(BitmapDescriptorFactory.fromResource(R.drawable.mano_utcj)));
        // Draws the last known fix, if any, and starts GPS updates, then centers the camera on
        // posicion.
        ubicar();
        mapa.moveCamera(CameraUpdateFactory.newLatLng(posicion));
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion, zom));
    }
    //------------------------------------------------------------------------------------
    private void ubicar(){
        // Goes ahead if either fine or coarse permission is granted. With neither, it closes the
        // loading dialog and never asks for location.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Hablita la opción de ubicación desde ajustes", Toast.LENGTH_LONG ).show();
            dialog.dismiss();//sin permiso no llega ubicación que cierre la carga
        }else{
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // May return null when the GPS has no cached fix. actualizar_mapa then ignores it and
            // the first real update draws the map.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Asks for GPS fixes at least every 5000 ms with no minimum distance. Each fix goes to
            // loclistener.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, loclistener);
            actualizar_mapa(location);
        }
    }

    /**
     * Receives the GPS updates requested in ubicar() and is unregistered in onDestroy.
     */
    LocationListener loclistener = new LocationListener() {

        @Override
        public void onLocationChanged(Location loc) {
            actualizar_mapa(loc);
            // Closes the loading dialog from carga() on the first fix. Later calls dismiss an
            // already closed dialog.
            dialog.dismiss();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
            AlertDialog.Builder builder = new AlertDialog.Builder(peaton_back.this);
            builder.setMessage("Activa tu GPS!")
                    .setTitle("Aviso.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
            // This local dialog hides the activity's dialog field, so the GPS warning is separate
            // from the loading dialog.
            AlertDialog dialog = builder.create();
            dialog.show();

        }
    };

    /**
     * A null fix, as from getLastKnownLocation with nothing cached, leaves position and map
     * unchanged.
     */
    public void actualizar_mapa(Location loc){
        if (loc!=null){
            lat=loc.getLatitude();
            lon=loc.getLongitude();
            a.setLatitude(lat);
            a.setLongitude(lon);
            Marcador(lat,lon);
        }
    }

    /**
     * Redraws the whole map from scratch on each fix. It clears everything, adds the user and
     * school markers and the 270 m school circle, then adds either drivers or places according to
     * yo.
     */
    public void Marcador(Double lati,Double longi){
        posicion=new LatLng(lati,longi);
        if (marcador!=null){
            // clear() also removes place markers, driver markers and circles, which is why they
            // are added again below on every call.
            mapa.clear();
        }
        marcador=mapa.addMarker(new MarkerOptions().position(posicion).title("Yo: " + mat)
                .icon(BitmapDescriptorFactory.fromResource(mano)));
        mark_escuela=mapa.addMarker(new MarkerOptions().position(pos_escuela).title("escuela")
                .icon(BitmapDescriptorFactory.fromResource(icoescuela)));
        // CircleOptions radius is in meters. This 270 matches the distance limit checked below.
        CircleOptions Escuela =new CircleOptions().center(pos_escuela).radius(270).fillColor(color).strokeWidth(2);
        circulo_escuela=mapa.addCircle(Escuela);
        zom=sb.getProgress()+12;
        // While drivers are shown, the camera follows the user and the driver markers are
        // reloaded. Otherwise the destination places are drawn.
        if (yo){
            mapa.moveCamera(CameraUpdateFactory.newLatLng(posicion));
            mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion,zom));
            raiteros();
        }else {
            lugares();
        }
        // solo se puede pedir raite de vuelta dentro del radio de la escuela
        if (a.distanceTo(esc)>=270.0){
            toggle.setEnabled(false);
            puede=false;
        }
        else{
            puede=true;
            toggle.setEnabled(true);
        }
    }

    /**
     * Draws each destination place with a 140 m circle and fills the splugar spinner with their
     * names. The server reply must be a comma-separated count followed by four fields per place.
     */
    private void lugares(){
        splugares=findViewById(R.id.splugar);
        List<String>lugar=new ArrayList<String>();
        String ubi=handler.bus_dominio(inff.url+"/ubicacion_puntos_back.php");
        String[]ubii=ubi.split(",");/*el split({delimitador})[])(,)corta el arreglo con en medio de las comas*/
        // Integer.valueOf throws if the first field is not a number. A count of 0 leaves the
        // spinner unchanged.
        int cant=Integer.valueOf(ubii[0]);
        int cont=1;
        if (cant>0){
            for ( int i=1;i<=cant;i++) {
                // Fields come in groups of four: name, latitude, longitude, type. For example
                // "1,Plaza,31.7,-106.4,L" gives cant 1 and one place named Plaza drawn with the
                // default icon.
                nom=ubii[cont];
                latb=Double.valueOf(ubii[(cont+1)]);//aqui se ponen los datos del arreglo en su respectiva variable
                lonb=Double.valueOf(ubii[(cont+2)]);//aqui se ponen los datos del arreglo en su respectiva variable
                posicion2=new LatLng(latb,lonb);
                tipo_lugar=ubii[(cont+3)];
                lugar.add(nom);
                if (tipo_lugar.equals("L")) {
                    mark_lugares=mapa.addMarker(new MarkerOptions().position(posicion2).title(nom)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marcador_peaton_back)));
                }
                else{
                    // A type other than L is looked up as a drawable name in this package.
                    // getIdentifier returns 0 when no drawable has that name.
                    int imageResource = this.getResources().getIdentifier(tipo_lugar, "drawable", this.getPackageName());
                    mark_lugares=mapa.addMarker(new MarkerOptions().position(posicion2).title(nom).icon(BitmapDescriptorFactory.fromResource(imageResource)));
                }
                CircleOptions lugares=new CircleOptions().center(posicion2).radius(140).fillColor(color).strokeWidth(1);
                circulo_lugares=mapa.addCircle(lugares);
                // Clicks on every marker, places and drivers alike, go to onMarkerClick.
                mapa.setOnMarkerClickListener(this);
                // Moves to the next group of four fields.
                cont=cont+4;
            }
            ArrayAdapter<String> aadp = new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_spinner_item, lugar);
            aadp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            splugares.setAdapter(aadp);
        }
    }

    /**
     * Reloads the drivers going to destino and fills both the map markers and items. It does not
     * clear the map, so older driver markers are removed only when Marcador clears it.
     */
    public void raiteros(){
        items.clear();
        String ubi =handler.post2(inff.url+"/ubicacion_raiteros_back.php",destino,dominio,subdominio);//primero consulta
        // This reply is split on percent signs. It holds a count, then four fields per driver:
        // name, latitude, longitude and post text.
        String[]ubii=ubi.split("%");/*el split corta el arreglo en cada signo de porcentaje*/
        int cant=Integer.valueOf(ubii[0]);
        cont=1;
        int contlist=0;
        if (cant>0){
            for ( int i=1;i<=cant;i++) {
                // With "1%m1%31.7%-106.4%hola", cont 1 gives name m1 at position 1, coordinates at
                // 2 and 3, and the post "hola" at 4.
                latb=Double.valueOf(ubii[cont+1]);//aqui se ponen los datos del arreglo en su respectiva variable
                lonb=Double.valueOf(ubii[cont+2]);//aqui se ponen los datos del arreglo en su respectiva variable
                nom=ubii[cont];
                posteo=ubii[cont+3];
                posicion2=new LatLng(latb,lonb);
                // After a driver has been picked (solover), only that driver's entry is kept.
                // Before that, every driver in the reply is shown.
                if (nom.equals(viendo_a_raitero)&& solover==true){
                    mapa.addMarker(new MarkerOptions().position(posicion2).title(nom)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.mochila)));
                    // datos takes the driver name first, then the post text. The third value is a
                    // fixed "x" shown in the card's coordinate field.
                    items.add(new datos(nom,posteo,"x"));
                    contlist++;
                }
                else{
                    if (solover==false){
                        mapa.addMarker(new MarkerOptions().position(posicion2).title(nom)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mochila)));
                        items.add(new datos(nom,posteo,"x"));
                        contlist++;
                    }

                }
                cont=cont+4;
            }
            // The reply listed drivers but none passed the filter, such as the picked driver no
            // longer going there. The request is then cancelled as if the user had turned it off.
            if (contlist==0){
                Toast.makeText(getApplicationContext(), "Ya no hay raiteros que vayan a tu destino!", Toast.LENGTH_SHORT).show();
                no_checado();
            }
            // Builds a new adapter on every reload. A reply with a count of 0 skips this, so the
            // recycler is not rebuilt.
            ini();
        }
    }
    /**
     * Button handler that recenters on the user. mi_pos2 does the same for calls from code, which
     * have no View.
     */
    public void mi_pos(View v){
        ubicar();
        mapa.moveCamera(CameraUpdateFactory.newLatLng(posicion));
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion,zom));
    }
    public void mi_pos2(){
        ubicar();
        mapa.moveCamera(CameraUpdateFactory.newLatLng(posicion));
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion,zom));
    }
    //-------------------------------------------------------------------------------------------
    public void ini(){
        recycler = findViewById(R.id.r1);//inicializa identificación rv
        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);//false para que el recycler-ata se extienda de izq a derecha y al reves.
        recycler.setLayoutManager(lManager);//inicializa layout manager
        adapter = new RaiteroAdapter(items);//inicializa adapter con constructor items.
        recycler.setAdapter(adapter);
    }
    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Has two modes. While yo is true, a marker tap picks a driver, and before that it picks a
        // destination place.
        if (yo == true) {
            // Titles are matched against the same "Yo: " + mat and "escuela" texts Marcador uses,
            // so a driver or place with one of those names is ignored too.
            if (marker.getTitle().equals("Yo: " + mat)) {
            } else {
                // Only one driver can be picked. Once pedi is set, further taps do nothing until
                // no_checado resets it.
                if (pedi == false) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Deseas ir con "+marker.getTitle()+"?")
                            .setTitle("Confirmación").setIcon(R.drawable.icono)
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }).setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            viendo_a_raitero = marker.getTitle();
                            solover=true;
                            pedi=true;
                            Toast.makeText(getApplicationContext(), "Te uniste a la lista de "+marker.getTitle(), Toast.LENGTH_SHORT).show();
                            // Tells the server this rider joins the tapped driver. Then the timer
                            // is stopped, so the list is not refreshed after joining from the map.
                            handler.dar_rait(inff.url + "/dar_rait_back.php",mat,marker.getTitle(),dominio);
                            t.cancel();
                            mi_pos2();
                            dialogInterface.cancel();
                        }
                    });
                    builder.create().show();
                }
            }
        } else {
            if (marker.getTitle().equals("escuela") || marker.getTitle().equals("Yo: " + mat)) {
            } else {
                // puede comes from the last Marcador call. Outside the school radius the tap only
                // shows a toast.
                if (puede==true){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Deseas ir a "+marker.getTitle()+"?")
                            .setTitle("Confirmación")
                            .setIcon(R.drawable.icono)
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }).setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            destino = marker.getTitle();//el lugar elegido es el destino
                            // Shrinks the map and shows the driver strip. no_checado later returns
                            // the height to 800.
                            mapFragment.getView().getLayoutParams().height = 450;
                            hsv.setVisibility(View.VISIBLE);//aqui aparece el recycler view
                            // Must be set before ubicar() so that Marcador draws drivers instead
                            // of places.
                            yo = true;
                            ubicar();
                            raiteros();//manda nuevo mensaje para volver a leer los lugares de raiteros...
                            // Starts polling for drivers and for a cancel by the driver.
                            startTimer();
                            // Changing the toggle to checked runs checado(), which loads the
                            // drivers once more. A toggle that is already checked fires nothing.
                            toggle.setChecked(true);
                            toggle.setVisibility(View.VISIBLE);
                            // The reply is read as comma-separated, with latitude and longitude in
                            // fields 1 and 2. They are sent with the rider's data to register the
                            // request.
                            String a = handler.consulta_noti(inff.url + "/coordenadas_lugar.php", destino);
                            String[] b = a.split(",");
                            handler.post3(inff.url + "/alta_back.php", Double.parseDouble(b[1]), Double.parseDouble(b[2]), mat, dominio, subdominio);
                            des.setText("Elige a tu Raitero");
                            dialogInterface.cancel();
                        }
                    });
                    builder.create().show();
                }else{
                    Toast.makeText(getApplicationContext(), "No puedes pedir RAIT de vuelta desde aquí!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Returning false keeps the map's default marker behavior, showing the info window and
        // centering, along with the dialogs above.
        return false;
    }
    //-------------------------------------------------------------------------------------------
    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, including leaving the app in the background. It reports this user
        // (mat plus domain) as disconnected.
        handler.login(inff.url + "/logueo.php", mat + dominio, "0");//cambio el status de conexion a 0
    }
    @Override
    protected void onDestroy() {
        // deja el GPS y la consulta de raiteros al cerrar la pantalla
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(loclistener);
        // t is null when no destination was ever chosen, since only startTimer() creates it.
        if (t != null) {
            t.cancel();
        }
        super.onDestroy();
    }
    /**
     * Each call makes a new Timer and the old one is not cancelled here. no_checado, a driver pick
     * from the map and onDestroy stop it.
     */
    public void startTimer() {
        //set a new Timer
        t = new Timer();
        //schedule the timer, after the first 0ms the TimerTask will run every 3000ms
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread. The work is posted to the UI thread
                // because raiteros() and no_checado() touch the map and views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        raiteros();
                        String can = handler.post2(inff.url + "/checar_cancelado.php",mat,dominio,subdominio);
                        // A server reply of exactly "true" means the driver cancelled.
                        // setChecked(false) then fires the toggle listener, which skips the
                        // cancel because no_checado() has reset yo.
                        if (can.equals("true")){
                            Toast.makeText(getApplicationContext(), "El raitero ha cancelado tu RAIT", Toast.LENGTH_SHORT).show();
                            no_checado();
                            toggle.setChecked(false);
                        }
                    }
                });
            }
        }, 0, 3000);
    }
    //--------------------------------------------------------------------------------------------------
    public void informacion(View v){
    }
    //--------------------------------------------------------------------------------------------------
    private void carga() {
        // Abre diálogo y muestra mensaje de "Cargando". Lo vas a cerrar con dialog.dismiss cuando demuestres la ubicación.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(peaton_back.this);
        View mView = getLayoutInflater().inflate(R.layout.dialogo_cargando, null);
        mBuilder.setView(mView);
        // Cannot be dismissed by the user; a location update (or no location permission) closes it.
        mBuilder.setCancelable(false);
        dialog = mBuilder.create();
        dialog.show();
    }
    //--------------------------------------------------------------------------------------------------
    public class datos{
        private String contenido;
        private String coord;
        private String mat_raitero;

        public datos(String nom,String cont, String coo){
            this.contenido=cont;
            this.coord=coo;
            this.mat_raitero=nom;
        }

        public String getcontenido() {
            return contenido;
        }

        public String getcoord() {
            return coord;
        }
        public String getmat_raitero() {
            return mat_raitero;
        }
    }
    /**
     * Shows one card per datos in the list it was given. That list is the activity's items,
     * refilled by each reload.
     */
    public class RaiteroAdapter extends RecyclerView.Adapter<RaiteroAdapter.RaiteroViewHolder> {

        private List<datos> items;

        public class RaiteroViewHolder extends RecyclerView.ViewHolder {
            // Campos respectivos de un item
            public TextView contenido;
            public TextView coordenadas;
            public TextView mat_raitero;
            public ImageButton imagen;
            public CardView cardo;

            public RaiteroViewHolder(View v) {
                super(v);
                imagen= v.findViewById(R.id.btnpea);
                mat_raitero = v.findViewById(R.id.txtmat);
                contenido = v.findViewById(R.id.txtlugar);
                coordenadas = v.findViewById(R.id.txtcoor);
            }
        }

        /**
         * Keeps the list it is given instead of copying it, so later changes to items show up on
         * the next bind.
         */
        public RaiteroAdapter(List<datos> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RaiteroViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false, since the RecyclerView itself adds the view to the parent.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.raitero_lay, viewGroup, false);
            return new RaiteroViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RaiteroViewHolder viewHolder, final int i) {
            viewHolder.mat_raitero.setText(items.get(i).getmat_raitero());
            viewHolder.contenido.setText(items.get(i).getcontenido());
            viewHolder.coordenadas.setText(items.get(i).getcoord());
            viewHolder.imagen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Once a driver is picked, the card buttons do nothing.
                    if(pedi==false) {
                        // el timer vuelve a llenar items mientras el diálogo está abierto
                        final String raitero = items.get(i).getmat_raitero();
                        AlertDialog.Builder builder = new AlertDialog.Builder(peaton_back.this);
                        builder.setMessage("Deseas ir con " + raitero + "?")
                                .setTitle("Confirmación").setIcon(R.drawable.icono)
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                }).setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int j) {
                                viendo_a_raitero = raitero;
                                solover = true;
                                pedi = true;
                                Toast.makeText(getApplicationContext(), "Te uniste a la lista de " + raitero, Toast.LENGTH_SHORT).show();
                                // Registers the rider with the chosen driver. Unlike the marker
                                // path, the timer keeps running, and with solover set the list
                                // narrows to this driver.
                                handler.dar_rait(inff.url + "/dar_rait_back.php", mat, raitero, dominio);
                                mi_pos2();
                                dialogInterface.cancel();
                            }
                        });
                        builder.create().show();
                    }
                }
            });
        }
    }
}
