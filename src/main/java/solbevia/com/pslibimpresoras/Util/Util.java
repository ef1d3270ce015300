package solbevia.com.pslibimpresoras.Util;

import android.content.Context;

import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

import java.util.List;

/**
 * Wraps Star Micronics printer discovery so callers supply only an Android context.
 */
public class Util {
    Context context;

    /**
     * Constructor de la clase Util
     * @param context Contexto actual de la actividad
     */
    public Util(Context context){
        this.context = context;
    }

    /**
     * Función que nos devuelve la lista de las impresoras emparejadas
     * */
    public List<PortInfo> obtenerImpresorasEmparejadas() throws StarIOPortException {
        // The "BT:" prefix limits the search to Bluetooth ports; failures surface as
        // StarIOPortException to the caller.
        return StarIOPort.searchPrinter("BT:",context);
    }
}
