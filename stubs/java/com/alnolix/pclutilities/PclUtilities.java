// Stand-in for the vendor's PCL SDK (Ingenico-style PclUtilities), which no registry serves: only
// the members the app calls. Companions are the devices paired with the BluetoothAdapter (and the
// attached USB devices); the activated one is the address kept in the pairing file, in the files
// dir of the given package.
package com.alnolix.pclutilities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Set;

public class PclUtilities {
	private final Context mContext;
	private final String mPackageName;
	private final String mFileName;

	public PclUtilities(Context context, String packageName, String fileName) {
		mContext = context;
		mPackageName = packageName;
		mFileName = fileName;
	}

	/**
	 * One companion per device bonded with the default BluetoothAdapter; empty without Bluetooth.
	 */
	public Set<BluetoothCompanion> GetPairedCompanions() {
		Set<BluetoothCompanion> companions = new HashSet<BluetoothCompanion>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			Set<BluetoothDevice> devices = adapter.getBondedDevices();
			if (devices != null) {
				for (BluetoothDevice device : devices) {
					companions.add(new BluetoothCompanion(device));
				}
			}
		}
		return companions;
	}

	/**
	 * The address kept in the pairing file, or null when there is none.
	 */
	public String getActivatedCompanion() {
		try {
			Context packageContext = mContext.createPackageContext(mPackageName, 0);
			BufferedReader reader = new BufferedReader(new InputStreamReader(packageContext.openFileInput(mFileName)));
			String line = reader.readLine();
			reader.close();
			if (line != null && line.trim().length() > 0)
				return line.trim();
		} catch (Exception e) {
			// no pairing file yet
		}
		return null;
	}

	private boolean setActivatedCompanion(String address) {
		try {
			Context packageContext = mContext.createPackageContext(mPackageName, 0);
			FileOutputStream outputStream = packageContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
			OutputStreamWriter writer = new OutputStreamWriter(outputStream);
			writer.write(address);
			writer.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public Set<UsbDevice> getUsbDevices() {
		Set<UsbDevice> devices = new HashSet<UsbDevice>();
		UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		if (usbManager != null && usbManager.getDeviceList() != null)
			devices.addAll(usbManager.getDeviceList().values());
		return devices;
	}

	public Set<UsbCompanion> getUsbCompanions() {
		Set<UsbCompanion> companions = new HashSet<UsbCompanion>();
		for (UsbDevice device : getUsbDevices()) {
			companions.add(new UsbCompanion(device));
		}
		return companions;
	}

	public UsbCompanion getUsbCompanion(UsbDevice device) {
		return new UsbCompanion(device);
	}

	/**
	 * No USB serial driver in this stand-in: always null.
	 */
	public UsbSerialPort getUsbSerialPort(UsbDevice device) {
		return null;
	}

	public class BluetoothCompanion {
		private final BluetoothDevice mDevice;

		BluetoothCompanion(BluetoothDevice device) {
			mDevice = device;
		}

		public BluetoothDevice getBluetoothDevice() {
			return mDevice;
		}

		public String getName() {
			return mDevice.getName();
		}

		/**
		 * True when the pairing file holds this device's address.
		 */
		public boolean isActivated() {
			return mDevice.getAddress().equals(getActivatedCompanion());
		}

		/**
		 * Keeps this device's address in the pairing file.
		 */
		public boolean activate() {
			return setActivatedCompanion(mDevice.getAddress());
		}
	}

	public class UsbCompanion {
		private final UsbDevice mDevice;

		UsbCompanion(UsbDevice device) {
			mDevice = device;
		}

		public UsbDevice getUsbDevice() {
			return mDevice;
		}

		public String getName() {
			return mDevice.getDeviceName();
		}

		/**
		 * True when the pairing file holds this device's name.
		 */
		public boolean isActivated() {
			return mDevice.getDeviceName().equals(getActivatedCompanion());
		}
	}
}
