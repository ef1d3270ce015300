/*
 * Runs a background thread that links a USB serial companion device to the service's IP threads.
 * run() polls until a companion is activated and a permitted, activated USB device is present,
 * then opens it with connect(). It starts IpThread and IpTxThread through manageConnectedSocket()
 * and loops reading the serial port, handing each non-empty read to the service's update handler.
 * write() sends data out through the same port under mUsbSerialPortLock, the lock
 * closeUsbSerialPort() also takes. A broadcast receiver tracks attach, detach and permission
 * events, and cancel() stops the thread, which then closes the port, cancels the IP threads and
 * unregisters the receiver.
 */
package com.alnolix.pclservice;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Message;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.alnolix.pclutilities.PclUtilities;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

class UsbThread extends Thread {
	private final BluetoothService bluetoothService;
	private static final String TAG = "PCLSERVICELIB_1.9.23";
	private static final String ACTION_USB_PERMISSION = "com.alnolix.pclservice.USB_PERMISSION";
	private UsbManager mUsbManager = null;
	private PclUtilities.UsbCompanion mUsbCompanion = null;
	private UsbDeviceConnection mUsbDeviceConnection = null;

	private UsbSerialPort mUsbSerialPort;
	/**
	 * Static, so it is one lock for every instance; write() and closeUsbSerialPort() hold it while
	 * using mUsbSerialPort, but the read loop in run() does not.
	 */
	static final Object mUsbSerialPortLock = new Object();

	/**
	 * Both flags are volatile because cancel(), the receiver and write errors change them from
	 * other threads while run() polls them.
	 */
	private volatile boolean mThreadRunning;
	private volatile boolean mUsbConnected;
	private String mActivatedCompanion;

