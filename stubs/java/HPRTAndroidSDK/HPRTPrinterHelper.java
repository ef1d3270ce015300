/*
 * Stand-in for the vendor's ECLine/HPRT printer SDK (HPRTAndroidSDK), which no registry serves.
 * Only the members the app calls are here. The printer is a plain stand-in: the port opens only
 * for a MAC that is a bonded device of the default BluetoothAdapter, and everything printed is
 * appended to {@link #impreso} and logged instead of being sent to a device.
 */
package HPRTAndroidSDK;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HPRTPrinterHelper {

    private static final String TAG = "HPRTPrinterHelper";

    /**
     * Cut mode for CutPaper: feed, then partial cut (GS V 66).
     */
    public static final int HPRT_PARTIAL_CUT_FEED = 66;

    /**
     * Every text and QR code printed while the port was open, in order; QR codes are prefixed
     * with "QR:".
     */
    public static final List<String> impreso = Collections.synchronizedList(new ArrayList<String>());

    private static String portOpened = null;

    public HPRTPrinterHelper() {
    }

    public HPRTPrinterHelper(Context context, String printerName) {
        Log.i(TAG, "Printer model " + printerName);
    }

    /**
     * portSetting is "Bluetooth,&lt;MAC&gt;". Returns 0 when the MAC is a bonded device, -1
     * otherwise.
     */
    public static int PortOpen(String portSetting) {
        String mac = portSetting.substring(portSetting.indexOf(',') + 1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return -1;

        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getAddress().equalsIgnoreCase(mac)) {
                portOpened = mac;
                Log.i(TAG, "PortOpen " + mac);
                return 0;
            }
        }
        Log.i(TAG, "PortOpen " + mac + ": not a paired device");
        return -1;
    }

    public static int PortClose() {
        Log.i(TAG, "PortClose " + portOpened);
        portOpened = null;
        return 0;
    }

    public static int PrintText(String text) {
        return print(text);
    }

    public static int PrintQRCode(String data, int size, int errorLevel, int justification) {
        return print("QR:" + data);
    }

    /**
     * Answers the property queries Impresion makes: 0x24 gives a printable width of 384 dots
     * (58 mm paper) in little-endian, every other property is zero. Returns -1 with the port
     * closed.
     */
    public static int CapturePrinterFunction(int function, int[] propType, byte[] value, int[] dataLen) {
        if (portOpened == null)
            return -1;

        Arrays.fill(value, (byte) 0);
        dataLen[0] = 1;
        if (function == 0x24) {
            value[0] = (byte) (384 & 0xff);
            value[1] = (byte) (384 >> 8);
            dataLen[0] = 2;
        }
        return 0;
    }

    public static int SetCharacterSet(int characterSet) {
        return command("SetCharacterSet " + characterSet);
    }

    public static int PrintAndFeedNLine(int lines) {
        return command("PrintAndFeedNLine " + lines);
    }

    public static int CutPaper(int cutMode, int distance) {
        return command("CutPaper " + cutMode + " " + distance);
    }

    public static int OpenCashdrawer(int drawer) {
        return command("OpenCashdrawer " + drawer);
    }

    public static int BeepBuzzer(int times, int duration) {
        return command("BeepBuzzer " + times + " " + duration);
    }

    private static int print(String text) {
        if (portOpened == null)
            return -1;
        impreso.add(text);
        Log.i(TAG, "Print " + text);
        return 0;
    }

    private static int command(String command) {
        if (portOpened == null)
            return -1;
        Log.i(TAG, command);
        return 0;
    }
}
