/*
 * Checks and prepares the pinpad link. Through PclUtilities it finds the paired Bluetooth
 * companion whose address matches the given one, then reports or changes its activation. On API
 * levels above 21 it also writes that address to the private file named
 * Constantes.strArchivoConfiguracion. conexionSocketPinPad tests a TCP connection to the local
 * address and port set in Constantes. Each method builds its own PclUtilities or Socket, and the
 * companion, file and socket methods turn exceptions into a false result.
 */
package com.pelnonix.libpropago.mylibs;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.util.Log;
import android.widget.Toast;

import com.alnolix.pclservice.PclService;
import com.alnolix.pclutilities.PclUtilities;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Set;

class PinpadManagement
{
    private Context oContext;
    private BluetoothAdapter bAdapter;
    private PclService oPclService;

    PinpadManagement(Context context, PclService oPclService)
    {
        this.oContext = context;
        this.oPclService = oPclService;
    }

    /**
     * True only when a default adapter exists and is in STATE_ON; turning on, turning off and no
     * adapter all give false.
     */
    Boolean statusBluetooth()
    {
        Boolean bResult = false;
        this.bAdapter = BluetoothAdapter.getDefaultAdapter();

        if (this.bAdapter != null && bAdapter.getState() == BluetoothAdapter.STATE_ON)
        {
            bResult = true;
        }

        return  bResult;
    }

    /**
     * Returns the activation state of the companion whose trimmed address equals the trimmed
     * argument, or false when none matches or anything throws, a null argument included.
     */
    Boolean statusCompanionPipPad(String sAdrressTerminal)
    {
        Boolean bResult = false;
        try
        {
            // The same configuration file name that initService passes to the service.
            PclUtilities mPclUtilities = new PclUtilities(this.oContext, oContext.getPackageName(), Constantes.strArchivoConfiguracion);
            for (PclUtilities.BluetoothCompanion bcItem: mPclUtilities.GetPairedCompanions())
            {
                if(sAdrressTerminal.trim().equals(bcItem.getBluetoothDevice().getAddress().trim()))
                {
                    // store the address of the matching companion
                    if (Build.VERSION.SDK_INT > 21)
                    {
                        // As a side effect, the matching address is written to the configuration
                        // file even though this method only reports status.
                        this.storeCompanion(bcItem.getBluetoothDevice().getAddress(), Constantes.strArchivoConfiguracion);
                    }
                    bResult = bcItem.isActivated();
                    break;
                }
            }
        }
        catch(Exception ex)
        {
            bResult = false;
            Log.println(Log.INFO,"Error", ex.getMessage());
        }

        return  bResult;
    }

    /**
     * Returns true when the matching companion is already active, the result of activate() when it
     * is not, and false when none matches or an exception occurs.
     */
    Boolean companionPipPad(String sAdrressTerminal)
    {
        Boolean bResult = false;

        try
        {
            PclUtilities mPclUtilities = new PclUtilities(this.oContext, oContext.getPackageName(), Constantes.strArchivoConfiguracion);

            // get the paired Bluetooth companions
            Set<PclUtilities.BluetoothCompanion> setBC = mPclUtilities.GetPairedCompanions();

            // without paired companions there is nothing to activate
            if (setBC != null || bResult == true)
            {
                for (PclUtilities.BluetoothCompanion bcItem : setBC)
                {
                    // Reached after an already-active match sets bResult; the next pass returns at
                    // once, and a match on the last item instead returns true after the loop.
                    if (bResult)
                    {
                        return bResult;
                    }

                    if(sAdrressTerminal.trim().equals(bcItem.getBluetoothDevice().getAddress().trim()))
                    {
                        // activate the matching companion if it is not active yet
                        if (!bcItem.isActivated())
                        {
                            if (Build.VERSION.SDK_INT > 21) {
                                this.storeCompanion(bcItem.getBluetoothDevice().getAddress(), Constantes.strArchivoConfiguracion);
                            }
                            // Calls activate only for an inactive match and returns its result at
                            // once.
                            bResult = bcItem.activate();
                            return bResult;
                        } else
                        {
                            bResult = true;
                        }
                    }
                }
            }
        }
        catch (final Exception ex)
        {
            bResult = false;
            Log.println(Log.INFO, "Error", ex.getMessage());
            // Toast needs a Looper thread; this path can run from an AsyncTask background thread,
            // so the toast is shown on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(oContext, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
        return bResult;
    }

    /**
     * Writes only the address into the file; opening it without append replaces earlier content.
     * Any exception is printed and gives false.
     */
    private boolean storeCompanion(String companion, String mFileName)
    {
        try {
            // write the companion address to a private file of this package
            Context packageContext = this.oContext.createPackageContext(this.oContext.getPackageName(),  0);
            FileOutputStream outputStream = packageContext.openFileOutput(mFileName, this.oContext.MODE_PRIVATE);

            OutputStreamWriter w = new OutputStreamWriter(outputStream);

            w.write(companion);
            w.flush();
            w.close();
            outputStream.close();

            return true;
        } catch (Exception e) {
            System.out.println("IOException : " + e);
            return false;
        }
    }

    /**
     * Returns true only if a connect to Constantes.strDireccionLocal on Constantes.intPuerto
     * succeeds within Constantes.intTimeOut milliseconds. Every exception,
     * NetworkOnMainThreadException included, gives false, so a true result needs a background
     * thread.
     */
    Boolean conexionSocketPinPad()
    {
        Boolean bResult = false;
        try
        {
            Socket oSocket = new Socket();
            InetSocketAddress serverAddr = new InetSocketAddress(InetAddress.getByName(Constantes.strDireccionLocal), Constantes.intPuerto);

            oSocket.connect(serverAddr, Constantes.intTimeOut);
            if (oSocket.isConnected()) {
                bResult = true;
                oSocket.close();
            }
            oSocket.close();
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
        } catch (ConnectException ex) {
            ex.printStackTrace();
        } catch (NetworkOnMainThreadException ex) {
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bResult;

    }
}
