package com.calnedor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Manejador_bd {

    public String post(String posturl, double lat, double lon, String mat, String dom) {
        String rec="";
        try {
            // Creamos un nuevo cliente http
            HttpClient cliente = new DefaultHttpClient();
            //creamos el objeto httppost nosotros enviaremos el archivo post
            HttpPost httppost = new HttpPost(posturl);
            // Creamos un par de nombres y valores
            List<NameValuePair> datos = new ArrayList<NameValuePair>();
            datos.add(new BasicNameValuePair("lat", String.valueOf(lat)));
            datos.add(new BasicNameValuePair("lon", String.valueOf(lon)));
            datos.add(new BasicNameValuePair("mat", mat));
            datos.add(new BasicNameValuePair("dom", dom));
            //le asignamos al objeto httppost un objeto de tipo formentity par ahacer el envio del post
            httppost.setEntity(new UrlEncodedFormEntity(datos));
            //ejecutamos y ecibimos la informacion de respuesta
            HttpResponse resp = cliente.execute(httppost);

            HttpEntity ent = resp.getEntity();

            // cargamos la respuesta a un string
            rec = EntityUtils.toString(ent);

        } catch (Exception e) {
            rec = e.toString();

        }

        return rec;
    }

    public String post3(String posturl, double lat, double lon, String mat, String dom, String sub) {
        String rec="";

        try {
            // Creamos un nuevo cliente http
            HttpClient cliente = new DefaultHttpClient();

            //creamos el objeto httppost nosotros enviaremos el archivo post
            HttpPost httppost = new HttpPost(posturl);

            // Creamos un par de nombres y valores
            List<NameValuePair> datos = new ArrayList<NameValuePair>();
            datos.add(new BasicNameValuePair("lat", String.valueOf(lat)));
            datos.add(new BasicNameValuePair("lon", String.valueOf(lon)));
            datos.add(new BasicNameValuePair("mat", mat));
            datos.add(new BasicNameValuePair("dom", dom));
            datos.add(new BasicNameValuePair("subdom", sub));


            //le asignamos al objeto httppost un objeto de tipo formentity par ahacer el envio del post
            httppost.setEntity(new UrlEncodedFormEntity(datos));

            //ejecutamos y ecibimos la informacion de respuesta
            HttpResponse resp = cliente.execute(httppost);

            HttpEntity ent = resp.getEntity();

            // cargamos la respuesta a un string
            rec = EntityUtils.toString(ent);

        } catch (Exception e) {
            rec = e.toString();

        }

        return rec;
    }

    public String consulta_noti(String posturl,String mat){
        String rec;
        try {
            // Creamos un nuevo cliente http
            HttpClient cliente = new DefaultHttpClient();

            //creamos el objeto httppost nosotros enviaremos el archivo post
            HttpPost httppost = new HttpPost(posturl);

            // Creamos un par de nombres y valores
            List<NameValuePair> datos = new ArrayList<NameValuePair>();
            datos.add(new BasicNameValuePair("mat", String.valueOf(mat)));

            //le asignamos al objeto httppost un objeto de tipo formentity par ahacer el envio del post
            httppost.setEntity(new UrlEncodedFormEntity(datos));

            //ejecutamos y ecibimos la informacion de respuesta
            HttpResponse resp = cliente.execute(httppost);

            HttpEntity ent = resp.getEntity();

            // cargamos la respuesta a un string
            rec = EntityUtils.toString(ent);

        } catch (Exception e) {
            rec = e.toString();

        }

        return rec;
    }

    public void dar_rait(String posturl, String mat, String mat_r,String dominio) {
        try {
            // Creamos un nuevo cliente http
            HttpClient cliente = new DefaultHttpClient();

            //creamos el objeto httppost nosotros enviaremos el archivo post
            HttpPost httppost = new HttpPost(posturl);

            // Creamos un par de nombres y valores
            List<NameValuePair> datos = new ArrayList<NameValuePair>();
            datos.add(new BasicNameValuePair("mat", mat));
            datos.add(new BasicNameValuePair("matr", mat_r));
            datos.add(new BasicNameValuePair("dom", dominio));

            //le asignamos al objeto httppost un objeto de tipo formentity par ahacer el envio del post
            httppost.setEntity(new UrlEncodedFormEntity(datos));

            //ejecutamos y ecibimos la informacion de respuesta
           HttpResponse resp = cliente.execute(httppost);

            HttpEntity ent = resp.getEntity();

            // leemos la respuesta, que no se usa, para liberar la conexión
            EntityUtils.toString(ent);

        } catch (Exception e) {
        }

    }

    public String bus_dominio(String posturl) {
        String rec="";
        try {
            // Creamos un nuevo cliente http
            HttpClient cliente = new DefaultHttpClient();

            //creamos el objeto httppost nosotros enviaremos el archivo post
            HttpPost httppost = new HttpPost(posturl);

            // Creamos un par de nombres y valores
            List<NameValuePair> datos = new ArrayList<NameValuePair>();

            //le asignamos al objeto httppost un objeto de tipo formentity par ahacer el envio del post
            httppost.setEntity(new UrlEncodedFormEntity(datos));

            //ejecutamos y ecibimos la informacion de respuesta
            HttpResponse resp = cliente.execute(httppost);

            HttpEntity ent = resp.getEntity();

            // cargamos la respuesta a un string
            rec = EntityUtils.toString(ent);

        } catch (Exception e) {
            rec = e.toString();

        }

        return rec;
    }

    public String login(String posturl, String us, String pas) {
        String rec="";
        try {
            // Creamos un nuevo cliente http
            HttpClient cliente = new DefaultHttpClient();

            //creamos el objeto httppost nosotros enviaremos el archivo post
            HttpPost httppost = new HttpPost(posturl);

            // Creamos un par de nombres y valores
            List<NameValuePair> datos = new ArrayList<NameValuePair>();
            datos.add(new BasicNameValuePair("usu", us));

            datos.add(new BasicNameValuePair("pas", pas));

            //le asignamos al objeto httppost un objeto de tipo formentity par ahacer el envio del post
            httppost.setEntity(new UrlEncodedFormEntity(datos));

            //ejecutamos y ecibimos la informacion de respuesta
            HttpResponse resp = cliente.execute(httppost);

            HttpEntity ent = resp.getEntity();

            // cargamos la respuesta a un string
            rec = EntityUtils.toString(ent);

        } catch (Exception e) {
            rec = e.toString();

        }

        return rec;
    }

    public void historial(String posturl, String mat_p, String mat_r, String fecha, String hora, Double lat, Double lon, String dom, String sub) {
        try {
            // Creamos un nuevo cliente http
            HttpClient cliente = new DefaultHttpClient();
            //creamos el objeto httppost nosotros enviaremos el archivo post
            HttpPost httppost = new HttpPost(posturl);
            // Creamos un par de nombres y valores
            List<NameValuePair> datos = new ArrayList<NameValuePair>();
            datos.add(new BasicNameValuePair("matp", String.valueOf(mat_p)));
            datos.add(new BasicNameValuePair("matr", String.valueOf(mat_r)));
            datos.add(new BasicNameValuePair("fec", String.valueOf(fecha)));
            datos.add(new BasicNameValuePair("hr", String.valueOf(hora)));
            datos.add(new BasicNameValuePair("lat", String.valueOf(lat)));
            datos.add(new BasicNameValuePair("lon", String.valueOf(lon)));
            datos.add(new BasicNameValuePair("dom", String.valueOf(dom)));
            datos.add(new BasicNameValuePair("subdom", String.valueOf(sub)));

            //le asignamos al objeto httppost un objeto de tipo formentity par ahacer el envio del post
            httppost.setEntity(new UrlEncodedFormEntity(datos));

            //ejecutamos y ecibimos la informacion de respuesta
            HttpResponse resp = cliente.execute(httppost);

            HttpEntity ent = resp.getEntity();

            // leemos la respuesta, que no se usa, para liberar la conexión
            EntityUtils.toString(ent);

        } catch (Exception e) {

        }


    }

    public String registrar(String posturl, String matricula, String correo, String nombre, String a_p, String a_m, String contra, String tipo, String fecha,String sub) {
        String rec="";
        try {
            // Creamos un nuevo cliente http
            HttpClient cliente = new DefaultHttpClient();

            //creamos el objeto httppost nosotros enviaremos el archivo post
            HttpPost httppost = new HttpPost(posturl);

            // Creamos un par de nombres y valores
            List<NameValuePair> datos = new ArrayList<NameValuePair>();
            datos.add(new BasicNameValuePair("mat", matricula));
            datos.add(new BasicNameValuePair("corr", correo));
            datos.add(new BasicNameValuePair("nom", nombre));
            datos.add(new BasicNameValuePair("app", a_p));
            datos.add(new BasicNameValuePair("apm", a_m));
            datos.add(new BasicNameValuePair("contra", contra));
            datos.add(new BasicNameValuePair("tipo", tipo));
            datos.add(new BasicNameValuePair("fecha", fecha));
            datos.add(new BasicNameValuePair("subdom",sub));

            //le asignamos al objeto httppost un objeto de tipo formentity par ahacer el envio del post
            httppost.setEntity(new UrlEncodedFormEntity(datos));

            //ejecutamos y ecibimos la informacion de respuesta
            HttpResponse resp = cliente.execute(httppost);

            HttpEntity ent = resp.getEntity();

            // cargamos la respuesta a un string
            rec = EntityUtils.toString(ent);

        } catch (Exception e) {
            rec = e.toString();

        }

        return rec;
    }

    public String publica(String posturl, String mat, String titulo, String contenido, String icono, String fecha, String hora, String tipo,String dominio, String subdom) {
        String rec;
        try {
            // Creamos un nuevo cliente http
            HttpClient cliente = new DefaultHttpClient();

            //creamos el objeto httppost nosotros enviaremos el archivo post
            HttpPost httppost = new HttpPost(posturl);

            // Creamos un par de nombres y valores
            List<NameValuePair> datos = new ArrayList<NameValuePair>();
            datos.add(new BasicNameValuePair("mat", mat));
            datos.add(new BasicNameValuePair("tit", titulo));
            datos.add(new BasicNameValuePair("cont", contenido));
            datos.add(new BasicNameValuePair("icono", icono));

            datos.add(new BasicNameValuePair("fec", fecha));
            datos.add(new BasicNameValuePair("hr", hora));
            datos.add(new BasicNameValuePair("tipo", tipo));
            datos.add(new BasicNameValuePair("dominio",dominio));
            datos.add(new BasicNameValuePair("subdom",subdom));


            //le asignamos al objeto httppost un objeto de tipo formentity par ahacer el envio del post
            httppost.setEntity(new UrlEncodedFormEntity(datos));


            //ejecutamos y ecibimos la informacion de respuesta
            HttpResponse resp = cliente.execute(httppost);

            HttpEntity ent = resp.getEntity();

            // cargamos la respuesta a un string
            rec = EntityUtils.toString(ent);

        } catch (Exception e) {
            rec = e.toString();

        }
        return rec;

    }

    public String post2(String posturl,String mat, String dom,String subdom){
        String rec;
        try {
            // Creamos un nuevo cliente http
            HttpClient cliente = new DefaultHttpClient();

            //creamos el objeto httppost nosotros enviaremos el archivo post
            HttpPost httppost = new HttpPost(posturl);

            // Creamos un par de nombres y valores
            List<NameValuePair> datos = new ArrayList<NameValuePair>();
            datos.add(new BasicNameValuePair("mat",mat));
            datos.add(new BasicNameValuePair("dom", dom));
            datos.add(new BasicNameValuePair("subdom", subdom));

            //le asignamos al objeto httppost un objeto de tipo formentity par ahacer el envio del post
            httppost.setEntity(new UrlEncodedFormEntity(datos));

            //ejecutamos y ecibimos la informacion de respuesta
            HttpResponse resp = cliente.execute(httppost);

            HttpEntity ent = resp.getEntity();

            // cargamos la respuesta a un string
            rec = EntityUtils.toString(ent);

        } catch (Exception e) {
            rec = e.toString();

        }

        return rec;
    }
    public void postpuntos(String posturl,String mat, String dom,String subdom){
        try {
            // Creamos un nuevo cliente http
            HttpClient cliente = new DefaultHttpClient();

            //creamos el objeto httppost nosotros enviaremos el archivo post
            HttpPost httppost = new HttpPost(posturl);

            // Creamos un par de nombres y valores
            List<NameValuePair> datos = new ArrayList<NameValuePair>();
            datos.add(new BasicNameValuePair("mat",mat));
            datos.add(new BasicNameValuePair("dom", dom));
            datos.add(new BasicNameValuePair("subdom", subdom));

            //le asignamos al objeto httppost un objeto de tipo formentity par ahacer el envio del post
            httppost.setEntity(new UrlEncodedFormEntity(datos));

            //ejecutamos y ecibimos la informacion de respuesta
            HttpResponse resp = cliente.execute(httppost);

            HttpEntity ent = resp.getEntity();

            // leemos la respuesta, que no se usa
            EntityUtils.toString(ent);

        } catch (Exception e) {


        }


    }

    // Los valores van aparte del SQL: el servidor los pone en cada ? como parámetros
    public void query(String posturl, String query, String... valores) {
        try {
            // Creamos un nuevo cliente http
            HttpClient cliente = new DefaultHttpClient();
            //creamos el objeto httppost nosotros enviaremos el archivo post
            HttpPost httppost = new HttpPost(posturl);
            // Creamos un par de nombres y valores
            List<NameValuePair> datos = new ArrayList<NameValuePair>();
            datos.add(new BasicNameValuePair("query", query));
            for (String valor : valores) datos.add(new BasicNameValuePair("valor[]", valor));
            //le asignamos al objeto httppost un objeto de tipo formentity par ahacer el envio del post
            httppost.setEntity(new UrlEncodedFormEntity(datos));
            HttpResponse resp = cliente.execute(httppost);
            HttpEntity ent = resp.getEntity();
            // leemos la respuesta, que no se usa, para liberar la conexión
            EntityUtils.toString(ent);
        } catch (Exception e) {

        }
    }

    public String query2(String posturl, String query, String... valores) {
        String rec;
        try {
            // Creamos un nuevo cliente http
            HttpClient cliente = new DefaultHttpClient();
            //creamos el objeto httppost nosotros enviaremos el archivo post
            HttpPost httppost = new HttpPost(posturl);
            // Creamos un par de nombres y valores
            List<NameValuePair> datos = new ArrayList<NameValuePair>();
            datos.add(new BasicNameValuePair("query", query));
            for (String valor : valores) datos.add(new BasicNameValuePair("valor[]", valor));
            //le asignamos al objeto httppost un objeto de tipo formentity par ahacer el envio del post
            httppost.setEntity(new UrlEncodedFormEntity(datos));
            HttpResponse resp = cliente.execute(httppost);
            HttpEntity ent = resp.getEntity();
            rec = EntityUtils.toString(ent);
        } catch (Exception e) {
            rec = e.toString();
        }
        return rec;
    }
}
