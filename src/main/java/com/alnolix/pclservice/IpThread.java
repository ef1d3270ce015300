/*
 * Serves the local TCP side of the Bluetooth bridge. It binds a server socket on localhost port
 * 5184, counts down the service latch, then accepts one client at a time and dispatches what it
 * reads to the service's update handler. write() sends Bluetooth-side data back to the current
 * client. cancel(), called from another thread, stops the loop by closing the server socket and
 * input stream, which unblocks accept or read.
 */
package com.alnolix.pclservice;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class IpThread extends Thread {
	private final BluetoothService bluetoothService;
    private ServerSocket mmIpServerSocket;
	private Socket mmIpSocket;
	private InputStream mmIpInStream;
	private OutputStream mmIpOutStream;
	/**
	 * Written by cancel() on another thread.
	 */
	private volatile boolean mmIpRunning;

	public IpThread(BluetoothService bluetoothService) {
        this.bluetoothService = bluetoothService;
        mmIpServerSocket = null;
        mmIpSocket = null;
		mmIpInStream = null;
		mmIpOutStream = null;
    }

	// Background task to read from the TCP socket
	// and post the data to the Handler
	public void run() {
		PclService.PclLog.d("PCLSERVICELIB_1.9.23", "IpThread: Started");

		// Create a ServerSocket listening on the local port
		try {
			mmIpServerSocket = new ServerSocket();
			// Set before bind so the port can be rebound quickly after each reconnection.
			mmIpServerSocket.setReuseAddress(true);
			mmIpServerSocket.bind(new InetSocketAddress("localhost", 5184));
		} catch (IOException e) {
			PclService.PclLog.w("PCLSERVICELIB_1.9.23", "IpThread: new ServerSocket failed");
			clean();
			// The latch is still counted down on failure, so BluetoothThread's await does not wait
			// on this thread.
			bluetoothService.mLatch.countDown();
			return;
		}

		bluetoothService.mLatch.countDown();

		int numBytes;

		mmIpRunning = true;

		while (mmIpRunning) {
			byte[] buffer = new byte[8192];

			// Establish a TCP socket to receive data
			ServerSocket serverSocket = mmIpServerSocket;
			if (mmIpSocket == null && serverSocket != null) {
				try {
					// This is a blocking call and will only return on a
					// successful connection or an exception
					mmIpSocket = serverSocket.accept();
				} catch (IOException e) {
					e.printStackTrace();
					// Accept failures, including one caused by cancel() closing the server socket,
					// retry after one second; an interrupt ends the loop.
					try {
						sleep(1000);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
						PclService.PclLog.d("PCLSERVICELIB_1.9.23", "IpThread: Interrupted");
						break;
					}
				}
				if (mmIpSocket != null) {
					PclService.PclLog.d("PCLSERVICELIB_1.9.23", "IpThread: Connection accepted");
					try {
						mmIpInStream = mmIpSocket.getInputStream();
						mmIpOutStream = mmIpSocket.getOutputStream();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Listen to the InputStream
			if (mmIpInStream != null) {
				try {
					// Read from the InputStream
					// This is a blocking call and will only return on successful read or an exception
					numBytes = mmIpInStream.read(buffer);

					// Stream was closed
					if (numBytes == -1) {
						PclService.PclLog.d("PCLSERVICELIB_1.9.23", "IpThread: End of stream");
						// Closing the streams also clears mmIpSocket, so the next pass accepts a
						// new client.
						closeIpStreams();
						// Message 4920 is dispatched on both end of stream and read error, and
						// runs on this thread.
						Message msg = bluetoothService.mUpdateHandler.obtainMessage(4920);
						bluetoothService.mUpdateHandler.dispatchMessage(msg);
					}
					// Data was read
					else {
						// Carries the byte count in arg1 and the fresh buffer as the object, so
						// each read gets its own array.
						Message msg = bluetoothService.mUpdateHandler.obtainMessage(4919, numBytes, -1, buffer);
						bluetoothService.mUpdateHandler.dispatchMessage(msg);
					}
				} catch (IOException e) {
					PclService.PclLog.d("PCLSERVICELIB_1.9.23", "IpThread: IOException(read)");
					closeIpStreams();
					Message msg = bluetoothService.mUpdateHandler.obtainMessage(4920);
					bluetoothService.mUpdateHandler.dispatchMessage(msg);
				}
			}
		}
		clean();
		PclService.PclLog.d("PCLSERVICELIB_1.9.23", "IpThread: Ended");
	}

	private void clean() {

		PclService.PclLog.d("PCLSERVICELIB_1.9.23", "IpThread: clean");
		if (mmIpSocket != null) {
            try {
                mmIpSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mmIpSocket = null;
		}

		if (mmIpServerSocket != null) {
            try {
                mmIpServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mmIpServerSocket = null;
		}
	}

	/**
	 * Guarded by the same lock that closeIpStreams uses for the output stream; data is dropped
	 * silently when no client is connected.
	 */
	public void write(byte[] bytes, int size){
		synchronized (BluetoothService.mIpOutStreamLock) {
			if (mmIpOutStream != null) {
				try {
					mmIpOutStream.write(bytes, 0, size);
				} catch (IOException e) {
					PclService.PclLog.d("PCLSERVICELIB_1.9.23", "IpThread: write IOException");
				}
			}
		}
	}

	/**
	 * Closes the server socket and input stream to unblock accept or read, then interrupts any
	 * one-second retry sleep.
	 */
	public void cancel() {
		mmIpRunning = false;

		if (mmIpServerSocket != null) {
			try {
				mmIpServerSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmIpServerSocket = null;
		}

        if (mmIpInStream != null) {
            try {
                mmIpInStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

		this.interrupt();
	}

	private void closeIpStreams() {
		if (mmIpInStream != null) {
			try {
				mmIpInStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmIpInStream = null;
		}

		// Closed under the lock so the stream cannot be closed while write() is using it.
		synchronized (BluetoothService.mIpOutStreamLock) {
			if (mmIpOutStream != null) {
				try {
					mmIpOutStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mmIpOutStream = null;
			}
		}

        if (mmIpSocket != null) {
            try {
                mmIpSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mmIpSocket = null;
        }
	}
}
