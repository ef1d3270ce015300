/*
 * Stand-in for a Star Micronics Bluetooth printer (mPOP and the other StarPRNT/Star Line models)
 * at the far end of the StarIO SDK's Bluetooth socket. Plain java.io: whoever hosts it hands it,
 * for each connection, the stream of what the SDK sends and the stream the SDK reads answers from.
 *
 * What StarIO 2.10.1 sends and waits for (observed at run time):
 *   ESC # * LF NUL      (1B 23 2A 0A 00)  -> "ESC # * ," model " Ver" version LF NUL (on opening)
 *   ESC GS ETX s n1 n2  (1B 1D 03 ..)     -> no answer (document control)
 *   ESC RS E n          (1B 1E 45 n)      -> no answer; sets the ETB counter to 0
 *   ETB                 (17)              -> no answer; adds 1 to the ETB counter
 *   ESC ACK SOH         (1B 06 01)        -> automatic status, 9 bytes: header 0x23, then 8 bytes
 *                                            all 0 (online, cover closed) except the ETB counter in
 *                                            byte 7 (bits 6,5,3,2,1 hold counter bits 4..0)
 * beginCheckedBlock sends ESC RS E 0 and ETB and polls the status until the counter is 1;
 * endCheckedBlock sends ETB after the data and polls until it is 2. Those requests are dropped;
 * every other byte is print data and is kept, in order, as printed (a 0x17 inside the data, such
 * as a length byte, would count as an ETB too). Not answered: the ESC/POS mobile port StarIO uses
 * for "mini" models (SM-S210i), which starts with DLE EOT EOT.
 */
package stubs.star;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ImpresoraStarSimulada {

    private static final byte[] VERSION = "\u001b#*,MPOP Ver1.0\n\u0000".getBytes(StandardCharsets.ISO_8859_1);

    private final ByteArrayOutputStream impreso = new ByteArrayOutputStream();
    private int contadorEtb;

    /**
     * Serves one connection until the SDK closes its end.
     */
    public void atender(InputStream entrada, OutputStream salida) throws IOException {
        byte[] recibido = new byte[64 * 1024];
        int n = 0;
        int b;
        while ((b = leer(entrada)) != -1) {
            recibido[n++] = (byte) b;
            byte[] respuesta = null;
            int largo = 0;
            if (termina(recibido, n, 0x1B, 0x06, 0x01)) {
                int c = contadorEtb;
                respuesta = new byte[]{0x23, 0, 0, 0, 0, 0, 0,
                        (byte) ((c & 0x18) << 2 | (c & 0x07) << 1), 0};
                largo = 3;
            } else if (termina(recibido, n, 0x17)) {
                contadorEtb = (contadorEtb + 1) & 0x1F;
                largo = 1;
            } else if (n >= 4 && recibido[n - 4] == 0x1B && recibido[n - 3] == 0x1E && recibido[n - 2] == 0x45) {
                contadorEtb = 0;
                largo = 4;
            } else if (termina(recibido, n, 0x1B, 0x23, 0x2A, 0x0A, 0x00)) {
                respuesta = VERSION;
                largo = 5;
            } else if (n >= 6 && recibido[n - 6] == 0x1B && recibido[n - 5] == 0x1D && recibido[n - 4] == 0x03) {
                largo = 6;
            }
            n -= largo;
            if (largo > 0 || n == recibido.length) {
                guardar(recibido, n);
                n = 0;
            }
            if (respuesta != null) {
                salida.write(respuesta);
                salida.flush();
            }
        }
        guardar(recibido, n);
    }

    /**
     * A pipe wakes a blocked reader about once a second when its writer does not flush, as StarIO
     * does not; waiting for bytes already there keeps the answers prompt, and a blocking read after
     * a quiet spell still sees the end of the connection.
     */
    private static int leer(InputStream entrada) throws IOException {
        try {
            for (int i = 0; i < 20 && entrada.available() == 0; i++)
                Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        }
        return entrada.read();
    }

    /**
     * Everything printed so far, one byte per character (ISO-8859-1).
     */
    public synchronized String getImpreso() {
        return new String(impreso.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private synchronized void guardar(byte[] datos, int largo) {
        impreso.write(datos, 0, largo);
    }

    private static boolean termina(byte[] datos, int n, int... fin) {
        if (n < fin.length)
            return false;
        for (int i = 0; i < fin.length; i++)
            if (datos[n - fin.length + i] != (byte) fin[i])
                return false;
        return true;
    }
}
