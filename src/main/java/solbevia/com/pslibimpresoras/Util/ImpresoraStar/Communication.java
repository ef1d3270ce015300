package solbevia.com.pslibimpresoras.Util.ImpresoraStar;

import android.content.Context;
import android.util.Log;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import solbevia.com.pslibimpresoras.R;

/**
 * Sends command bytes to a Star printer through the StarIO SDK in one checked block.
 */
public class Communication {

    /**
     * Success, or the step at which the send failed.
     */
    public enum Result {
        Success,
        ErrorOpenPort,
        ErrorBeginCheckedBlock,
        ErrorWritePort,
        ErrorEndCheckedBlock
    }

    /**
     * Opens the port, writes the commands between beginCheckedBlock and endCheckedBlock and always
     * releases the port. A printer reported offline by either block fails that step.
     */
    public static Result sendCommands(byte[] commands, String portName, String portSettings, int timeout, Context context) {
        // result is moved forward before each step, so the catch reports the step that failed. A
        // throw from writePort leaves ErrorWritePort.
        Result result = Result.ErrorOpenPort;
        StarIOPort port = null;

        try {
            port = StarIOPort.getPort(portName, portSettings, timeout, context);

            result = Result.ErrorBeginCheckedBlock;
            StarPrinterStatus status = port.beginCheckedBlock();
            // Offline is thrown as the port exception so it lands in the same catch and keeps the
            // current step.
            if (status.offline)
                throw new StarIOPortException("A printer is offline");

            result = Result.ErrorWritePort;
            port.writePort(commands, 0, commands.length);

            result = Result.ErrorEndCheckedBlock;
            status = port.endCheckedBlock();
            if (status.offline)
                throw new StarIOPortException("A printer is offline");

            result = Result.Success;
        } catch (StarIOPortException e) {
            Log.e(context.getString(R.string.app_name), "Communication --> sendCommands " + result + " " + e.getMessage(), e);
        } finally {
            // port is null when getPort failed, and only an opened port is released.
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException e) {
                    // A failed release is only logged and leaves result, even Success, unchanged.
                    Log.e(context.getString(R.string.app_name), "Communication --> releasePort " + e.getMessage(), e);
                }
            }
        }

        return result;
    }
}
