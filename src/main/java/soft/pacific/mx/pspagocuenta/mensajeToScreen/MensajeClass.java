/*
 * Builds a long-duration Toast with the given text; the caller must call show.
 */
package soft.pacific.mx.pspagocuenta.mensajeToScreen;

import android.content.Context;
import android.widget.Toast;

public class MensajeClass {


    public static  Toast toast(Context  app,String  texto ) {
        return Toast.makeText(app,texto, Toast.LENGTH_LONG);
    }


}
