/*
 * Keeps a Bluetooth serial link to the configured remote device open and bridges it to the local
 * TCP side run by IpThread and the service's IpTxThread. run polls until an address is configured,
 * connects through connect(), then starts the IP threads and waits for them on the service latch.
 * It then passes every Bluetooth read to the service's update handler; end of stream tears down
 * the streams and IP threads, waits two seconds and reconnects. The socket and both streams are
 * guarded by BluetoothService.mBtSocketLock, which the reader, write() and cancel() share across
 * threads.
 */
package com.alnolix.pclservice;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.LocalSocket;
import android.os.Build;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

class BluetoothThread extends Thread {
	private final BluetoothService bluetoothService;
	private BluetoothDevice mmBtDevice;
	private InputStream mmBtInStream;
	private OutputStream mmBtOutStream;
	private BluetoothSocket mmBtSocket;
    /**
     * Starts true and is set false each time a socket is created, so closeBtSocket closes a given
     * socket once and does nothing before the first one exists.
     */
    private boolean mmBtSocketClosed = true;
	/**
	 * Written by cancel() on another thread and read by the loops in run, hence volatile.
	 */
	private volatile boolean mmBtRunning;
	/**
	 * 0 means no working method is known yet and both attempts are tried, 1 means the insecure
	 * channel-7 socket worked, and 2 means the SPP service-record socket worked; the value is
	 * persisted through writeConnectMode.
	 */
	int mmConnectMode = 0;

	BluetoothThread(BluetoothService bluetoothService) {
        this.bluetoothService = bluetoothService;
	}

	private void manageConnectedSocket() {
		// The latch is replaced before either thread starts, so both threads count down this
		// connection's latch and not an earlier one.
		bluetoothService.mLatch = new CountDownLatch(2);

		// Start the thread to manage the connection and perform
		// transmissions
        bluetoothService.mIpThread = new IpThread(bluetoothService);
        bluetoothService.mIpThread.start();

        bluetoothService.mIpTxThread = bluetoothService.new IpTxThread(bluetoothService.IpTxQueue);
        bluetoothService.mIpTxThread.start();

		try {
            // Returns only after two countDown calls or an interrupt. IpThread makes one call,
            // after binding or on bind failure; an interrupt from cancel() is printed and setup
            // continues.
            bluetoothService.mLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		PclService.PclLog.d("PCLSERVICELIB_1.9.23", "manageConnectedSocket Threads running");
	}

	private void manageDisconnectedSocket() {

        // Each thread is cancelled only if it is still alive; neither is joined, so they may still
        // be finishing when this returns.
        if( bluetoothService.mIpTxThread != null && bluetoothService.mIpTxThread.isAlive() ){
            bluetoothService.mIpTxThread.cancel();
        }

        if( bluetoothService.mIpThread != null && bluetoothService.mIpThread.isAlive() ){
            bluetoothService.mIpThread.cancel();
        }
	}

    private void writeConnectMode(int mode) {
        SharedPreferences sharedPref = bluetoothService.getApplicationContext().getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("ConnectMode", mode);
        // commit writes synchronously on this thread, so the mode is stored before connect() goes
        // on.
        editor.commit();
    }

    private int readConnectMode() {
        SharedPreferences sharedPref = bluetoothService.getApplicationContext().getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE", Context.MODE_PRIVATE);
        // Gives 0 when nothing was stored yet, so both connection methods are tried.
        return sharedPref.getInt("ConnectMode", 0);
    }

	private boolean connect() {
        bluetoothService.mBtConnected = false;
        // Mode 2 skips this block. Mode 0 tries it first, and mode 1 tries only it, unless the
        // reflective call fails.
        if (mmConnectMode != 2) {
            // First attempt: insecure RFCOMM socket on channel 7
            try {
                Method m = mmBtDevice.getClass().getMethod(
                        "createInsecureRfcommSocket", new Class[]{int.class});
                try {
                    mmBtSocket = (BluetoothSocket) m.invoke(mmBtDevice, 7);
                    mmBtSocketClosed = false;
                } catch (Exception e) {
                    PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Failed to create socket(1)");
                    mmBtSocket = null;
                    e.printStackTrace();
                    // Failing to create the reflective socket resets a remembered mode to 0. For
                    // example, mode 1 becomes 0 here, so the SPP attempt below still runs in this
                    // same call.
                    if (mmConnectMode != 0) {
                        mmConnectMode = 0;
                        writeConnectMode(0);
                    }
                }
            } catch (Exception e) {
                PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Failed to get method(1)");
                e.printStackTrace();
                if (mmConnectMode != 0) {
                    mmConnectMode = 0;
                    writeConnectMode(0);
                }
            }

            if (mmBtSocket != null) {
                // Connect the device - blocking call
                PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Trying to connect(1)");
                try {
                    mmBtSocket.connect();
                    bluetoothService.mBtConnected = true;
                    // Only mode 0 is upgraded; a failed connect() in mode 1 or 2 keeps the stored
                    // mode.
                    if (mmConnectMode == 0) {
                        mmConnectMode = 1;
                        writeConnectMode(1);
                    }
                } catch (IOException e) {
                    PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Connection failed(1)");
                    closeBtSocket();
                }
            }
        }

        // Runs for mode 0 after the first attempt failed, and for mode 2 directly. Mode 1 reaches
        // it only when the block above reset the mode to 0.
        if (mmConnectMode != 1 && bluetoothService.mBtConnected == false) {
            // Second attempt: socket from the SPP service record
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so that the sleep after a failed connect() in run
                // throws at once and the main loop breaks.
                Thread.currentThread().interrupt();
                PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Interrupted");
                return false;
            }

            try {
                mmBtSocket = mmBtDevice
                        .createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
                mmBtSocketClosed = false;
            } catch (IOException e) {
                mmBtSocket = null;
                e.printStackTrace();
                PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Failed to create socket(2)");
            }

            if (mmBtSocket != null) {
                // Connect the device
                PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Trying to connect(2)");

                // Connect the device - blocking call
                try {
                    mmBtSocket.connect();
                    bluetoothService.mBtConnected = true;
                    if (mmConnectMode == 0) {
                        mmConnectMode = 2;
                        writeConnectMode(2);
                    }
                } catch (IOException e) {
                    PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Connection failed(2)");
                    closeBtSocket();
                }
            }
        }

		if (bluetoothService.mBtConnected) {
			PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Connection succeeded");
		}

		return bluetoothService.mBtConnected;
	}

