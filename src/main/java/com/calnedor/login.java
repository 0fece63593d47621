/*
 * Runs the sign-in and sign-up screen. onCreate binds the views, loads the institution domain list
 * from the server through Manejador_bd and compares the server's version string with the installed
 * one. On a mismatch it blocks the screen with an update dialog; otherwise it signs in
 * automatically from saved SharedPreferences credentials. Picking a domain in the login spinner
 * sets the domain and user-name prefix that entrar joins to the typed text before entrar_general
 * posts them and, on success, opens splash with the fields the server returned. The drawer holds
 * the sign-up form, whose e-mail is built from the student number and chosen domain before
 * registrar posts it, while a connectivity receiver active between onResume and onPause repeats
 * the start-up steps when the network returns.
 */
package com.calnedor;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.Time;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class login extends AppCompatActivity {
    /**
     * Last login reply split on commas: index 0 is "true" on success or else the message to show,
     * 1 and 2 go to splash as category and user id, 3 is the session state and 4 the subdomain.
     */
    public String[] dato;
    /**
     * Raw comma-separated reply from the login request before it is split into dato.
     */
    public String datos;
    public EditText textus;
    public EditText textpas;
    public EditText matricula;
    public Manejador_bd manejador = new Manejador_bd();
    AlertDialog dialog;
    public DrawerLayout drawerLayout;
    public EditText nombre_reg;
    public EditText app_reg;
    public EditText apm_reg;
    public EditText pass_reg;
    public RadioButton radP;
    public RadioButton radR;
    public TextView lblregistro, lblmat,lblcorreo_dom;
    public EditText correo;
    public Button btnent;
    /**
     * Suffix the sign-up e-mail must contain; it stays null until the sign-up spinner reports a
     * selection, which registrar treats as no school chosen.
     */
    private String dato_correo_reg;
    /**
     * Domain appended to the user name at login; set by the login spinner, swapped by the teacher
     * checkbox for one domain, or read back from preferences by entrar_automatico.
     */
    String dominio;
    /**
     * Text put before the typed number for student logins, e.g. "al" turns 12345 into al12345;
     * entrar ignores it while the teacher checkbox is checked.
     */
    public String prefijo;
    public Spinner spdominio;
    public int logueado;
    public int cont=0;
    public Spinner spreg;
    /**
     * Server domain list: element 0 is the count N, followed by N pairs; the value at 2i+1 is the
     * domain the code compares and the one at 2i+2 is the label both spinners display.
     */
    public String[] arr_domino;
    public int cant;
    public int indice;
    public int indice_login;
    /**
     * Domain picked in the sign-up spinner, taken from the odd position of its pair in arr_domino.
     */
    public String dominio_reg;
    /**
     * Domain picked in the login spinner, read the same way as dominio_reg.
     */
    public String dominio_reg_login;
    public ConstraintLayout reg;
    public Time today = new Time(Time.getCurrentTimezone());
    public info inf = new info();
    public Spinner spsubdominios;
    /**
     * Campus name sent with a registration; "Principal" unless the chosen domain offers a campus
     * list.
     */
    public String subb;
    public Timer t;
    Button registerButton;
    private CheckBox chkrec;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    CheckBox maestro_log;
    Boolean maestro_chk = false;
    RadioButton maestro_reg,alumno_reg;
    Boolean registrar = false;
    actu updateChecker = new actu();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login);
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // Remembered credentials live here under the keys usuario, contra and dominio;
            // checar_auto needs all three.
            sharedPreferences = getApplicationContext().getSharedPreferences("SamplePref", MODE_PRIVATE);
            editor = sharedPreferences.edit();
            chkrec = findViewById(R.id.chkrecordar);
            maestro_reg =  findViewById(R.id.chkmaestro);
            alumno_reg =  findViewById(R.id.rdalumno);
            maestro_log = findViewById(R.id.chkma);
            // Only shown on screen; actualizacion compares against its own copy of the same
            // literal, so both must change together.
            String versionName = "4.6";
            TextView vers = findViewById(R.id.txtvers);
                vers.setText("Versión: " + versionName);
            drawerLayout = findViewById(R.id.drawer_layout);
             lblregistro = findViewById(R.id.lblregistro);
             lblcorreo_dom=findViewById(R.id.lblcorreo_dominio);
            lblmat =findViewById(R.id.lblmatt);
            btnent = findViewById(R.id.btnentrar);
            textus = findViewById(R.id.txtus);
            textpas = findViewById(R.id.txtpas);
            matricula = findViewById(R.id.txtmatricula);
            nombre_reg = findViewById(R.id.txtnombre);
            app_reg = findViewById(R.id.txtapp);
            apm_reg = findViewById(R.id.txtapm);
            pass_reg = findViewById(R.id.txtpass_reg);
            radP = findViewById(R.id.rdP);
            radR = findViewById(R.id.rdR);
            spsubdominios = findViewById(R.id.spin_subdom);
            correo = findViewById(R.id.lblcorreo);
            registerButton = findViewById(R.id.btnreg);
            getSupportActionBar().hide();
            // Installs the watcher that fills the sign-up e-mail while the student number is
            // typed.
            escribe();
            try {
                btnent.setEnabled(true);
                cont = 0;
                // dominios and actualizacion both contact the server, so an exception from either
                // lands in the catch below, which assumes no connection and disables the enter
                // button.
                dominios();
                // On a version mismatch the dialog cannot be dismissed by back or by touching
                // outside, and auto-login is skipped.
                if (actualizacion()) {
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(login.this);
                    View mView = getLayoutInflater().inflate(R.layout.actualizacion, null);
                    mBuilder.setView(mView);
                    mBuilder.setCancelable(false);
                    dialog = mBuilder.create();
                    dialog.show();
                } else {
                    // Auto-login runs only when all three saved keys exist, which happens after a
                    // successful login with the remember box checked.
                    if (checar_auto()) {
                        entrar_automatico();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getBaseContext(), "No tienes conexión a internet.", Toast.LENGTH_LONG).show();
                btnent.setEnabled(false);

            }


            // Default campus until a multi-campus domain is selected in the sign-up spinner.
            subb = "Principal";


            lblregistro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(Gravity.LEFT, true);
                }
            });
        }catch (Exception mm){
            Toast.makeText(getBaseContext(),mm.toString(),Toast.LENGTH_LONG).show();
        }
        // Teacher sign-up: the e-mail is typed by hand and the number field holds an employee
        // number; the watcher in escribe stops rewriting correo while this radio is checked.
        maestro_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                correo.setEnabled(true);
                matricula.setHint("No. de empleado");
                matricula.setText("");
                registrar = false;
            }
        });
        // Student sign-up locks the e-mail field because escribe derives it from the number.
        alumno_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                correo.setEnabled(false);
                matricula.setHint("Matrícula");
                matricula.setText("");
                registrar = true;
            }
        });
        // Switches the login field between a digits-only student number and a free-text teacher
        // e-mail whose domain is shown beside it.
        maestro_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(maestro_log.isChecked()) {
                    lblmat.setText("Correo");
                    maestro_chk = true;
                    lblcorreo_dom.setVisibility(View.VISIBLE);
                    // Free text lets a teacher type the part before the domain; unchecking
                    // restores digits-only input through the key listener below.
                    textus.setInputType(InputType.TYPE_CLASS_TEXT);
                    textus.setText("");
                    // For the one domain whose students and staff use different mail domains, the
                    // checkbox swaps dominio between the two forms; other domains keep what the
                    // spinner set.
                    if ("@alumnos.uacj.mx".equals(dominio_reg_login)) {
                        dominio = "@uacj.mx";
                        prefijo = "";
                    }
                    lblcorreo_dom.setText(dominio);
                }else {
                    lblmat.setText("Matrícula");
                    maestro_chk = false;
                    lblcorreo_dom.setVisibility(View.GONE);
                    lblcorreo_dom.setText("");
                    textus.setInputType(InputType.TYPE_CLASS_NUMBER);
                    textus.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                    textus.setText("");
                    if ("@alumnos.uacj.mx".equals(dominio_reg_login)) {
                        dominio = "@alumnos.uacj.mx";
                        prefijo = "al";
                    }
                }
            }
        });
    }

    /**
     * Opens the sign-up drawer from a view click, like the lblregistro listener in onCreate.
     */
    public void desliza(View view) {
        drawerLayout.openDrawer(Gravity.LEFT, true);
    }

    /**
     * Keeps the sign-up e-mail in step with the student number on every edit; clearing the number
     * clears the e-mail.
     */
    public void escribe() {
        matricula.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only student sign-up derives the address; teacher sign-up leaves what the user
                // typed.
                if (!maestro_reg.isChecked()) {
                    if (matricula.length() == 0)
                        correo.setText("");
                    else {
                        // Prefix per domain: the first and third branches add "al", the fourth
                        // adds "a", the rest none, e.g. 12345 under the fourth becomes a12345
                        // followed by the domain. The same table appears in both spinner listeners
                        // in dominios, so all three must stay in step.
                        if (dominio_reg.equals("@utcj.edu.mx"))
                            correo.setText("al" + matricula.getText() + dominio_reg);
                        else if (dominio_reg.equals("@itcj.edu.mx"))
                            correo.setText("" + matricula.getText() + dominio_reg);
                        else if (dominio_reg.equals("@alumnos.uacj.mx"))
                            correo.setText("al" + matricula.getText() + dominio_reg);
                        else if (dominio_reg.equals("@uach.mx"))
                            correo.setText("a" + matricula.getText() + dominio_reg);
                        else if (dominio_reg.equals("@utpn.edu.mx"))
                            correo.setText("" + matricula.getText() + dominio_reg);
                        else
                            correo.setText("" + matricula.getText() + dominio_reg);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    String  us,pas;
    /**
     * Builds us and pas from the form and hands them to entrar_general, which reads both fields.
     */
    public void entrar(View view) {
        if(maestro_log.isChecked()){
             us = textus.getText().toString();

        }
        else{
             // Student login: 12345 with prefijo "al" gives al12345, to which entrar_general later
             // adds dominio.
             us = prefijo + textus.getText();

        }
            pas = textpas.getText().toString();

         entrar_general();

    }

    /**
     * Loads the saved user, password and domain into the same fields entrar fills, overriding the
     * spinner's dominio, and logs in with them.
     */
    public void entrar_automatico(){
        us = sharedPreferences.getString("usuario",null);
        pas = sharedPreferences.getString("contra",null);
        dominio = sharedPreferences.getString("dominio",null);
        entrar_general();
    }

    /**
     * Needs us and pas set first by entrar or entrar_automatico.
     */
    public void entrar_general(){

        // An empty user or password shows the fill-all-fields message without contacting the
        // server.
        if (us.length() != 0 && pas.length() != 0) {

                // The server receives the full address, user plus dominio, and answers with a
                // comma-separated string.
                datos = manejador.login(inf.url+"/loginnew.php", us+dominio, pas);
                dato = datos.split(",");


                if (dato[0].equals("true")) {

                    // Index 3 is the session state: "0" lets the user in, "1" means a session is
                    // already open, and any other value is shown as maintenance.
                    if (dato[3].equals("0")) {
                        // Credentials are saved only on an allowed login, so a failed attempt
                        // never enables auto-login.
                        if(chkrec.isChecked()){

                            auto_login_datos(us,pas,dominio);
                        }
                        Intent carga = new Intent(getApplicationContext(), splash.class);
                        // Second request with "0" as its last argument; its reply is not read.
                        manejador.login(inf.url+"/logueo.php", us+dominio, "0");
                        carga.putExtra("tipo", dato[1]);//categoria
                        carga.putExtra("mat", dato[2]);//id del usuario
                        carga.putExtra("dominio", dominio);
                        carga.putExtra("subdominio", dato[4]);
                        startActivity(carga);
                        // Finishing this activity keeps the back button from returning to the
                        // login screen.
                        finish();
                    } else if (dato[3].equals("1")) {
                        Toast.makeText(this, "No puedes ingresar, ya tienes una sesión iniciada", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "Servicio no disponible por mantenimiento, disculpa las molestias", Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(this, dato[0], Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(this, "Favor de llenar todos los campos.", Toast.LENGTH_LONG).show();

    }
    /**
     * Fetches the domain list, fills the login and sign-up spinners from it and installs the
     * listeners that turn a spinner position into a domain, prefix and campus list.
     */
    public void dominios() {
        spdominio = findViewById(R.id.sp1);
        String txt_dom = manejador.bus_dominio(inf.url+"/consulta_dom.php");
        int con1=1;
        int con2=2;
        arr_domino = txt_dom.split(",");
        // Count N from element 0; the loops below read up to index 2N, so the reply needs 2N+1
        // elements.
        cant = Integer.valueOf(arr_domino[0]);
        List<String> list = new ArrayList<String>();

        // Collects the entries at odd positions 1, 3, 5 and so on.
        for (int i = 1; i <= cant; i++) {
            list.add(arr_domino[con1]);
            con1=con1 +2;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),  android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spdominio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id) {

                ((TextView) selectedItemView).setTextColor(Color.BLACK);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
        spreg=findViewById(R.id.spin_reg);
        List<String> list2 = new ArrayList<String>();

        // Entries at even positions 2, 4, 6 become the visible labels; with the reply 2,A,a,B,b
        // both spinners show a and b.
        for (int r = 1; r <= cant; r++) {
            list2.add(arr_domino[con2]);
            con2=con2 +2;
        }
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, list2);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spreg.setAdapter(adapter2);
        // Both spinners share adapter2, so position i in either maps to the pair at 2i+1 and 2i+2.
        spdominio.setAdapter(adapter2);
        spreg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id) {
                ((TextView) selectedItemView).setTextColor(Color.BLACK);
                // Worked example: with the reply 2,A,a,B,b, position 1 gives index 1+2 = 3, which
                // is B.
                indice= spreg.getSelectedItemPosition();
                // entries after the count alternate between two values per domain; this picks the first of the pair
                dominio_reg = arr_domino[(indice) + (indice+1)];

                List<String> listasubs = new ArrayList<String>();
                // Single-campus domains hide the campus spinner and reset subb to "Principal".
                if (dominio_reg.equals("@utcj.edu.mx")) {
                    spsubdominios.setVisibility(View.INVISIBLE);
                    subb = "Principal";
                    dato_correo_reg=dominio_reg;
                } else
                    if (dominio_reg.equals("@itcj.edu.mx")) {
                        // Multi-campus domains show the campus spinner; its own listener keeps
                        // subb equal to the campus name picked there.
                        spsubdominios.setVisibility(View.VISIBLE);
                        listasubs.clear();
                        listasubs.add("Campus 1");
                        listasubs.add("Campus 2");
                        spsubdominios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                                       int position, long id) {
                                ((TextView) selectedItemView).setTextColor(Color.BLACK);
                                int in = spsubdominios.getSelectedItemPosition();
                                subb = spsubdominios.getItemAtPosition(in).toString();

                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {
                        }
                        });
                        dato_correo_reg=dominio_reg;
                }
                    else
                        if (dominio_reg.equals("@alumnos.uacj.mx")) {
                            // Same pattern with five campus names for this domain.
                            spsubdominios.setVisibility(View.VISIBLE);
                            listasubs.clear();
                            listasubs.add("ICSA");
                            listasubs.add("IADA");
                            listasubs.add("ICB");
                            listasubs.add("IIT");
                            listasubs.add("CU");
                            spsubdominios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                                           int position, long id) {
                                    ((TextView) selectedItemView).setTextColor(Color.BLACK);
                                    int inn = spsubdominios.getSelectedItemPosition();
                                    subb = spsubdominios.getItemAtPosition(inn).toString();

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {
                                }
                            });
                            // A shorter suffix without the @ sign, so registrar's contains check
                            // accepts addresses in either this domain's student or staff form.
                            dato_correo_reg="uacj.mx";
                        } else
                            if (dominio_reg.equals("@uach.mx")) {
                                spsubdominios.setVisibility(View.INVISIBLE);
                                subb = "Principal";
                                dato_correo_reg=dominio_reg;
                        }
                else if (dominio_reg.equals("@utpn.edu.mx")) {
                    spsubdominios.setVisibility(View.INVISIBLE);
                    subb = "Principal";
                    dato_correo_reg=dominio_reg;
                } else {
                    // Any domain not listed above gets the number with no prefix.
                    correo.setText("" + matricula.getText() + dominio_reg);
                    subb = "Principal";
                    dato_correo_reg=dominio_reg;
                }
                // A fresh adapter replaces the campus list on each choice; for single-campus
                // domains the list is empty.
                ArrayAdapter<String> adaptadorsubs = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, listasubs);
                adaptadorsubs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spsubdominios.setAdapter(adaptadorsubs);


                // Rebuilds the e-mail right away, so switching school updates an already typed
                // number.
                if (matricula.length() == 0)
                    correo.setText("");
                else {
                    if (dominio_reg.equals("@utcj.edu.mx"))
                        correo.setText("al" + matricula.getText() + dominio_reg);
                    else if (dominio_reg.equals("@itcj.edu.mx"))
                        correo.setText("" + matricula.getText() + dominio_reg);
                    else if (dominio_reg.equals("@alumnos.uacj.mx"))
                        correo.setText("al" + matricula.getText() + dominio_reg);
                    else if (dominio_reg.equals("@uach.mx"))
                        correo.setText("a" + matricula.getText() + dominio_reg);
                    else if (dominio_reg.equals("@utpn.edu.mx"))
                        correo.setText("" + matricula.getText() + dominio_reg);
                    else
                        correo.setText("" + matricula.getText() + dominio_reg);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
        // Login spinner: maps the chosen position to dominio and prefijo for entrar and shows
        // dominio next to the teacher e-mail field.
        spdominio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id) {

                ((TextView) selectedItemView).setTextColor(Color.BLACK);
                indice_login = spdominio.getSelectedItemPosition();
                // Same 2i+1 lookup as the sign-up spinner, e.g. position 0 gives index 1.
                dominio_reg_login = arr_domino[(indice_login) + (indice_login+1)];

                // Each known domain sets dominio and the student prefix; an unknown domain keeps
                // the values from the previous choice.
                if (dominio_reg_login.equals("@utcj.edu.mx")) {
                    dominio = "@utcj.edu.mx";
                    prefijo="al";}
                if (dominio_reg_login.equals("@itcj.edu.mx")) {
                    dominio = "@itcj.edu.mx";
                    prefijo="";}
                if (dominio_reg_login.equals("@alumnos.uacj.mx")) {
                    // With the teacher box checked this domain uses its staff mail form; entrar
                    // ignores the prefix in that case.
                    if(maestro_log.isChecked()) {
                        dominio = "@uacj.mx";
                        prefijo = "al";
                    }else {
                        dominio = "@alumnos.uacj.mx";
                        prefijo = "al";
                    }
                }
                if (dominio_reg_login.equals("@uach.mx")) {
                    dominio = "@uach.mx";
                    prefijo="a";}
                if (dominio_reg_login.equals("@utpn.edu.mx")) {
                    dominio = "@utpn.edu.mx";
                    prefijo="";
                }
                lblcorreo_dom.setText(dominio);

                // Refreshes the sign-up e-mail from dominio_reg, the sign-up spinner's domain, not
                // the login choice.
                if (matricula.length() == 0)
                    correo.setText("");
                else {
                    if (dominio_reg.equals("@utcj.edu.mx"))
                        correo.setText("al" + matricula.getText() + dominio_reg);
                    else if (dominio_reg.equals("@itcj.edu.mx"))
                        correo.setText("" + matricula.getText() + dominio_reg);
                    else if (dominio_reg.equals("@alumnos.uacj.mx"))
                        correo.setText("al" + matricula.getText() + dominio_reg);
                    else if (dominio_reg.equals("@uach.mx"))
                        correo.setText("a" + matricula.getText() + dominio_reg);
                    else if (dominio_reg.equals("@utpn.edu.mx"))
                        correo.setText("" + matricula.getText() + dominio_reg);
                    else
                        correo.setText("" + matricula.getText() + dominio_reg);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });


    }

    /**
     * Validates the sign-up form, posts it with today's date and the campus in subb, and shows the
     * server's reply.
     */
    public void registrar(View view) {

        // Rejects the form when no sign-up domain was chosen (dato_correo_reg still null, e.g. the
        // list never loaded) or the address lacks that suffix, which also covers hand-typed
        // teacher addresses.
        if (dato_correo_reg == null || !correo.getText().toString().contains(dato_correo_reg)) {//sin escuela elegida (no cargaron)
            Toast.makeText(getApplicationContext(), " Registro no válido \n Verifica el formato de tu correo.", Toast.LENGTH_LONG).show();
            registrar = false;
        } else {

            String reg;
            String tipo = "";
            // Time.month is 0-based, so the month is raised by one below before the date is
            // formatted.
            today.setToNow();
            int dia = today.monthDay;
            int mes = today.month;
            int ano = today.year;
            // e.g. day 7 with month index 2 gives "7/3/" followed by the year, with no zero
            // padding.
            mes += 1;
            String fec = dia + "/" + mes + "/" + ano;
            // Name, both surnames and password must be non-empty; the number and e-mail are
            // covered only by the suffix check above.
            if (nombre_reg.length() != 0 && app_reg.length() != 0 && apm_reg.length() != 0 && pass_reg.length() != 0) {
                // tipo stays empty when neither radio button is checked.
                if (radP.isChecked())
                    tipo = "peaton";
                else if (radR.isChecked())
                    tipo = "raitero";
                // The reply text is shown as-is, and the form is cleared whatever the server said.
                reg = manejador.registrar(inf.url+"/registra_app.php", matricula.getText().toString().trim(), correo.getText().toString(), nombre_reg.getText().toString(), app_reg.getText().toString(), apm_reg.getText().toString(), pass_reg.getText().toString(), tipo, fec, subb);
                Toast men = Toast.makeText(getApplicationContext(), reg, Toast.LENGTH_LONG);
                men.setGravity(Gravity.CENTER, 0, 0);
                men.show();
                matricula.setText("");
                correo.setText("");
                nombre_reg.setText("");
                app_reg.setText("");
                apm_reg.setText("");
                pass_reg.setText("");

            } else {
                Toast men = Toast.makeText(getApplicationContext(), "Favor de llenar todos los campos.", Toast.LENGTH_LONG);
                men.setGravity(Gravity.CENTER, 0, 0);
                men.show();
            }

        }


    }

    /**
     * Offers inf.mensaje_compartir to any app that accepts plain text, through the system chooser.
     */
    public void compartir(View view) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Add data to the intent, the receiving app will decide what to do with it.
        intent.putExtra(Intent.EXTRA_TEXT,inf.mensaje_compartir);
        startActivity(Intent.createChooser(intent, "Comparte RAIT"));
    }
    /**
     * Removes every saved key, so checar_auto returns false until the next remembered login.
     */
    private void borrar()
    {
        editor.clear();
        editor.commit();
    }

    /**
     * commit writes synchronously, so the values are stored before entrar_general finishes the
     * activity.
     */
    public void auto_login_datos(String usi,String pasi,String domi){
        editor.putString("usuario",usi);
        editor.putString("contra",pasi);
        editor.putString("dominio",domi);
        editor.commit();
    }

    /**
     * All three keys must exist; entrar_automatico reads each of them.
     */
    public boolean checar_auto(){
          return sharedPreferences.contains("usuario")&&sharedPreferences.contains("contra")&&sharedPreferences.contains("dominio");
    }

    /**
     * Reads the active network on each connectivity broadcast and passes it to onNetworkChange,
     * which may be null when no network is active.
     */
    private BroadcastReceiver networkStateReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = manager.getActiveNetworkInfo();
            onNetworkChange(ni);
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered only while the screen is in the foreground, paired with the unregister in
        // onPause.
        registerReceiver(networkStateReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause()
    {
        // Must match the registration in onResume; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(networkStateReceiver);
        super.onPause();
    }

    /**
     * A connected state repeats onCreate's start-up: re-enable entry, reload domains, check the
     * version and try auto-login; any other non-null state shows a snackbar and disables the enter
     * button.
     */
    private void onNetworkChange(NetworkInfo networkInfo) {
        // A null NetworkInfo, meaning no active network, changes nothing here.
        if (networkInfo != null) {
            if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
            {
                btnent.setEnabled(true);
                cont = 0;
                dominios();
                if (actualizacion()) {
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(login.this);
                    View mView = getLayoutInflater().inflate(R.layout.actualizacion, null);
                    mBuilder.setView(mView);
                    mBuilder.setCancelable(false);
                    dialog = mBuilder.create();
                    dialog.show();
                } else {
                    if (checar_auto()) {
                        entrar_automatico();
                    }
                }
            }
            else
            {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.layoutfondo), "Sin conexión a internet", Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(getResources().getColor(R.color.barras));
                snackbar.show();
                btnent.setEnabled(false);
            }
        }
    }

    /**
     * Any reply other than exactly the installed string, including an empty or failed reply,
     * counts as an update and triggers the blocking dialog.
     */
    public boolean actualizacion(){
        String version_online = updateChecker.doInBackground();
        String version_instalada = "4.6";

        if(version_instalada.equals(version_online))
            return false;
        else
            return true;
    }
    /**
     * Opens this app's store listing and closes the screen.
     */
    public void ir(View view) {

        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        // Tries the store app's URI first; when no activity handles it, the catch opens the
        // store's web page instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        finish();
    }
}
