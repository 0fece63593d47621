/*
 * Shows a scrolling wall of posts for the user's school domain and lets the user add posts and
 * move to other screens. onCreate reads dominio, mat, subdominio and tipo from the launching
 * intent; filtro themes the screen from dominio and sets mano, and ini asks cn.post for the wall
 * for the current day and fills the RecyclerView through PublicacionAdapter. publicar sends a new
 * post through cn.publica and then calls ini again, as does the swipe-to-refresh path. The bottom
 * menu and button handlers start other activities and pass the same four intent values along,
 * while a receiver registered between onResume and onPause reports connectivity changes.
 */
package com.calnedor;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnRefreshListener so the pull-down gesture on swipeView reaches onRefresh, which
 * reloads the wall through ini.
 */
public class publicaciones extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{

    Manejador_bd cn = new Manejador_bd();
    public SharedPreferences pendiente;
    public SharedPreferences.Editor editor_pendiente;
    private RecyclerView recycler;
    public static final int MY_PERMISSIONS_REQUEST2 = 1;
    private RecyclerView.LayoutManager lManager;
    private RecyclerView.Adapter adapter;

    private SwipeRefreshLayout swipeView;

    public Timer t;

    /**
     * Holds the dialog built by elegir so that cerrar_elegir can dismiss it later; it stays null
     * until elegir has run once.
     */
    AlertDialog dialog;
    public static final int MY_PERMISSIONS_REQUEST = 1;
    public ConstraintLayout bakk;
    public EditText txttit,txtcon;
    public RadioButton rdA,rdP;

    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    public String tipo,dominio,subdominio,mat,tipo_pub,titulo;

    /**
     * Drawable resource id of the domain's hand icon, chosen by filtro and read by the adapter for
     * every post whose image field is "peaton", so filtro must run before any post is bound.
     */
    public int mano;

    private FloatingActionButton fabEdit, fabDelete, fabAdd;
    private FloatingActionMenu fam;

    public DrawerLayout drawerLayout;
    BottomNavigationView menu_inf;

    public TextView n_con;


    /**
     * Fields of the most recent muro.php reply after splitting on "&", replaced on each call to
     * ini.
     */
    String [] ubi;

    public Time today=new Time(Time.getCurrentTimezone());
    public Date d=new Date();
    /**
     * Date text in day/month/year form, rebuilt by both ini and publicar just before it is sent.
     */
    String fec;