	public void run() {
		PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Started");

		int numBytes;
		
		// Cancel discovery as it will slow down a connection
		bluetoothService.mBtAdapter.cancelDiscovery();

		mmBtRunning = true;

		// Read once per thread start; later changes made by connect() stay in the field as well as
		// the preferences.
		mmConnectMode = readConnectMode();

		while (mmBtRunning) {

			// Check if a terminal is configured
			bluetoothService.mBtRemoteAddress = bluetoothService.getBluetoothAddress();
			if (bluetoothService.mBtRemoteAddress == null) {
				// Polls once a second until an address appears or cancel() clears mmBtRunning; an
				// interrupt here is only printed.
				do {
					PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: No terminal configured!");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// If cancelled...
					if (!mmBtRunning)
						break;

				} while ((bluetoothService.mBtRemoteAddress = bluetoothService.getBluetoothAddress()) == null);
			}

			if (!mmBtRunning)
				break;

			// Determine the device to connect to
			mmBtDevice = bluetoothService.mBtAdapter.getRemoteDevice(bluetoothService.mBtRemoteAddress);

			// May block for a long time; cancel() closes the socket, which also aborts a connect()
			// still in progress.
			boolean connected = connect();
			
			if (connected) {
				if (mmBtRunning) {
					// A failure here leaves a stream null, and the read loop then treats it as end
					// of stream and reconnects.
					try {
						mmBtInStream = mmBtSocket.getInputStream();
						mmBtOutStream = mmBtSocket.getOutputStream();
					} catch (IOException e) {
					}
                    manageConnectedSocket();
				} else {
					PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Cancelled");
				}

				while (mmBtRunning && bluetoothService.mBtConnected) {
					// Read from the InputStream
					byte[] buffer = new byte[8192];
					numBytes = -1;
					if (mmBtInStream != null) {
						try {
							numBytes = mmBtInStream.read(buffer);
						}
						catch (IOException e) {
							PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: read IOException (stream closed)");
							numBytes = -1;
						}
					}

					// Covers a real end of stream, a read exception (including one caused by
					// cancel() closing the stream) and a missing stream. closeBtStreams clears
					// mBtConnected, so the inner loop ends and the outer loop reconnects.
					if (numBytes == -1) {
						// Stream was closed
						PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: read returns -1 (end stream)");
						closeBtStreams();
                        manageDisconnectedSocket();
						// Wait before trying to reconnect
 						try {
							sleep(2000);
						} catch (InterruptedException e) {
							PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: interrupted");
						}
					} else {
						Message msg = bluetoothService.mUpdateHandler.obtainMessage(4944, numBytes, -1, buffer);
						// dispatchMessage runs the handler on this thread, so the next read starts
						// only after the handler returns.
						bluetoothService.mUpdateHandler.dispatchMessage(msg);
					}
				}
			} else {
				// Waits one second between failed connection attempts.
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Interrupted");
					break;
				}
			}
		}

