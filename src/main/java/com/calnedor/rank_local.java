/*
 * Shows a school-scoped or global points leaderboard. onCreate reads the dominio, subdominio, mat
 * and tipo extras and styles the screen for the school. It then makes synchronous calls to
 * Manejador_bd.query2 and splits each comma-separated reply. Each reply is read as a leading row
 * count followed by five fields per row. asigna_ranked runs first and fills the four tier
 * thresholds, because top_10 and ranking_completo both compare points against them. top_10 fills
 * the shared items list that RankAdapter renders, and ranking_completo scans every row to find the
 * user and set their own line and badge.
 */
package com.calnedor;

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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class rank_local extends AppCompatActivity {
    public String dominio,mat,subdominio, titulo, escuela,tipo,tipo_rank;
    /**
     * diamante, oro, plata and bronce hold the top four distinct point totals in that order. Any
     * of them stays 0 when fewer distinct totals exist, which is why zero points are checked
     * before tier matching.
     */
    public String[] todos; public int mano, pos, diamante=0, oro=0, plata=0, bronce=0;
    public TextView txtyoo; public ImageView imgyo;
    public info inff = new info();
    public Manejador_bd handler = new Manejador_bd();
    /**
     * Raw list shared by reference with RankAdapter; top_10 clears and refills it before ini
     * attaches a new adapter.
     */
    public List items= new ArrayList();
    public RecyclerView recycler;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager lManager;
    public ConstraintLayout bakk;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_local);


        // permitAll drops StrictMode's thread checks so the blocking query2 calls below can run on
        // the main thread inside onCreate.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        getSupportActionBar().hide();
        txtyoo=findViewById(R.id.txtyo);
        imgyo=findViewById(R.id.imgrank);
        dominio=getIntent().getExtras().getString("dominio");
        mat=getIntent().getExtras().getString("mat");
        subdominio=getIntent().getExtras().getString("subdominio");
        bakk=findViewById(R.id.cl_rank_local);
        tipo=getIntent().getExtras().getString("tipo");

        // titulo must be set before filtro runs, since filtro builds the screen title from it.
        if (tipo.equals("local")){
            titulo="Clasificatoria ";
        }else{
            titulo="Clasificatoria Global";
        }
        // Order matters: filtro sets up the action bar and background, and asigna_ranked must fill
        // the tier thresholds before top_10 and ranking_completo compare points with them.
        filtro();

        asigna_ranked();

        top_10();

        yo();

        ranking_completo();
    }

    public void asigna_ranked(){
        // The query groups by mis_puntos and sorts descending, so the reply holds up to four
        // distinct point totals, highest first.
        String[] rang=handler.query2(inff.url+"/top_puntos.php", "SELECT mis_puntos FROM puntos where dominio=? and subdominio=? GROUP BY mis_puntos ORDER by mis_puntos DESC LIMIT 4",dominio,subdominio).split(",");
        // An empty reply splits into one empty string, so this guard leaves every tier at 0
        // instead of parsing "".
        if (rang[0].length() > 0 ){

            // Example: reply "120,90,75" has length 3, so diamante=120, oro=90, plata=75 and
            // bronce stays 0; each pass over u assigns the same values again.
            for (int u=0;u<rang.length;u++){
                if (rang.length ==1){
                    diamante=Integer.parseInt(rang[0]);
                }
                else if (rang.length ==2){
                    diamante=Integer.parseInt(rang[0]);
                    oro=Integer.parseInt(rang[1]);
                }
                else if (rang.length ==3){
                    diamante=Integer.parseInt(rang[0]);
                    oro=Integer.parseInt(rang[1]);
                    plata=Integer.parseInt(rang[2]);
                }
                else if (rang.length ==4){
                    diamante=Integer.parseInt(rang[0]);
                    oro=Integer.parseInt(rang[1]);
                    plata=Integer.parseInt(rang[2]);
                    bronce=Integer.parseInt(rang[3]);
                }
            }
        }
    }

    public void yo(){
        // Looks up the current user's rows by matricula; only the leading count is parsed, and a
        // non-numeric reply throws NumberFormatException.
        String [] datos1=handler.query2(inff.url+"/ranking.php", "SELECT (@num:=@num+1) AS rank,matricula,dominio,subdominio,mis_puntos FROM puntos where matricula=? ORDER BY mis_puntos DESC ",mat).split(",");
        Integer.valueOf(datos1[0]);
    }



    /**
     * Picks the hand icon for the up arrow, the school label and the background from the email
     * domain. Exact matches are used except for UACJ, where any domain containing "uacj.mx"
     * matches. Global rankings always get fondo_morado, and unknown domains fall back to the UACH
     * icon, fondo_gral and the label "??".
     */
    public void filtro() {
        if (dominio.equals("@utcj.edu.mx"))
        {
            escuela="UTCJ";
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_utcj);
            getSupportActionBar().setHomeButtonEnabled(true);//Activar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);//Mostrar el botón
            mano=R.drawable.mano_utcj;

            if (tipo.equals("local")){
                bakk.setBackgroundResource(R.drawable.fondo_utcj);
            }else{
                bakk.setBackgroundResource(R.drawable.fondo_morado);
            }

        }else if(dominio.equals("@itcj.edu.mx"))
        {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_itcj);
            getSupportActionBar().setHomeButtonEnabled(true);//Activar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);//Mostrar el botón
            escuela="ITCJ";
            mano=R.drawable.mano_itcj;
            if (tipo.equals("local")){
                bakk.setBackgroundResource(R.drawable.fondo_tec);
            }else{
                bakk.setBackgroundResource(R.drawable.fondo_morado);
            }
        }else if(dominio.contains("uacj.mx")){

            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_uacj);
            getSupportActionBar().setHomeButtonEnabled(true);//Activar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);//Mostrar el botón
            escuela="UACJ";
            mano=R.drawable.mano_uacj;
            if (tipo.equals("local")){
                bakk.setBackgroundResource(R.drawable.fondo_uacj);
            }else{
                bakk.setBackgroundResource(R.drawable.fondo_morado);
            }
        }else if (dominio.equals("@utpn.edu.mx"))
        {
            escuela="UTPN";
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_utpn);
            getSupportActionBar().setHomeButtonEnabled(true);//Activar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);//Mostrar el botón
            mano=R.drawable.mano_utpn;
            if (tipo.equals("local")){
                bakk.setBackgroundResource(R.drawable.fondo_utpn);
            }else{
                bakk.setBackgroundResource(R.drawable.fondo_morado);
            }
        }
        else
        {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mano_uach);
            getSupportActionBar().setHomeButtonEnabled(true);//Activar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);//Mostrar el botón
            escuela="??";
            mano=R.drawable.mano_uach;
            if (tipo.equals("local")){
                bakk.setBackgroundResource(R.drawable.fondo_gral);
            }else{
                bakk.setBackgroundResource(R.drawable.fondo_morado);
            }
        }

        // A local ranking gets a title such as "Clasificatoria UTCJ"; the global title is used
        // unchanged.
        if (tipo.equals("local")){
            setTitle(titulo+escuela);
        }else{
            setTitle(titulo);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId() ) {
            // The up arrow enabled in filtro closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public void top_10(){
        items.clear();
        // Reply layout: the row count, then for each row its rank, matricula, dominio, subdominio
        // and mis_puntos.
        String [] datos1=handler.query2(inff.url+"/ranking.php", "SELECT (@num:=@num+1) AS rank,matricula,dominio,subdominio,mis_puntos FROM puntos where dominio=? and subdominio=? ORDER BY mis_puntos DESC LIMIT 10",dominio,subdominio).split(",");
        int num= Integer.valueOf(datos1[0]);
        int pos =1;

        // Example: reply "2,1,a1,d,s,50,2,b2,d,s,40" gives num=2 and the items "1 - a1 - 50 pts."
        // and "2 - b2 - 40 pts."; pos steps by 5 to the next row's rank field.
        for (int j=1;j<=num;j++){
            items.add(new datos(datos1[pos]+" - "+datos1[pos+1]+" - "+datos1[pos+4]+" pts.",j,Integer.parseInt(datos1[pos+4])));
            pos+=5;
        }

        // Resets the field pos; the local pos declared above shadows it inside this method.
        this.pos=0;
        // The list is built only now, once items holds the top rows.
        ini();
    }


    public void ranking_completo(){
        String [] todo=handler.query2(inff.url+"/ranking.php", "SELECT (@num:=@num+1) AS rank,matricula,dominio,subdominio,mis_puntos FROM puntos where dominio=? and subdominio=? ORDER BY mis_puntos DESC",dominio,subdominio).split(",");
        // con points at the current row's rank field, so its matricula is at con+1 and its points
        // at con+4.
        int con=1, total=Integer.valueOf(todo[0]);

        if(total>0){
            todos = new String[total];
            for (int p=1;p<=total;p++){
                // Each entry reads "position!matricula!points pts.", where position is the loop
                // index.
                todos[p-1] =p+"!"+todo[con+1]+"!"+todo[con+4] + " pts.";
                if (mat.equals(todo[con+1])){

                    txtyoo.setText(todo[con+1]+" - "+todo[con+4]+" pts.");

                    // Zero points gets the sad badge first, so tiers still at 0 from asigna_ranked
                    // never match here.
                    if (Integer.parseInt(todo[con+4])==0){
                        imgyo.setBackgroundResource(R.drawable.b_sad);
                    }else {
                        txtyoo.setText(todo[con+1]+" - "+todo[con+4]+" pts.");
                        if (Integer.parseInt(todo[con+4])==diamante){
                            imgyo.setBackgroundResource(R.drawable.b_diamante);
                        }else if (Integer.parseInt(todo[con+4])==oro){
                            imgyo.setBackgroundResource(R.drawable.b_oro);
                        }else if (Integer.parseInt(todo[con+4])==plata){
                            imgyo.setBackgroundResource(R.drawable.b_plata);
                        }else if (Integer.parseInt(todo[con+4])==bronce){
                            imgyo.setBackgroundResource(R.drawable.b_bronce);
                        }else{
                            // A user outside the four point tiers gets the unranked badge within
                            // the first ten rows and the sad badge after that. Example: 12th place
                            // with 30 pts when bronce is 40 gives b_sad.
                            if (p<=10){
                                imgyo.setBackgroundResource(R.drawable.b_unranked);
                            }else{
                                imgyo.setBackgroundResource(R.drawable.b_sad);
                            }
                        }
                    }

                    // found: end the loop
                    p=total;
                }

                con+=5;
            }
        }


    }

    public void ini(){

        recycler = findViewById(R.id.r_rank);
        // ini replaces the layout manager and adapter on each call, and the new adapter shares the
        // same items list.
        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recycler.setLayoutManager(lManager);
        adapter = new RankAdapter(items);
        recycler.setAdapter(adapter);
    }
    /**
     * Renders the datos rows with a tier badge. It reads the outer activity's threshold fields, so
     * binding must happen after asigna_ranked has run.
     */
    public class RankAdapter extends RecyclerView.Adapter<RankAdapter.RankViewHolder> {

        private List<datos> items;

        public RankAdapter(List<datos> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RankAdapter.RankViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rank_lay, viewGroup, false);
            return new RankViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RankViewHolder viewHolder, int i) {
            viewHolder.info_rank.setText(items.get(i).getInformacion_ranked());

            // Uses the same tier rules as the user's own badge, but with no top-ten check: any
            // positive total outside the four tiers gets the unranked badge.
            if (items.get(i).getPts()>0){
                if (items.get(i).getPts()==diamante){
                    viewHolder.cardo.setBackgroundResource(R.drawable.b_diamante);
                }else if(items.get(i).getPts()==oro){
                    viewHolder.cardo.setBackgroundResource(R.drawable.b_oro);
                }else if(items.get(i).getPts()==plata){
                    viewHolder.cardo.setBackgroundResource(R.drawable.b_plata);
                }else if(items.get(i).getPts()==bronce){
                    viewHolder.cardo.setBackgroundResource(R.drawable.b_bronce);
                }else{
                    viewHolder.cardo.setBackgroundResource(R.drawable.b_unranked);
                }
            }else {
                viewHolder.cardo.setBackgroundResource(R.drawable.b_sad);
            }



        }

        /**
         * Holds the text and card views found in each inflated rank_lay row.
         */
        public class RankViewHolder extends RecyclerView.ViewHolder {
            public TextView info_rank;
            public CardView cardo;

            public RankViewHolder(View mm) {
                super(mm);
                info_rank = mm.findViewById(R.id.txtdatos);
                cardo=mm.findViewById(R.id.tarjeta_rank);

            }
        }

    }

    /**
     * One top-ten row: its display text, its 1-based position and the points that choose its
     * badge.
     */
    public class datos{
        private String informacion_ranked;
        private int posi;
        private int pts;

        public datos(String inf_rank, int pos, int puntos) {
            this.informacion_ranked = inf_rank;
            this.posi=pos;
            this.pts=puntos;
        }

        public String getInformacion_ranked() {
            return informacion_ranked;
        }
        public int getPosi(){return posi;}
        public int getPts(){return pts;}
    }
}