    info inff=new info();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicaciones);

        // Lifts every thread-policy check for the main thread, where ini and publicar call cn
        // directly and where the Timer task also sends ini back to.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        swipeView = findViewById(R.id.swipe_view);
        swipeView.setOnRefreshListener(this);

        getSupportActionBar().hide();
        menu_inf=findViewById(R.id.menu_principal);
        n_con=findViewById(R.id.txtn_control);
        drawerLayout= findViewById(R.id.drawer_layout);

        sharedPreferences = getApplicationContext().getSharedPreferences("SamplePref", MODE_PRIVATE); // aquí se guarda la info de la sesión
        editor=sharedPreferences.edit();


        pendiente = getApplicationContext().getSharedPreferences("pendiente", MODE_PRIVATE);
        editor_pendiente=pendiente.edit();

        bakk=findViewById(R.id.activity_publicaciones);


        // All four extras are read without a null check, so a launching intent without extras
        // makes getExtras() return null and onCreate fails here; dominio and tipo are later used
        // with equals and must not be null.
        dominio=getIntent().getExtras().getString("dominio");
        mat=getIntent().getExtras().getString("mat");
        subdominio=getIntent().getExtras().getString("subdominio");
        tipo=getIntent().getExtras().getString("tipo");

        titulo="Muro ";
        txttit=findViewById(R.id.txttitulo);
        txtcon=findViewById(R.id.txtlugar);
        rdA=findViewById(R.id.rdaviso);
        rdP=findViewById(R.id.rdpublicacion);




        // filtro runs before ini because it sets mano, which the adapter created in ini uses to
        // draw "peaton" posts.
        filtro();
        menu_inferior();
        permisos();
        tuto();

        ini();
    }

    public void filtro (){

        if (dominio.equals("@utcj.edu.mx")) {
            bakk.setBackgroundResource(R.drawable.fondo_utcj);
            n_con.setText(titulo+"UTCJ: "+mat);

            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_utcj);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            mano=R.drawable.mano_utcj;

        }else if(dominio.equals("@itcj.edu.mx")){
            bakk.setBackgroundResource(R.drawable.fondo_tec);
            n_con.setText(titulo+"ITCJ: "+mat);

            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_itcj);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            mano=R.drawable.mano_itcj;

        }else if (dominio.contains("uacj.mx")){
            bakk.setBackgroundResource(R.drawable.fondo_uacj);
            n_con.setText(titulo+"UACJ: "+mat);

            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_uacj);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            mano=R.drawable.mano_uacj;

        }else if(dominio.equals("@utpn.edu.mx")){
            bakk.setBackgroundResource(R.drawable.fondo_utpn);
            n_con.setText(titulo+"UTPN: "+mat);

            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_utpn);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            mano=R.drawable.mano_utpn;

        }else{
            bakk.setBackgroundResource(R.drawable.fondo_gral);
            n_con.setText(titulo+"????: "+mat);

            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_uach);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            mano=R.drawable.mano_uach;

        }
    }

    /**
     * Every menu item is first checked and then handled. The listener returns false, which tells
     * BottomNavigationView not to show the item as the selected one. Help opens the raitero
     * tutorial only when tipo is exactly "raitero" and the pedestrian tutorial in every other
     * case.
     */
    public void menu_inferior(){
       menu_inf.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id=item.getItemId();
                if (id==R.id.menu_rait) {
                    item.setChecked(true);
                    elegir(null);
                }else if (id==R.id.menu_puntos){
                    item.setChecked(true);
                    puntos(null);
                }else if (id==R.id.menu_sesion){
                    item.setChecked(true);
                    cerrar_sesion(null);
                }else if (id==R.id.menu_compartir){
                    item.setChecked(true);
                    comparte(null);
                }else if (id==R.id.menu_ayuda){
                    item.setChecked(true);
                    if(tipo.equals("raitero")){
                        Intent i = new Intent(getApplicationContext(), tutoria_raitero.class);
                        startActivity(i);
                    }else{
                        Intent i = new Intent(getApplicationContext(), tutorial_peaton.class);
                        startActivity(i);
                    }
                }
                return false;
            }
        });
    }

    public void menu(View v){

        drawerLayout.openDrawer(Gravity.LEFT, true);
    }

    /**
     * Shows the elegir_rait layout in a dialog that back and outside taps cannot close, so the
     * layout's own controls must close it through cerrar_elegir or leave the screen.
     */
    public void elegir(View v){

        AlertDialog.Builder mBuilder=new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.elegir_rait,null);
        mBuilder.setView(mView);
        mBuilder.setCancelable(false);
        dialog=mBuilder.create();
        dialog.show();


    }

    /**
     * Needs elegir to have run first, because dialog is only assigned there.
     */
    public void cerrar_elegir(View v){

        dialog.dismiss();

    }

    /**
     * Goes to Main2Activity for a raitero and to MainActivity for a peaton, and closes this
     * screen.
     */
    public void rait(View v){

        abrir_rait(Main2Activity.class, MainActivity.class);

    }

    /**
     * Opens the points screen with the four session values, but unlike abrir_rait it does not
     * finish this activity, so the wall stays underneath.
     */
    public void puntos (View v){

        Intent pts = new Intent(getApplicationContext(), peaton_puntos.class);
        pts.putExtra("mat",mat);
        pts.putExtra("tipo", tipo);
        pts.putExtra("dominio", dominio);
        pts.putExtra("subdominio", subdominio);
        startActivity(pts);
        drawerLayout.closeDrawers();

    }

    /**
     * Asks before logging out. "No" only cancels the dialog. "Si" clears the session preferences,
     * starts the login screen, closes the drawer and ends the app's process.
     */
    public void cerrar_sesion(View view){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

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
                        borrar();
                        Intent ses = new Intent(getApplicationContext(), login.class);
                        startActivity(ses);
                        drawerLayout.closeDrawers();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        finish();
                    }
                });

        AlertDialog alerta = builder.create();
        alerta.show();
    }

    /**
     * Empties only the "SamplePref" session file; the "pendiente" file is left as it is. commit
     * writes synchronously, so the cleared session is stored before cerrar_sesion kills the
     * process.
     */
    private void borrar(){
        editor.clear();
        editor.commit();
    }

    public void rait_regreso(View view){

        abrir_rait(raitero_back.class, peaton_back.class);

    }

    /**
     * Chooses the screen by tipo: "raitero" takes the first class and "peaton" the second. For any
     * other tipo pantalla is null and nothing happens, so the user stays here. Otherwise it
     * forwards the four values that onCreate read, starts the screen and finishes this one.
     */
    private void abrir_rait(Class<?> raitero, Class<?> peaton){

        Class<?> pantalla = tipo.equals("raitero") ? raitero : tipo.equals("peaton") ? peaton : null;
        if (pantalla != null) {
            Intent r = new Intent(getApplicationContext(), pantalla);
            r.putExtra("dominio", dominio);
            r.putExtra("subdominio", subdominio);
            r.putExtra("tipo", tipo);
            r.putExtra("mat",mat);
            drawerLayout.closeDrawers();
            startActivity(r);
            finish();
        }
    }

    /**
     * The empty body never calls super, so the back button does not close this screen.
     */
    @Override
    public void onBackPressed(){

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home (up) button is consumed and does nothing; other items go to the default
        // handling.
        switch (item.getItemId() ) {
            case android.R.id.home:
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds today's date as day/month/year and adds 1 to the month because Time counts months
     * from 0: monthDay 5 with month 2 gives "5/3/" followed by the year. The date and dominio go
     * to muro.php, and the reply is split on "&".
     */
    public void ini(){

        today.setToNow();
        int dia=today.monthDay;
        int mes=today.month;
        int ano=today.year;
        mes=mes+1;
        fec=(dia+"/"+mes+"/"+ano);

        String txt=cn.post(info.url+"/muro.php",0.0,0.0,fec,dominio);
        ubi=txt.split("&");
        // The first field is the post count. A count that is not a number throws
        // NumberFormatException, and the reply must hold 1 + 5 × count fields or the loop below
        // reads past the end of ubi.
        int num=Integer.valueOf(ubi[0]);
        int cont=1;
        List<datos> items = new ArrayList<>();

        items.clear();

        // With a count of 0 the recycler is not rebuilt, so any list already on screen stays as it
        // was; the refresh indicator is cleared either way.
        if(num>0) {
            for (int i = 1; i <= num; i++) {
                // Each post takes five fields in the order matricula, titulo, contenido, imagen,
                // fecha, while the datos constructor takes imagen first, hence ubi[cont+3] first.
                // With count 2 the posts use ubi[1..5] and ubi[6..10], and cont steps 1, 6, 11.
                items.add(new datos(ubi[cont+3],ubi[cont],ubi[cont+1],ubi[cont+2],ubi[cont+4]));
                cont=cont+5;
            }

            recycler = findViewById(R.id.r0);
            recycler.setHasFixedSize(true);
            lManager = new LinearLayoutManager(publicaciones.this, LinearLayoutManager.VERTICAL, false);
            recycler.setLayoutManager(lManager);

            // A new adapter replaces the old one on each load with items, rather than the old list
            // being updated.
            adapter = new PublicacionAdapter(items);
            recycler.setAdapter(adapter);

        }
        swipeView.setRefreshing(false);

    }

    @Override
    public void onRefresh() {
       // Waits 1000 ms on the UI thread, then shows the spinner and reloads. ini turns the spinner
       // off again once it returns.
       swipeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeView.setRefreshing(true);
                ini();
            }
        }, 1000);
    }

    /**
     * One wall post as parsed by ini: who posted it, title, image kind ("peaton" or "raitero"),
     * content and date.
     */
    public class datos {

        private String matricula,titulo,imagen,contenido,fecha;

        public datos(String imagen,String matricula,String titulo,String contenido,String fecha){

            this.imagen = imagen;
            this.matricula = matricula;
            this.titulo = titulo;
            this.contenido = contenido;
            this.fecha = fecha;

        }

        public String getMatricula(){

            return matricula;
        }

        public String getTitulo(){

            return titulo;
        }

        public String getImagen(){

            return imagen;
        }

        public String getContenido(){

            return contenido;
        }

        public String getFecha(){

            return fecha;
        }
    }

    /**
     * Binds the datos list to publi_lay rows. It keeps a reference to the list it is given, and
     * ini creates a fresh list and adapter on every load.
     */
    public class PublicacionAdapter extends RecyclerView.Adapter<PublicacionAdapter.PublicacionViewHolder> {

        private List<datos> items;

        public class PublicacionViewHolder extends RecyclerView.ViewHolder {

            public TextView matr;
            public TextView tit;
            public ImageButton imagen;
            public TextView fec;
            public TextView conte;

            public PublicacionViewHolder(View mm) {
                super(mm);

                // R.id.txtlugar is looked up inside the row view here, so it is the row's content
                // text and not the activity's txtcon field of the same id.
                imagen=mm.findViewById(R.id.btnpea);
                matr = mm.findViewById(R.id.txtmat);
                tit= mm.findViewById(R.id.txttit);
                conte =mm.findViewById(R.id.txtlugar);
                fec=mm.findViewById(R.id.txtfec);

            }
        }

        public PublicacionAdapter(List<datos> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public PublicacionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.publi_lay, viewGroup, false);
            return new PublicacionViewHolder(v);
        }

        @Override
        public void onBindViewHolder(PublicacionViewHolder viewHolder, int i) {
            viewHolder.matr.setText(items.get(i).getMatricula());
            viewHolder.tit.setText(items.get(i).getTitulo());
            viewHolder.conte.setText(items.get(i).getContenido());
            viewHolder.fec.setText(items.get(i).getFecha());

            // Image kind "peaton" gets the domain hand from mano and "raitero" gets the backpack.
            // Any other value sets no background in this call.
            if(items.get(i).getImagen().equals("peaton")) {
                viewHolder.imagen.setBackgroundResource(mano);
            } else if (items.get(i).getImagen().equals("raitero")){
                viewHolder.imagen.setBackgroundResource(R.drawable.mochila);
            }
        }
    }

    public void publicar(View view){

        // Both the title and the content must be non-empty, otherwise a centered toast asks for
        // all fields and nothing is sent.
        if(txttit.length()==0 || txtcon.length()==0){
            Toast men=Toast.makeText(getApplicationContext(),"Favor de llenar todos los campos.",Toast.LENGTH_LONG);
            men.setGravity(Gravity.CENTER,0,0);
            men.show();
        }else {

            String or = txtcon.getText().toString();
            // "&" separates fields in the muro.php reply that ini() splits, so it is replaced in
            // the title and the content before posting.
            String r = or.replace("&", " ");
            // The cleaned content is written back into txtcon and then read again as c, so what is
            // sent is the text with each "&" turned into a space.
            txtcon.setText(r);
            today.setToNow();
            int dia=today.monthDay;
            int mes=today.month;
            int ano=today.year;
            mes=mes+1;
            fec=(dia+"/"+mes+"/"+ano);

            String t = txttit.getText().toString().replace("&", " ");
            String c = txtcon.getText().toString();

            // Time of posting in 12-hour form with an AM/PM marker, for example "3:07 PM", sent
            // next to the day/month/year date.
            SimpleDateFormat ho = new SimpleDateFormat("h:mm a");
            String hr = ho.format(new Date());

            String icono = "";
            tipo_pub="";

            // icono stays empty when tipo is neither "raitero" nor "peaton", and tipo_pub stays
            // empty when neither radio button is checked. Both are sent as they are.
            if (tipo.equals("raitero")) {
                icono = "raitero";
            } else if (tipo.equals("peaton")) {
                icono = "peaton";
            }

            if(rdA.isChecked()){
                tipo_pub="Aviso";
            }else if (rdP.isChecked()){
                tipo_pub="General";
            }

            // The reply from publicar.php is shown to the user as it is; then the fields are
            // cleared, the wall is reloaded through ini and the drawer is closed.
            String txt=cn.publica(info.url+"/publicar.php",mat,t,c,icono,fec,hr,tipo_pub,dominio,subdominio);
            Toast menn=Toast.makeText(getApplicationContext(),txt,Toast.LENGTH_LONG);
            menn.setGravity(Gravity.CENTER,0,0);
            menn.show();
            txttit.setText("");
            txtcon.setText("");
            ini();
            drawerLayout.closeDrawers();
        }


    }

    /**
     * per and the first checkSelfPermission in the condition test the same fine-location
     * permission. Only when both fine and coarse location are missing does it request fine
     * location and show the walkthrough through inst.
     */
    public void permisos(){

        int per=ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED&&
                per != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},MY_PERMISSIONS_REQUEST);
            inst();

        }

    }

    /**
     * Shares inff.mensaje_compartir as plain text through the system chooser titled "Comparte
     * RAIT".
     */
    public void comparte(View view){

        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,inff.mensaje_compartir);
        startActivity(Intent.createChooser(intent,"Comparte RAIT"));

    }

    private void tuto(){

    }

    /**
     * Looks up the active network on each connectivity broadcast and passes it on. It is null when
     * no network is active.
     */
    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            onNetworkChange(networkInfo);
        }
    };

    /**
     * Does nothing for a null network. A CONNECTED network shows "Conectado", and any other state
     * shows the no-connection message; both snackbars use the barras color.
     */
    private void onNetworkChange(NetworkInfo networkInfo){
        if (networkInfo != null) {
            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.drawer_layout), "Conectado", Snackbar.LENGTH_SHORT);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(getResources().getColor(R.color.barras));
                snackbar.show();
            } else {

                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.drawer_layout), "Sin conexión a internet", Snackbar.LENGTH_SHORT);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(getResources().getColor(R.color.barras));
                snackbar.show();

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the two calls paired.
        // unregisterReceiver on a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(networkStateReceiver, new
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        unregisterReceiver(networkStateReceiver);
        super.onPause();
    }

    /**
     * Reloads the wall at once and then every 7000 ms. The Timer runs on its own thread, so ini is
     * sent to the UI thread because it touches views. The field t holds the only reference to this
     * timer.
     */
    public void startTimer() {

        t = new Timer();

        t.scheduleAtFixedRate(new TimerTask() {
                                  @Override
                                  public void run() {


                                      runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              ini();
                                          }
                                      });


                                  }

                              },
                0,7000);

    }

    /**
     * Points a ShowcaseView at the bottom menu's RAIT item to tell the user to go to the map.
     * permisos calls it only while location permission is missing.
     */
    public void inst(){

        Target vt = new ViewTarget(R.id.menu_rait, publicaciones.this);
        new ShowcaseView.Builder(publicaciones.this)
                .setStyle(R.style.tut)
                .setTarget(vt)
                .setContentTitle("RAIT")
                .setContentText("Presiona aquí para ir al mapa y pedir tu RAIT.")
                .singleShot(1)// provide a unique ID used to ensure it is only shown once
                .build();



    }

}