		// Safe to repeat after a disconnect: nulled streams and the closed flag make the second
		// pass do nothing.
		closeBtStreams();
        manageDisconnectedSocket();

		PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Ended");
	}

	public void write(byte[] bytes, int size){
		// Holding the lock keeps closeBtStreams from closing or nulling the stream mid-write. Data
		// is dropped with no error when there is no stream, and write failures are only logged.
		synchronized (BluetoothService.mBtSocketLock) {
			if (mmBtOutStream != null) {
				try {
					mmBtOutStream.write(bytes, 0, size);
				} catch (IOException e) {
					PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: write IOException (stream closed)");
				}
			}
		}
	}

	void cancel() {
		PclService.PclLog.d("PCLSERVICELIB_1.9.23", "BtThread: Cancelling...");

		// The flag is cleared first, so the loops see it once the close below unblocks a read or
		// connect and the interrupt wakes any sleep.
		mmBtRunning = false;

		closeBtStreams();

		this.interrupt();
	}

    private void closeBtStreams(){
        closeInStream();
        synchronized (BluetoothService.mBtSocketLock) {
            if (mmBtOutStream != null) {
                try {
                    mmBtOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mmBtOutStream = null;
            }
        }
		closeBtSocket();

		// Cleared last, after the socket is closed, so the read loop in run stops using this
		// connection.
		bluetoothService.mBtConnected = false;
    }

	public void closeInStream() {

        synchronized (BluetoothService.mBtSocketLock) {
            if (mmBtInStream != null) {
                try {
                    mmBtInStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mmBtInStream = null;
            }
        }
	}

    @SuppressLint("NewApi")
    private static void cleanClose(BluetoothSocket btSocket) {
        if (btSocket == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) { // 17 to 20
            // On these versions, close the private LocalSocket and file descriptor
            // of the BluetoothSocket directly, using reflection.
            try {
                // Failures here are logged, and the normal close below is still tried.
                cleanCloseFix(btSocket);
            }
            catch (Exception e) {
                PclService.PclLog.e("PCLSERVICELIB_1.9.23", "Exception during BluetoothSocket close bug fix: " + e.toString());
            }
        }

        try {
            btSocket.close();
        }
        catch (Exception e) {
            PclService.PclLog.e("PCLSERVICELIB_1.9.23", "Exception during BluetoothSocket close: " + e.toString());
        }
    }

    private static void cleanCloseFix(BluetoothSocket btSocket) throws IOException {
        // Locks on the socket object itself while its private fields are swapped.
        synchronized (btSocket) {
            Field privLocalSocketField = null;
            LocalSocket privLocalSocket = null;
            try {
                privLocalSocketField = btSocket.getClass().getDeclaredField("mSocket");
                privLocalSocketField.setAccessible(true);
                privLocalSocket = (LocalSocket) privLocalSocketField.get(btSocket);
            } catch (Exception e) {
                PclService.PclLog.e("PCLSERVICELIB_1.9.23", "Exception getting mSocket in cleanCloseFix(): " + e.toString());
            }
            // An IOException from these calls leaves the method, so the mPfd step is skipped and
            // cleanClose logs the error.
            if (privLocalSocket != null) {
                privLocalSocket.shutdownInput();
                privLocalSocket.shutdownOutput();
                privLocalSocket.close();
                privLocalSocket = null;
                try {
                    privLocalSocketField.set(btSocket, privLocalSocket);
                } catch (Exception e) {
                    PclService.PclLog.e("PCLSERVICELIB_1.9.23", "Exception setting mSocket = null in cleanCloseFix(): " + e.toString());
                }
            }

            Field privPfdField = null;
            ParcelFileDescriptor privPfd = null;
            try {
                privPfdField = btSocket.getClass().getDeclaredField("mPfd");
                privPfdField.setAccessible(true);
                privPfd = (ParcelFileDescriptor) privPfdField.get(btSocket);
            } catch (Exception e) {
                PclService.PclLog.e("PCLSERVICELIB_1.9.23", "Exception getting mPfd in cleanCloseFix(): " + e.toString());
            }
            if (privPfd != null) {
                privPfd.close();
                privPfd = null;
                try {
                    privPfdField.set(btSocket, privPfd);
                }
                catch (Exception e) {
                    PclService.PclLog.e("PCLSERVICELIB_1.9.23", "Exception setting mPfd = null in cleanCloseFix(): " + e.toString());
                }
            }
        }
    }

    private void closeBtSocket(){
        synchronized (BluetoothService.mBtSocketLock) {
            // mmBtSocketClosed is set even if cleanClose logged errors, so a socket is never
            // closed twice.
            if (mmBtSocket != null && mmBtSocketClosed == false) {
                cleanClose(mmBtSocket);
                mmBtSocketClosed = true;
            }
        }
    }
}
