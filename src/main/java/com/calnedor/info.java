/*
 * Holds shared static settings and session values. url comes from the "rait.url" system property
 * or a default, and urlimg is derived from it; filtro maps an email domain to a school name.
 */
package com.calnedor;

public class info {
    //datos principales
    public static String url= System.getProperty("rait.url", "https://api.example/app/");
    public static String urlimg= url + "imagenes/";
    public static String escuela,mat,yo,dom;
    public static int fondo=0;


    public static String mensaje_compartir = "Te invito a utilizar RAIT \n"
            +"https://play.google.com/store/apps/details?id=com.calnedor";

    public void filtro(String dominio){
        if(dominio.equals("@utcj.edu.mx")){
            escuela="UTCJ";
        }
        else if(dominio.equals("@itcj.edu.mx")){
            escuela="ITCJ";
        }
        else if(dominio.contains("uacj.mx")){
            escuela="UACJ";
        }
        else{
            escuela=dominio;
        }
    }

}
