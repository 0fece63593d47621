/*
 * Handles the "Cancelar" action posted from the coupon notification. It copies the static user
 * fields from info, shows a centered toast, sends mat+dom and a message built from yo to
 * crear_noti.php through dar_rait, and then removes the notification with id 1.
 */
package com.calnedor;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

public class cancela extends BroadcastReceiver {
    Manejador_bd handler = new Manejador_bd();
    info inff = new info();
    private static String mat,yoo,dom;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Al recibir la accion "Cancelar" se avisa al raitero y se quita la notificacion
        String action = intent.getAction();
        mat=inff.mat;
        yoo=inff.yo;
        dom=inff.dom;
        if(action.equals("Cancelar")){
            Toast men = Toast.makeText(context, "Se envió una notificación a tu Raitero", Toast.LENGTH_LONG);
            men.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
            men.show();
            handler.dar_rait(inff.url+"/crear_noti.php", mat+dom, yoo+" Ha confirmado","");

            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 1 matches the id that cupon_grande.notificar uses, so this removes that
            // notification.
            nm.cancel(1);


        }

    }
}
