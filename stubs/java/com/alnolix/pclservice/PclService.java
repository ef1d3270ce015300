// Stand-in for the vendor's PCL SDK (Ingenico-style PclService), which no registry serves: only the
// members the app calls. The local bridge hands each connection to PinpadSimulado instead of a
// Bluetooth link to a real pinpad.
package com.alnolix.pclservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class PclService extends Service {
	private final IBinder mBinder = new LocalBinder();
	private ServerSocket mBridgeSocket;

	public class LocalBinder extends Binder {
		public PclService getService() {
			return PclService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		closeBridge();
		super.onDestroy();
	}

	/**
	 * True while the local bridge is listening.
	 */
	public boolean serverStatus(byte[] status) {
		return mBridgeSocket != null && !mBridgeSocket.isClosed();
	}

	/**
	 * Listens on 127.0.0.1:port; each accepted connection is served by a PinpadSimulado on its
	 * own thread. A second call while the bridge is up does nothing.
	 */
	public void addDynamicBridgeLocal(int port, int mode) {
		if (serverStatus(null))
			return;
		try {
			final ServerSocket serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
			mBridgeSocket = serverSocket;

			Thread acceptThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (!serverSocket.isClosed()) {
						try {
							Socket socket = serverSocket.accept();
							Thread pinpadThread = new Thread(new PinpadSimulado(socket), "PinpadSimulado");
							pinpadThread.setDaemon(true);
							pinpadThread.start();
						} catch (IOException e) {
							PclLog.d("PCLSERVICELIB_1.9.23", "Bridge: accept ended (" + e.getMessage() + ")");
						}
					}
				}
			}, "PclBridge-" + port);
			acceptThread.setDaemon(true);
			acceptThread.start();
			PclLog.d("PCLSERVICELIB_1.9.23", "Bridge: listening on 127.0.0.1:" + port);
		} catch (IOException e) {
			PclLog.e("PCLSERVICELIB_1.9.23", "Bridge: cannot listen on port " + port + ": " + e.getMessage());
		}
	}

	public void enableDebugLog(boolean enable) {
		PclLog.mDebug = enable;
	}

	private void closeBridge() {
		if (mBridgeSocket != null) {
			try {
				mBridgeSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mBridgeSocket = null;
		}
	}

	/**
	 * Service log: d and i only while debug logging is enabled.
	 */
	public static class PclLog {
		static boolean mDebug;

		public static void d(String tag, String msg) {
			if (mDebug)
				Log.d(tag, msg);
		}

		public static void i(String tag, String msg) {
			if (mDebug)
				Log.i(tag, msg);
		}

		public static void w(String tag, String msg) {
			Log.w(tag, msg);
		}

		public static void e(String tag, String msg) {
			Log.e(tag, msg);
		}
	}
}
