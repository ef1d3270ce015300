// Stand-in for the vendor's PCL SDK (Ingenico-style BluetoothService), which no registry serves:
// only the members BluetoothThread, UsbThread and IpThread use.
package com.alnolix.pclservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import com.alnolix.pclutilities.PclUtilities;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BluetoothService extends Service {
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	static final Object mBtSocketLock = new Object();
	static final Object mIpOutStreamLock = new Object();

	BluetoothAdapter mBtAdapter;
	String mBtRemoteAddress;
	boolean mBtConnected;
	PclUtilities mPclUtil;
	Handler mUpdateHandler;

	CountDownLatch mLatch;
	IpThread mIpThread;
	IpTxThread mIpTxThread;
	/** Data from the companion waiting to be written to the local TCP client. */
	final BlockingQueue<byte[]> IpTxQueue = new LinkedBlockingQueue<byte[]>();

	/**
	 * Address of the activated companion, or null when none is activated.
	 */
	String getBluetoothAddress() {
		return mPclUtil.getActivatedCompanion();
	}

	/**
	 * Writes the queued companion data to the local TCP client through mIpThread.
	 */
	class IpTxThread extends Thread {
		private final BlockingQueue<byte[]> mQueue;
		private volatile boolean mRunning;

		IpTxThread(BlockingQueue<byte[]> queue) {
			mQueue = queue;
		}

		public void run() {
			mRunning = true;
			mLatch.countDown();
			while (mRunning) {
				try {
					byte[] data = mQueue.take();
					if (mIpThread != null)
						mIpThread.write(data, data.length);
				} catch (InterruptedException e) {
					break;
				}
			}
		}

		void cancel() {
			mRunning = false;
			interrupt();
		}
	}
}
