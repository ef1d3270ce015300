/*
 * Gathers helpers for turning Base64 text into a bitmap and for checking network access two ways.
 */
package soft.pacific.mx.pspagocuenta.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

public class Util {


    /**
     * Base64.decode throws IllegalArgumentException on malformed text, and decodeByteArray returns
     * null when the bytes are not an image.
     */
    public Bitmap getBitmapImage(String imageBase64){
        byte[] decodedString = Base64.decode(imageBase64, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return decodedByte;
    }


    public Boolean isNetDisponible(Context context) {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo actNetInfo = connectivityManager.getActiveNetworkInfo();

        // Reports only that an active network is connected, not that any host can be reached.
        return (actNetInfo != null && actNetInfo.isConnected());

    }

    public Boolean isOnlineNet() {

        try {
            // Blocks the calling thread until one ping ends; exit code 0 means a reply came, and
            // any exception gives false.
            Process p = java.lang.Runtime.getRuntime().exec("ping -c 1 www.google.com");

            int val           = p.waitFor();
            boolean reachable = (val == 0);
            return reachable;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }



}
