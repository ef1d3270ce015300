/*
 * Checks whether a Bluetooth printer with a given MAC address can be found and queried through the
 * StarIO library.
 */
package soft.pacific.mx.pspagocuenta.util;

import android.content.Context;

import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import java.util.ArrayList;

public class Impresora {


Context context;

    public Impresora(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when the search lists a port whose MAC address equals the argument exactly
     * and both opening that port and reading its status succeed; any StarIOPortException yields
     * false.
     */
    public Boolean impresoraDetectada (String macImpresora){
        Boolean detectada =false;
        try
        {
            ArrayList<PortInfo> mPortList = StarIOPort.searchPrinter("BT:",context);
            String portMac ="";
            PortInfo mportInfo = null;
            if (mPortList != null)
            {
                for (int u = 0; u < mPortList.size(); u++)
                {
                    mportInfo = mPortList.get(u);
                    portMac = mportInfo.getMacAddress();
                    if (portMac.equals(macImpresora))
                    {
                        detectada = true;
                        break;
                    }
                }

            }

            if (detectada == true)
            {
                String portname     = mportInfo.getPortName();

                // Opens with a 10000 ms timeout, then waits half a second before asking for
                // status.
                StarIOPort port = StarIOPort.getPort(portname, null, 10000, context);
                try
                {
                   Thread.sleep(500);
                }
                catch(InterruptedException e) {}

                StarPrinterStatus status;
                try
                {
                    status = port.retreiveStatus();
                }
                finally
                {
                    // Released in finally so the port is freed even when the status read throws.
                    StarIOPort.releasePort(port);
                }

                boolean offline = status.offline;

            }
        }
        catch (StarIOPortException a){
            detectada = false;
            ArrayList<PortInfo> mPortList = new ArrayList<PortInfo>();
        }


        return detectada;

    }

}
