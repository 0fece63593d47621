/*
 * Shows the user's point balance and the coupons they can see, split into five horizontal lists by
 * point cost. onCreate reads the user's identity from the intent extras, sets the header by school
 * domain and fetches the balance. It then calls ini, which fetches the coupon list and the user's
 * used folios, builds datos objects, drops used ones and hands each cost group to its own
 * CuponAdapter. The adapters read the activity's balance p and tipo_cupon to colour each card and
 * to fill the intent opened when a coupon image is tapped. Two handlers open the ranking screen in
 * local or global mode.
 */
package com.calnedor;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class peaton_puntos extends AppCompatActivity {
    public Manejador_bd handler= new Manejador_bd();
    public info inf = new info();
    /**
     * Coupon response split on "&": index 0 holds the coupon count, then six fields per coupon.
     */
    public String[] ubi;
    private RecyclerView recycler, recycler2, recycler3, recycler4, recycler5;
    public ConstraintLayout bakk;
    private RecyclerView.Adapter adapter, adapter2, adapter3, adapter4, adapter5;
    private RecyclerView.LayoutManager lManager, lManager2, lManager3, lManager4, lManager5;
    private String puntosText, mat, dominio, escuela, tipo, tipo_cupon, subdominio;
    public TextView pts;
    /**
     * num is the coupon count from ubi[0]; cont is the index of the current coupon's first field
     * in ubi and starts at 1 to skip that count.
     */
    public int num, cont=1, cu=1;
    info inff = new info();
    public List items = new ArrayList();
    public List items2 = new ArrayList();
    public List items3 = new ArrayList();
    public List items4 = new ArrayList();
    public List items5 = new ArrayList();
    public List items_dorado = new ArrayList();
    /**
     * Used-coupon response split on ","; index 0 holds the count n_usado, and folios follow at
     * 1..n_usado.
     */
    public String[] usado;
    public int n_usado;
    /**
     * Point balance parsed in onCreate; the adapters compare each coupon's cost against it, so it
     * must be set before ini builds the lists.
     */
    public int p;
    public Button b_local;
    public boolean x;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peaton_puntos);

        // permitAll lifts the thread checks, so the handler calls below, which return server
        // responses as strings, can run on this thread during onCreate and ini.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        getSupportActionBar().hide();
        bakk = findViewById(R.id.puntos_r);

        // dominio, mat, pts and b_local must be assigned before filtro runs, because filtro reads
        // dominio and mat and writes to b_local.
        dominio = getIntent().getExtras().getString("dominio"); //utcj, uacj, itcj
        mat = getIntent().getExtras().getString("mat");
        pts = findViewById(R.id.lblpuntos);
        tipo = getIntent().getExtras().getString("tipo");
        subdominio = getIntent().getExtras().getString("subdominio");
        b_local = findViewById(R.id.btnlocal);
        filtro();
        // tipo_cupon is sent with the coupon request in ini and compared in the adapter. If tipo
        // is neither value it stays null.
        if(tipo.equals("raitero")){
            tipo_cupon = "r";
        }else if(tipo.equals("peaton")){
            tipo_cupon = "p";
        }
        puntosText = handler.post2(inf.url+"/checa_puntos.php",mat,dominio,subdominio);
        pts.setText(puntosText);
        // The balance response must be a plain integer string, or parseInt throws here and ini
        // never runs.
        p = Integer.parseInt(puntosText);

        ini();
    }

    /**
     * Sets the background, the title, the up-arrow icon and the school label from dominio, testing
     * domains in a fixed order. Only the UACJ check uses contains, so any domain with that text
     * matches. A domain that matches none of the checks gets the mano_uach icon and the label
     * "??".
     */
    public void filtro() {
        bakk.setBackgroundResource(R.drawable.fondo_pantalla_cupones);
            if (dominio.equals("@utcj.edu.mx")) {
                setTitle("Puntos de: " + mat);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_utcj);
                escuela = "UTCJ";
            } else {
                if (dominio.equals("@itcj.edu.mx")) {
                    setTitle("Puntos de: " + mat);
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_itcj);
                    escuela = "ITCJ";
                } else {
                    if (dominio.contains("uacj.mx")) {
                        setTitle("Puntos de: " + mat);
                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_uacj);
                        escuela = "UACJ";
                    } else {
                        if (dominio.equals("@utpn.edu.mx")) {
                            setTitle("Puntos de: " + mat);
                            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_utpn);
                            escuela = "UTPN";
                        }else {
                            setTitle("Puntos de: " + mat);
                            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_uach);
                            escuela = "??";
                        }
                    }
                }
            }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Example: dominio "@itcj.edu.mx" gives the button text "TOP 10 ITCJ".
        b_local.setText("TOP 10 "+escuela);
    }


    /**
     * Fetches all coupons of tipo_cupon and sorts each one by its point cost into items (up to 4),
     * items2 (5–9), items3 (10–14), items4 (15–19) or items5 (20 and up). Coupons whose folio is
     * in the used list are dropped. When the count is 0, no used-list request is made and listas
     * is never called, so the five lists get no adapters.
     */
    public void ini(){
        String cupones = handler.post(inf.url + "/cupones2.php",0.0,0.0, "",tipo_cupon);
        ubi = cupones.split("&");
        num = Integer.valueOf(ubi[0]);
        // Reset so a repeated call parses from the first coupon again.
        cont = 1;
        if(num>0){
            String usados = handler.consulta_noti(inf.url + "/cup_usados.php",mat+dominio);
            usado = usados.split(",");
            n_usado = Integer.valueOf(usado[0]);
            // each coupon takes six fields: folio, nombre, info, puntos, imagen, tipo
            for (int i = 1; i <= num; i++) {
                // Point cost of the current coupon, used to choose its list. Example: with num=2
                // the first coupon uses ubi[1..6] and the second ubi[7..12]; a cost of 7 sends a
                // coupon to items2.
                int dato = Integer.parseInt(ubi[cont+3]);
                if(dato <= 4) {
                    // The datos argument order differs from the field order: imagen, nombre, info,
                    // puntos, folio, tipo.
                    items.add(new datos(ubi[cont + 4], ubi[cont + 1], ubi[cont + 2],
                            Integer.parseInt(ubi[cont + 3]), Integer.parseInt(ubi[cont]),
                            ubi[cont + 5]));
                    // Each coupon is added first and then removed as the last element for each
                    // used folio that equals its own. This leaves a used coupon out of its group.
                    for (int z = 1; z <= n_usado; z++){
                        if(ubi[cont].equals(usado[z])){
                            items.remove(items.size()-1);
                        }
                    }
                }else if (dato >= 5 && dato <= 9) {
                    items2.add(new datos(ubi[cont + 4], ubi[cont + 1], ubi[cont + 2],
                            Integer.parseInt(ubi[cont + 3]), Integer.parseInt(ubi[cont]),
                            ubi[cont + 5]));
                    for (int z = 1; z <= n_usado; z++){
                        if(ubi[cont].equals(usado[z])){
                            items2.remove(items2.size()-1);
                        }
                    }
                }else if (dato >= 10 && dato <= 14) {
                    items3.add(new datos(ubi[cont + 4], ubi[cont + 1], ubi[cont + 2],
                            Integer.parseInt(ubi[cont + 3]), Integer.parseInt(ubi[cont]),
                            ubi[cont + 5]));
                    for (int z = 1; z <= n_usado; z++){
                        if(ubi[cont].equals(usado[z])){
                            items3.remove(items3.size()-1);
                        }
                    }
                }else if (dato >= 15 && dato <= 19) {
                    items4.add(new datos(ubi[cont + 4], ubi[cont + 1], ubi[cont + 2],
                            Integer.parseInt(ubi[cont + 3]), Integer.parseInt(ubi[cont]),
                            ubi[cont + 5]));
                    for (int z = 1; z <= n_usado; z++){
                        if(ubi[cont].equals(usado[z])){
                            items4.remove(items4.size()-1);
                        }
                    }
                }else if (dato >= 20) {
                    items5.add(new datos(ubi[cont + 4], ubi[cont + 1], ubi[cont + 2],
                            Integer.parseInt(ubi[cont + 3]), Integer.parseInt(ubi[cont]),
                            ubi[cont + 5]));
                    for (int z = 1; z <= n_usado; z++){
                        if(ubi[cont].equals(usado[z])){
                            items5.remove(items5.size()-1);
                        }
                    }
                }
                // Moves to the next coupon's six fields.
                cont = cont + 6;
            }
            listas();
        }
    }

    /**
     * Attaches one list to each of the five RecyclerViews r0–r4, in cost order. The recycler,
     * lManager and adapter fields are reused, so afterwards they refer to r4. Each view gets a new
     * LayoutManager because a LayoutManager can be attached to only one RecyclerView at a time.
     */
    public void listas(){
        recycler = findViewById(R.id.r0);
        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        recycler.setLayoutManager(lManager);
        adapter = new CuponAdapter(items);
        recycler.setAdapter(adapter);

        recycler = findViewById(R.id.r1);
        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        recycler.setLayoutManager(lManager);
        adapter = new CuponAdapter(items2);
        recycler.setAdapter(adapter);

        recycler = findViewById(R.id.r2);
        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        recycler.setLayoutManager(lManager);
        adapter = new CuponAdapter(items3);
        recycler.setAdapter(adapter);

        recycler = findViewById(R.id.r3);
        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        recycler.setLayoutManager(lManager);
        adapter = new CuponAdapter(items4);
        recycler.setAdapter(adapter);

        recycler = findViewById(R.id.r4);
        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        recycler.setLayoutManager(lManager);
        adapter = new CuponAdapter(items5);
        recycler.setAdapter(adapter);
    }

    /**
     * Adapter for one cost group. It keeps the list it is given rather than a copy, and reads p,
     * tipo_cupon, dominio and mat from the enclosing activity.
     */
    public class CuponAdapter extends RecyclerView.Adapter<CuponAdapter.CuponViewHolder> {
        private List<datos> items;
        int cont=0;

        public class CuponViewHolder extends RecyclerView.ViewHolder {
            public ImageButton imagen;
            public TextView nombre, visitas, fol, val;
            public CardView cardo;
            public CuponViewHolder(View mm) {
                super(mm);
                imagen = mm.findViewById(R.id.btnpea);
                nombre = mm.findViewById(R.id.txttit);
                visitas = mm.findViewById(R.id.txtlugar);
                fol = mm.findViewById(R.id.folio);
                val = mm.findViewById(R.id.txtmat);
                cardo = mm.findViewById(R.id.tarjeto);
            }

        }

        public CuponAdapter(List<datos> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public CuponViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // Inflates card_lay without attaching it, as RecyclerView adds the view itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_lay, viewGroup, false);
            return new CuponViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CuponViewHolder viewHolder, final int i) {
            // Looks up the drawable named by the coupon's imagen string. getIdentifier returns 0
            // when no drawable has that name.
            int id = getResources().getIdentifier(items.get(i).getImagen(), "drawable", getPackageName());
            viewHolder.imagen.setBackgroundResource(id);
            viewHolder.nombre.setText(items.get(i).getNombre());
            viewHolder.visitas.setText(items.get(i).getVisitas());
            viewHolder.fol.setText("Folio: "+String.valueOf(items.get(i).getFolio()));
            viewHolder.val.setText(String.valueOf(items.get(i).es_De())+" pts");
            // The card background depends on three things. If p is below the cost, the card is
            // grey. If the coupon's type equals tipo_cupon or is "g", it gets its cost tier's
            // image. Otherwise it gets the golden image. Example: p=12 as peaton, a 10-point "p"
            // coupon shows imgcupon1, a 10-point "r" coupon shows imgcupondorado2, and a 15-point
            // coupon shows grey. A negative cost falls through to grey.
            if (items.get(i).es_De() >= 0 && items.get(i).es_De() <= 4) {
                if (p >= items.get(i).es_De() ){
                    if(items.get(i).gettip().equals(tipo_cupon)||items.get(i).gettip().equals("g")) {
                        viewHolder.cardo.setBackgroundResource(R.drawable.imgcupon3);
                    }else{
                        viewHolder.cardo.setBackgroundResource(R.drawable.imgcupondorado2);
                    }
                }else{
                    viewHolder.cardo.setBackgroundResource(R.drawable.imgcupongris);
                }
            }else{
                if (items.get(i).es_De() >= 5 && items.get(i).es_De() <= 9) {
                    if (p >= items.get(i).es_De()){
                        if(items.get(i).gettip().equals(tipo_cupon)||items.get(i).gettip().equals("g")) {
                            viewHolder.cardo.setBackgroundResource(R.drawable.imgcupon2);
                        }else{
                            viewHolder.cardo.setBackgroundResource(R.drawable.imgcupondorado2);
                        }
                    }else{
                        viewHolder.cardo.setBackgroundResource(R.drawable.imgcupongris);
                    }
                }
                else {
                    if (items.get(i).es_De() >= 10 && items.get(i).es_De() <= 14) {
                        if (p >= items.get(i).es_De()){
                            if(items.get(i).gettip().equals(tipo_cupon)||items.get(i).gettip().equals("g")) {
                                viewHolder.cardo.setBackgroundResource(R.drawable.imgcupon1);
                            }else{
                                viewHolder.cardo.setBackgroundResource(R.drawable.imgcupondorado2);
                            }
                        }else{
                            viewHolder.cardo.setBackgroundResource(R.drawable.imgcupongris);
                        }
                    }
                    else {
                        if (items.get(i).es_De() >= 15 && items.get(i).es_De() <= 19) {
                            if (p >= items.get(i).es_De()){
                                if(items.get(i).gettip().equals(tipo_cupon)||items.get(i).gettip().equals("g")) {
                                    viewHolder.cardo.setBackgroundResource(R.drawable.imgcupon5);
                                }else{
                                    viewHolder.cardo.setBackgroundResource(R.drawable.imgcupondorado2);
                                }
                            }else{
                                viewHolder.cardo.setBackgroundResource(R.drawable.imgcupongris);
                            }
                        }else{
                            if (items.get(i).es_De() >= 20) {
                                if (p >= items.get(i).es_De()){
                                    if(items.get(i).gettip().equals(tipo_cupon)||items.get(i).gettip().equals("g")) {
                                        viewHolder.cardo.setBackgroundResource(R.drawable.imgcupon4);
                                    }else{
                                        viewHolder.cardo.setBackgroundResource(R.drawable.imgcupondorado2);
                                    }
                                }else{
                                    viewHolder.cardo.setBackgroundResource(R.drawable.imgcupongris);
                                }
                            }else {
                                viewHolder.cardo.setBackgroundResource(R.drawable.imgcupongris);
                            }
                        }
                    }
                }
            }
            // The listener captures the position i from bind time and reads that item when the
            // image is tapped.
            viewHolder.imagen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent c_grande = new Intent(v.getContext(), cupon_grande.class);
                    c_grande.putExtra("nombre", items.get(i).getNombre());
                    c_grande.putExtra("info", String.valueOf(items.get(i).getVisitas()));
                    c_grande.putExtra("dom", dominio);
                    // cupon_grande receives the cost when the balance covers it and -1 when it
                    // does not, so it can tell whether the user can redeem it.
                    if(p >= items.get(i).es_De()){
                        c_grande.putExtra("tipo", String.valueOf(items.get(i).es_De()));//les mando los puntos q deben costar para acceder y saber si lo tiene o no
                    }else{
                        c_grande.putExtra("tipo", String.valueOf(-1));
                    }
                    c_grande.putExtra("mat", mat);
                    c_grande.putExtra("fol", String.valueOf(items.get(i).getFolio()));
                    c_grande.putExtra("ima",items.get(i).getImagen());
                    c_grande.putExtra("ti",items.get(i).gettip());
                    startActivity(c_grande);
                }
            });

        }
    }

    /**
     * One coupon parsed in ini. es_De returns its point cost, and gettip returns its type letter,
     * compared with tipo_cupon and "g".
     */
    public class datos{
        private String imagen;
        private String nombre;
        private String visitas;
        private int puntos;
        private int folio;
        private String tipo;

        public datos(String imagen, String nombre, String visitas, int puntos, int fol, String tii){
            this.imagen = imagen;
            this.nombre = nombre;
            this.visitas = visitas;
            this.folio = fol;
            this.puntos = puntos;
            this.tipo = tii;
        }

        public String getNombre() {
            return nombre;
        }

        public String getVisitas() {
            return visitas;
        }

        public String getImagen() {
            return imagen;
        }

        public int es_De() {
            return puntos;
        }

        public int getFolio() {
            return folio;
        }

        public String gettip(){
            return tipo;
        }
    }

    /**
     * The home (up) arrow enabled in filtro closes this screen. Other menu items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retval = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    /**
     * Opens rank_local with the user's identity and tipo "local". ir_global below opens the same
     * screen with "global".
     */
    public void ir_local(View view){
        Intent locall = new Intent(getApplicationContext(), rank_local.class);
        locall.putExtra("mat", mat);
        locall.putExtra("dominio", dominio);
        locall.putExtra("subdominio",subdominio);
        locall.putExtra("tipo", "local");
        startActivity(locall);
    }

    public void ir_global(View view){
        Intent localll = new Intent(getApplicationContext(), rank_local.class);
        localll.putExtra("mat", mat);
        localll.putExtra("dominio", dominio);
        localll.putExtra("subdominio",subdominio);
        localll.putExtra("tipo", "global");
        startActivity(localll);
    }
}
