// Stand-in for the pinpad that the vendor's PCL SDK reaches over Bluetooth: a plain simulated
// pinpad behind PclService's local bridge.
//
// Wire format (both ways): the ASCII command, unframed (no STX/ETX/LRC), as the library sends its
// own Z2 display command; one command per write. The library writes a command, waits 1 s and, when
// it expects an answer, reads once (up to 1024 bytes), so each answer goes out in one write.
// Answers are the command code, a two-digit status ("00" = ok) and, for some, fields each led by
// FS (0x1C):
//   72                -> (no answer)  cancel the operation in progress     (Cod_Cancelar, Cod_Sincro_Paso_1)
//   Z2 SUB text       -> (no answer)  show text                            (Cod_Sincro_Paso_2, generic messages)
//   Z0                -> (no answer)  back to the idle screen              (Cod_Sincro_Paso_3)
//   Q8                -> Q800 FS model FS version                          (Cod_Q8)
//   Z10               -> Z1000 FS device id                                (Cod_Z10)
//   Z11 ...           -> Z1100                                             (key load, from the gateway)
//   C51 ...           -> C5100 FS card number FS cardholder                (read card, from the gateway)
//   C54 ...           -> C5400                                             (end of sale, from the gateway)
//   anything else     -> E99
package com.alnolix.pclservice;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class PinpadSimulado implements Runnable {
	private static final String TAG = "PinpadSimulado";
	private static final char SUB = 0x1A;
	private static final char FS = 0x1C;

	private final Socket mSocket;

	public PinpadSimulado(Socket socket) {
		mSocket = socket;
	}

	public void run() {
		try {
			InputStream in = mSocket.getInputStream();
			OutputStream out = mSocket.getOutputStream();
			byte[] buffer = new byte[8192];
			int numBytes;
			while ((numBytes = in.read(buffer)) != -1) {
				String command = new String(buffer, 0, numBytes, StandardCharsets.ISO_8859_1);
				Log.i(TAG, "recibido: " + command);
				String answer = answer(command);
				if (answer != null) {
					Log.i(TAG, "respuesta: " + answer);
					out.write(answer.getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				}
			}
		} catch (IOException e) {
			// the library closes the connection once it has its answer
		} finally {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The answer to one command, or null for the commands that have none.
	 */
	static String answer(String command) {
		if (command.startsWith("72")) {
			Log.i(TAG, "operacion cancelada");
			return null;
		}
		if (command.startsWith("Z2")) {
			int start = command.indexOf(SUB);
			Log.i(TAG, "pantalla: " + command.substring(start < 0 ? 2 : start + 1).trim());
			return null;
		}
		if (command.startsWith("Z0")) {
			Log.i(TAG, "pantalla: (inicio)");
			return null;
		}
		if (command.startsWith("Q8"))
			return "Q800" + FS + "PINPAD SIMULADO" + FS + "1.0";
		if (command.startsWith("Z10"))
			return "Z1000" + FS + "SIM0000000000001";
		if (command.startsWith("Z11"))
			return "Z1100";
		if (command.startsWith("C51"))
			return "C5100" + FS + "400000******0010" + FS + "TARJETAHABIENTE/SIMULADO";
		if (command.startsWith("C54"))
			return "C5400";
		return "E99";
	}
}