	private Object mSyncObject = new Object();

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public UsbThread(BluetoothService service) {
		bluetoothService = service;

		// The USB host API needs API level 12; below it mUsbManager stays null and no receiver is
		// registered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			mUsbManager = (UsbManager) service.getSystemService(Context.USB_SERVICE);

			if (mUsbManager != null) {
				PendingIntent.getBroadcast(bluetoothService, 0, new Intent(ACTION_USB_PERMISSION), 0);
				IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
				filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
				filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
				filter.addAction("com.alnolix.pclservice.ACTION_USB_DEVICE_ATTACHED");
				// The receiver stays registered until run() ends and unregisters it.
				service.registerReceiver(mUsbReceiver, filter);
			}
		}
	}

	/**
	 * Handles four actions: the permission answer, the system attach broadcast, the package's own
	 * attach action (handled the same way) and detach.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						PclService.PclLog.i(TAG, "UsbThread: Permission granted for device\n" + usbDevice);
					} else {
						//user chose NO for the USB permission dialog
						PclService.PclLog.w(TAG, "UsbThread: Permission refused for device\n" + usbDevice);
					}

					// Wakes one thread waiting on mSyncObject whether permission was granted or
					// refused.
					synchronized (mSyncObject) {
						mSyncObject.notify();
					}
				}
			} else if ("com.alnolix.pclservice.ACTION_USB_DEVICE_ATTACHED".equals(action)) {
				synchronized (this) {
					UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (usbDevice != null) {
						PclService.PclLog.i(TAG, "UsbThread: Device attached\n" + usbDevice);
						// Only the first attached companion is kept; later attaches do not replace
						// it while one is tracked.
						if (mUsbCompanion == null)
							mUsbCompanion = bluetoothService.mPclUtil.getUsbCompanion(usbDevice);
					}
				}
			} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				synchronized (this) {
					UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (usbDevice != null) {
						PclService.PclLog.i(TAG, "UsbThread: Device attached\n" + usbDevice);
						if (mUsbCompanion == null)
							mUsbCompanion = bluetoothService.mPclUtil.getUsbCompanion(usbDevice);
					}
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				synchronized (this) {
					UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (usbDevice != null) {
						PclService.PclLog.w(TAG, "UsbThread: Device detached\n" + usbDevice);
						// Ignores detaches of other devices; closing the port clears
						// mUsbConnected, so the read loop in run() ends and the outer loop waits
						// for a companion again.
						if (mUsbCompanion != null && usbDevice.equals(mUsbCompanion.getUsbDevice())) {
							closeUsbSerialPort();
							manageDisconnectedSocket();
							mUsbCompanion = null;
						}
					}
				}
			}
		}
	};

	/**
	 * The latch starts at 2, so await() returns only after it has been counted down twice. If
	 * interrupted, the stack trace is printed and the method returns anyway.
	 */
	private void manageConnectedSocket() {
		bluetoothService.mLatch = new CountDownLatch(2);
		bluetoothService.mIpThread = new IpThread(bluetoothService);
		bluetoothService.mIpThread.start();
		bluetoothService.mIpTxThread = bluetoothService.new IpTxThread(bluetoothService.IpTxQueue);
		bluetoothService.mIpTxThread.start();
		try {
			bluetoothService.mLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		PclService.PclLog.d(TAG, "UsbThread: manageConnectedSocket Threads running");
	}

	/**
	 * Cancels only threads that exist and are still alive, so calling this again after a teardown
	 * does nothing more.
	 */
	private void manageDisconnectedSocket() {
		if (bluetoothService.mIpTxThread != null && bluetoothService.mIpTxThread.isAlive())
			bluetoothService.mIpTxThread.cancel();
		if (bluetoothService.mIpThread != null && bluetoothService.mIpThread.isAlive())
			bluetoothService.mIpThread.cancel();
	}

	/**
	 * Uses the first activated companion in the set's iteration order. It needs permission, a
	 * non-null connection and a serial port for that device. On success mUsbConnected is true; on
	 * each failure after openDevice the connection is closed and false is returned.
	 */
	private boolean connect() {
		UsbDevice device = null;

		mUsbConnected = false;
		Set<PclUtilities.UsbCompanion> usbComps = bluetoothService.mPclUtil.getUsbCompanions();
		for (PclUtilities.UsbCompanion usbComp : usbComps) {
			if (usbComp.isActivated()) {
				device = usbComp.getUsbDevice();
				mUsbCompanion = usbComp;
				break;
			}
		}
		if (device != null) {
			PclService.PclLog.d(TAG, "UsbThread: connect to " + mUsbCompanion.getName());
			if (mUsbManager.hasPermission(device)) {
				mUsbDeviceConnection = mUsbManager.openDevice(device);
				if(mUsbDeviceConnection != null) {
					mUsbSerialPort = bluetoothService.mPclUtil.getUsbSerialPort(device);
					if (mUsbSerialPort != null) {
						try {
							mUsbSerialPort.open(mUsbDeviceConnection);
						} catch (IOException e) {
							mUsbDeviceConnection.close();
							return false;
						}
						mUsbConnected = true;
						return true;
					}
					else {
						PclService.PclLog.e(TAG, "UsbThread: connect getUsbSerialPort returns null!");
						mUsbDeviceConnection.close();
					}
				}
				else
					PclService.PclLog.e(TAG, "UsbThread: connect openDevice returns null!");
			}
			else
				PclService.PclLog.e(TAG, "UsbThread: connect hasPermission returns false!");
		}
		else
			PclService.PclLog.e(TAG, "UsbThread: connect device is null!");

		return false;
	}

	public void run() {
		PclService.PclLog.d(TAG, "UsbThread: Started");
		Boolean bFound = false;

		mThreadRunning = true;
		while (mThreadRunning) {
			// Wait for an activated companion
			do {
				// Polls once a second; cancel() can end the wait through mThreadRunning or by
				// interrupting the sleep.
				mActivatedCompanion = bluetoothService.mPclUtil.getActivatedCompanion();
				if (mActivatedCompanion == null) {
					try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
				}
			} while (mThreadRunning && mActivatedCompanion == null);
			if (!mThreadRunning)
				break;
			PclService.PclLog.i(TAG, "UsbThread: Activated companion = " + mActivatedCompanion);

			// Wait until the activated companion is plugged and permitted
			do {
				PclService.PclLog.w(TAG, "UsbThread: getUsbDevices");
				Set<UsbDevice> usbDevices = bluetoothService.mPclUtil.getUsbDevices();
				for (UsbDevice usbDevice : usbDevices) {
					if (mUsbManager.hasPermission(usbDevice)) {
						PclService.PclLog.w(TAG, "UsbThread: getUsbCompanion");
						PclUtilities.UsbCompanion usbCompanion = bluetoothService.mPclUtil.getUsbCompanion(usbDevice);
						if (usbCompanion != null && usbCompanion.isActivated())
							bFound = true;
					}
				}
				if (!bFound) {
					try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
				}
			} while (mThreadRunning && !bFound);
			if (!mThreadRunning)
				break;
			PclService.PclLog.w(TAG, "UsbThread: Activated companion is plugged!");

			// Connect to device
			if ( !connect() ) {
				PclService.PclLog.e(TAG, "UsbThread: connect failed!");
				try {
					sleep(1000);
					continue;
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					PclService.PclLog.d(TAG, "UsbThread: Interrupted");
					break;
				}
			}

			// Spawn threads
			if (mThreadRunning) {
				manageConnectedSocket();
			} else
				PclService.PclLog.d(TAG, "UsbThread: Cancelled");

			// The read loop exits when cancel() runs, when a detach closes the port, or after a
			// read IOException, since closeUsbSerialPort() clears mUsbConnected.
			while (mThreadRunning && mUsbConnected) {
				int nBytes = -1;
				// A new buffer each pass means the array passed in a message is never overwritten
				// by a later read.
				byte[] buffer = new byte[8192];
				// Local copy because closeUsbSerialPort() can set the field to null from another
				// thread mid-pass.
				UsbSerialPort usbSerialPort = mUsbSerialPort;
				if (usbSerialPort != null) {
					try {
						// The 100 ms timeout makes the loop recheck both flags regularly.
						nBytes = usbSerialPort.read(buffer, 100);
					} catch (IOException e) {
						PclService.PclLog.d(TAG, "UsbThread: read IOException (serial port closed)");
						// Closed port will throw an IOException
						nBytes = -1;
						closeUsbSerialPort();
						manageDisconnectedSocket();
					}
				}
				if (nBytes > 0) {
					// arg1 carries the byte count and obj the buffer. dispatchMessage runs the
					// handler on this thread before the next read instead of queuing the message.
					Message msg = bluetoothService.mUpdateHandler.obtainMessage(4944 /* 0x1350 */, nBytes, -1, buffer);
					bluetoothService.mUpdateHandler.dispatchMessage(msg);
				}
			}
			PclService.PclLog.w(TAG, "UsbThread: After Running && Connected");
		}
		// Teardown also runs when an outer wait loop breaks because cancel() was called.
		closeUsbSerialPort();
		manageDisconnectedSocket();
		bluetoothService.unregisterReceiver(mUsbReceiver);
		PclService.PclLog.d(TAG, "UsbThread: Ended");
	}
	
	/**
	 * Copies the first length bytes, which throws if bytes is shorter, and writes until all are
	 * sent. For example, with length 10 and a first write returning 6, the window starts at 6 and
	 * the 4 remaining bytes are written next. With no open port nothing is sent, and an
	 * IOException drops the unsent rest after a log line.
	 */
	public void write(byte[] bytes, int length) {
		byte[] dataCopy = new byte[length];
		
		for (int i = 0; i < length; i++){
			dataCopy[i] = bytes[i];
		}
		
		synchronized(mUsbSerialPortLock) {
			if (mUsbSerialPort != null) {
				ByteBuffer window;
				int totalBytesWritten = 0;
		
				do {
					try {
						window = ByteBuffer.wrap(dataCopy, totalBytesWritten, length - totalBytesWritten);
						// Only send the bytes not yet written
						byte[] remaining = new byte[window.remaining()];
						window.get(remaining);
						totalBytesWritten += mUsbSerialPort.write(remaining, 100);
					} catch (IOException e) {
						PclService.PclLog.w(TAG, "UsbThread: write IOException (stream closed)");
						return;
					}
				} while (totalBytesWritten < length);
			}
		}
	}
	
	/**
	 * The flag is cleared first so the loops stop. Closing the port makes a blocked read fail, and
	 * the interrupt wakes any sleep.
	 */
	void cancel() {
		PclService.PclLog.d(TAG, "UsbThread: Cancelling...");
		mThreadRunning = false;
		closeUsbSerialPort();
		interrupt(); // Interrupt a potential sleep, read or write
	}

	/**
	 * Nulls the port so a second call skips that close, but the device connection is closed on
	 * every call. Clearing mUsbConnected ends the read loop in run().
	 */
	public void closeUsbSerialPort() {
		PclService.PclLog.w(TAG, "UsbThread: closeUsbSerialPort");
		synchronized(mUsbSerialPortLock) {
			if(mUsbSerialPort != null) {
				try {
					mUsbSerialPort.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mUsbSerialPort = null;
			}
		}
		if (mUsbDeviceConnection != null)
			mUsbDeviceConnection.close();
		mUsbConnected = false;
	}
}
