package soft.pacific.mx.pspagocuenta;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

/**
 * Robolectric's BluetoothDevice shadow (set in robolectric.properties), with the insecure RFCOMM
 * socket StarIO opens for every port setting but "Portable" handed out as the same shared socket
 * as the secure one; the real method would make a socket no test can reach.
 */
@Implements(BluetoothDevice.class)
public class ShadowDispositivoBluetooth extends ShadowBluetoothDevice {

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        // Delegates to the secure method, so both calls give the one socket the test environment
        // sets up. The UUID passes through unchanged.
        return createRfcommSocketToServiceRecord(uuid);
    }
}
