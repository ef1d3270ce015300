// Stand-in for the USB serial driver interface bundled with the vendor's PCL SDK, which no registry
// serves: only the members UsbThread calls.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {
	void open(UsbDeviceConnection connection) throws IOException;

	void close() throws IOException;

	/** Reads into dest, waiting at most timeoutMillis; returns the number of bytes read. */
	int read(byte[] dest, int timeoutMillis) throws IOException;

	/** Writes src, waiting at most timeoutMillis; returns the number of bytes written. */
	int write(byte[] src, int timeoutMillis) throws IOException;
}
