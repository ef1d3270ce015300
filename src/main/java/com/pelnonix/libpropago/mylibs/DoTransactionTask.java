/*
 * Runs card sale and key-initialization exchanges that alternate between a device reached over a
 * local TCP socket and a web service. Each device step turns a hex command string into bytes and
 * sends it through EnviarMensajeSocket, which returns a TransResult holding the raw reply bytes.
 * The reply is re-encoded as uppercase hex and sent to the matching WebServiceManagement call,
 * together with a SHA-1 digest of selected fields plus the user key. Solicitar_Venta chains C51,
 * the ISO request, a final device command and a signature-backed voucher request, while
 * Inicializar_Llaves chains Z10, key initialization, Z11 and key finalization. A failed stage
 * becomes a TransResult with bResult false and the error text, and some failure paths also notify
 * the web service or send a cancel command to the device.
 */
package com.pelnonix.libpropago.mylibs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.alnolix.pclservice.PclService;
import com.alnolix.pclservice.TransactionIn;
import com.alnolix.pclservice.TransactionOut;
import com.pelnonix.libpropago.R;
import com.pelnonix.libpropago.models.TransResult;
import com.pelnonix.libpropago.models.respuesta_C51;
import com.pelnonix.libpropago.models.respuesta_iso;
import com.pelnonix.libpropago.models.respuesta_ticket;
import com.pelnonix.libpropago.models.solicitud_C51;
import com.pelnonix.libpropago.models.solicitud_iso;
import com.pelnonix.libpropago.models.solicitud_ticket;
import com.pelnonix.libpropago.views.Firma;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DoTransactionTask
{
    /**
     * Stored and passed on to the fresh instances made for cancel, card removal and sync, but no
     * socket method here reads it.
     */
    private PclService oPclService;
    private Context oContext;
    private String strError;
    private WebServiceManagement oWebServiceManagement;

    private String strMsjGenerico = "";
    private String msjError = "";
    private String strAddress;
    private Integer intPort;
    /**
     * Created anew in each EnviarMensajeSocket call and set to null in its finally block, so it is
     * only non-null while a send is in progress.
     */
    private Socket socket;
    private TransactionIn transIn;
    private TransactionOut transOut;
    /**
     * Trimmed text of the last reply read by either EnviarMensajeSocket overload; it is set only
     * on the success path, so a failed send leaves the previous value.
     */
    private String strRespuesta;
    private PinpadManagement oPinpadManagement;

    private String strCmdTexto = "5A321A20";//Comando en hexadecimal ("Z2") para texto en el PinPad.

    private GeneralHelper oGeneralHelper;


    /**
     * The context must be non-null: it is used at once to load the socket error prefix, and later
     * to load command codes from resources.
     */
    DoTransactionTask(PclService servicio, Context context) {

        oPclService = servicio;
        oContext = context;
        strError = "";
        oGeneralHelper = new GeneralHelper();
        oWebServiceManagement = new WebServiceManagement();

        // Prefix for every socket error message, followed by ": " and a tagged reason such as
        // "(STOE)".
        msjError = oContext.getString(R.string.msj_error_socket);
    }

    /**
     * Sends one message to the address and port in Constantes and, when bConRespuesta is true,
     * reads one reply. bResult is true whenever no exception occurs, even if no reply was
     * requested, and sMsj holds the reply bytes or null. Example: a 5-byte reply of "OK", CR, LF
     * and a space gives msjResult "OK" after trim, while sMsj keeps all 5 bytes.
     */
    TransResult EnviarMensajeSocket(byte[] value, Boolean bConRespuesta) {
        TransResult oResult = new TransResult();
        String strRespuesta = "";
        byte[] sMsj = null;
        oResult.setbResult(false);
        try {
            socket = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(Constantes.strDireccionLocal), Constantes.intPuerto);
            // The connect and, through setSoTimeout below, each read wait at most
            // Constantes.intTimeOut milliseconds; exceeding either raises SocketTimeoutException,
            // reported as "(STOE)".
            socket.connect(socketAddress, Constantes.intTimeOut);

            socket.setSoTimeout(Constantes.intTimeOut);
            if (socket.isConnected()) {
                PrintStream output = new PrintStream(socket.getOutputStream());
                output.write(value);
                // Pauses one second after writing so the device can answer before the read; an
                // interrupt during the pause is reported as "(IE)".
                Thread.sleep(1000);

                // If the socket reports not connected here, the method returns null instead of a
                // TransResult, and the finally block still closes the socket.
                if (socket.isConnected()) {
                    if (bConRespuesta) {
                        InputStream myInputStream = socket.getInputStream();
                        byte[] datas = new byte[1024];
                        // read returns -1 at end of stream, and Math.max turns that into 0, giving
                        // an empty string and an empty sMsj. Only one read of up to 1024 bytes is
                        // made, so the reply is whatever that single read returned.
                        int intLeidos = Math.max(myInputStream.read(datas, 0, datas.length), 0);
                        // Decodes with the platform default charset; sMsj below keeps the raw
                        // bytes, which callers re-encode as hex.
                        strRespuesta = new String(datas, 0, intLeidos).trim();
                        sMsj = Arrays.copyOf(datas, intLeidos);
                    }
                } else { return null;}
            } else { Log.i("I/TCP Client", "No connected to server"); }
            // Also reached when the first isConnected check fails, so that case still returns
            // bResult true with an empty message.
            oResult.setbResult(true);
            oResult.setMsjResult(strRespuesta);
            oResult.setsMsj(sMsj);
            this.strRespuesta = strRespuesta;
            // Closed here and again in finally; closing an already closed Socket has no effect.
            socket.close();
        } catch (SocketTimeoutException STOE) {
            STOE.printStackTrace();
            oResult.setMsjError(msjError + ": " + "Tiempo de conexion excedido(STOE)");
        } catch (ConnectException CE) {
            CE.printStackTrace();
            oResult.setMsjError(msjError + ": " + "Fuera de linea(CE)");
        } catch (UnknownHostException UHE) {
            UHE.printStackTrace();
            oResult.setMsjError(msjError + ": " + "Host no encontrado(UHE)");
        } catch (IOException IOE) {
            IOE.printStackTrace();
            oResult.setMsjError(msjError + ": " + "Fallo de comunicacion(IOE)");
        } catch (InterruptedException IE) {
            IE.printStackTrace();
            oResult.setMsjError(msjError + ": " + "Conexion interrumpida(IE)");
        } catch (android.os.NetworkOnMainThreadException NOMTE) {
            NOMTE.printStackTrace();
            oResult.setMsjError(msjError + ": " + "Fallo de conexion(NOMTE)");
        } catch (NullPointerException NPE) {
            NPE.printStackTrace();
            oResult.setMsjError(msjError + ": " + "Fallo de comunicacion(NPE)");
        } catch (Exception EX) {
            EX.printStackTrace();
            oResult.setMsjError(msjError + ": " + "Fallo general en la conexion(EX)");
        } finally {
            // Runs on every path; the inner catch keeps a failing close from replacing the result
            // built above.
            try { socket.close(); } catch (Exception EX) { EX.printStackTrace(); }
            socket = null;
        }

        return oResult;
    }

    /**
     * Sends each array in order over one connection and sleeps a second after each write. An empty
     * list connects, sends nothing and returns bResult true with an empty message and null sMsj.
     */
    TransResult EnviarMensajeSocket(ArrayList<byte[]> values, Boolean bConRespuesta) {
        TransResult oResult = new TransResult();
        String strRespuesta = "";
        byte[] sMsj = null;
        oResult.setbResult(false);

        try {
            //Creamos el socket con la definicion de IP y puerto

            socket = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(Constantes.strDireccionLocal), Constantes.intPuerto);
            // Only the connect timeout is set on this socket, so reads use a new Socket's default
            // read timeout of zero, which means no limit.
            socket.connect(socketAddress, Constantes.intTimeOut);

            if (socket.isConnected()) {
                PrintStream output = new PrintStream(socket.getOutputStream());

                for (byte[] value : values) {
                    output.write(value);
                    Thread.sleep(1000);

                    if (bConRespuesta) {
                        // With bConRespuesta true there is one read after every write, and
                        // strRespuesta and sMsj are overwritten each time; with three values, only
                        // the third reply reaches the result.
                        InputStream myInputStream = socket.getInputStream();
                        byte[] datas = new byte[1024];
                        int intLeidos = Math.max(myInputStream.read(datas, 0, datas.length), 0);
                        strRespuesta = new String(datas, 0, intLeidos).trim();
                        sMsj = Arrays.copyOf(datas, intLeidos);
                    }
                }
            }
            // As in the single-message overload, bResult is true even when isConnected was false
            // and nothing was written.
            oResult.setbResult(true);
            oResult.setMsjResult(strRespuesta);
            oResult.setsMsj(sMsj);
            this.strRespuesta = strRespuesta;
            socket.close();
        } catch (SocketTimeoutException STOE) {
            STOE.printStackTrace();
            oResult.setMsjError(msjError + ": " + "Tiempo de conexion excedido(STOE)");
        } catch (ConnectException CE) {
            CE.printStackTrace();
            oResult.setMsjError(msjError + ": " + "Fuera de linea(CE)");
        } catch (UnknownHostException UHE) {
            UHE.printStackTrace();
            oResult.setMsjError(msjError + ": " + "Host no encontrado(UHE)");
        } catch (IOException IOE) {
            IOE.printStackTrace();
            oResult.setMsjError(msjError + ": " + "Fallo de comunicacion(IOE)");
        } catch (InterruptedException IE) {
            IE.printStackTrace();
            oResult.setMsjError(msjError + ": " + "Conexion interrumpida(IE)");
        } catch (android.os.NetworkOnMainThreadException NOMTE) {
            NOMTE.printStackTrace();
            oResult.setMsjError(msjError + ": " + "Fallo de conexion(NOMTE)");
        } catch (NullPointerException NPE) {
            NPE.printStackTrace();
            oResult.setMsjError(msjError + ": " + "Fallo de comunicacion(NPE)");
        } catch (Exception EX) {
            EX.printStackTrace();
            oResult.setMsjError(msjError + ": " + "Fallo general en la conexion(EX)");
        } finally {
            try { socket.close(); } catch (Exception EX) { EX.printStackTrace(); }
            socket = null;
        }

        return oResult;
    }


    /**
     * Passes an empty email, which Solicitar_Voucher hands to the signature view.
     */
    TransResult Solicitar_Venta(String tipoPlan, Double importe, String referencia, Integer terminal, String pv, String numero_serie, String clave_usuario) {
        return this.Solicitar_Venta(tipoPlan, importe, referencia, terminal, pv, numero_serie, clave_usuario, "");
    }


    /**
     * Returns bResult true only when the ISO step returned status 2 and the final device command
     * succeeded. In that case msjResult is the ISO status comment and approval joined by ": ", and
     * the ISO and ticket responses are attached.
     */
    TransResult Solicitar_Venta(String tipoPlan, Double importe, String referencia, Integer terminal,
                                String pv, String numero_serie, String clave_usuario,
                                String email_firma) {

        TransResult oResult = new TransResult();
        TransResult oTransResult_Final = new TransResult();

        try {

            //Generamos la cadena encryptada para el envio con el método ARMAR_C51
            solicitud_C51 oSolicitud_c51 = new solicitud_C51();
            oSolicitud_c51.setTerminal(terminal);
            oSolicitud_c51.setTipoPlan(tipoPlan);
            oSolicitud_c51.setImporte(importe);
            oSolicitud_c51.setReferencia(referencia);
            oSolicitud_c51.setPv(pv);
            oSolicitud_c51.setNs(numero_serie);

            // Fields are joined with no separator using Java string conversion: terminal 12, plan
            // "03", amount 100.0, reference "A1", pv "P" and serial "S9" give "1203100.0A1PS9"
            // followed by the user key. A Double of 100.0 contributes "100.0", not "100".
            String strSolicitudC51_Enc = "" + oSolicitud_c51.getTerminal() + oSolicitud_c51.getTipoPlan() + oSolicitud_c51.getImporte() + oSolicitud_c51.getReferencia() + oSolicitud_c51.getPv() + oSolicitud_c51.getNs() + clave_usuario;

            // If SHA-1 is unavailable or the encoding is unsupported, the exception is only
            // printed and the request goes out without cadena_encriptada set.
            try { oSolicitud_c51.setCadena_encriptada( GeneralHelper.SHA1(strSolicitudC51_Enc)); }
            catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
            catch (UnsupportedEncodingException e) { e.printStackTrace(); }

            //Generamos la solicitud C51 al WS.
            respuesta_C51 oRespuesta_c51 = oWebServiceManagement.call_ws_armar_C51(oSolicitud_c51);


            //Validamos la respuesta del WS a la solicitud C51
            if (oRespuesta_c51.getStatus() == 2) {

                // Mandamos llamar el método que ejecuta el C51 en el equipo.
                TransResult oTransResult_C51 = fnC51(oRespuesta_c51.getC51());

                //Validamos la respuesta del equipo al C51.
                if (oTransResult_C51.getResult()) {
                    String strRespC51_hex = "";

                    StringBuilder sb = new StringBuilder();
                    for(byte b : oTransResult_C51.getsMsj())
                    {
                        // %02X prints a byte's unsigned value as two uppercase hex digits: 10
                        // becomes "0A" and -16 becomes "F0", so the hex string is always twice the
                        // byte count.
                        sb.append(String.format("%02X",b));
                    }

                    // Frames the hex with "02" in front and "03" at the end; reply bytes 0x41 0x0A
                    // give "02410A03". The same framed string goes into both the request and the
                    // digest below.
                    strRespC51_hex = "02" + sb.toString() + "03";

                    //Generamos la cadena encryptada para el envio con el método ARMAR_ISO
                    solicitud_iso oSolicitud_iso = new solicitud_iso();
                    oSolicitud_iso.setId_transaccion(oRespuesta_c51.getId_transaccion());
                    oSolicitud_iso.setRespuestaC51(strRespC51_hex);
                    oSolicitud_iso.setStatus(oRespuesta_c51.getStatus());
                    oSolicitud_iso.setStatus_comentario(oRespuesta_c51.getStatus_comentario());
                    oSolicitud_iso.setTerminal(oSolicitud_c51.getTerminal());
                    oSolicitud_iso.setTipoPlan(oSolicitud_c51.getTipoPlan());

                    // The digest order differs from the C51 one: terminal, status, transaction id,
                    // status comment, framed C51 reply hex, then the user key.
                    String strCadEnc = "" + oSolicitud_iso.getTerminal() + oSolicitud_iso.getStatus() + oSolicitud_iso.getId_transaccion() + oSolicitud_iso.getStatus_comentario() + strRespC51_hex + clave_usuario;

                    try { oSolicitud_iso.setCadena_encriptada(GeneralHelper.SHA1(strCadEnc)); }
                    catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
                    catch (UnsupportedEncodingException e) { e.printStackTrace(); }

                    //Generamos la solicitud ISO al WS.
                    respuesta_iso oRespuesta_iso = oWebServiceManagement.call_ws_armar_ISO(oSolicitud_iso);

                    // A null status ends the sale at once with an error result, and it also guards
                    // the unboxing comparison with 2 below.
                    if(oRespuesta_iso.getStatus()==null){
                        oResult = this.initTransResult(false, "Respuesta 'Nula' (r:iso).", false);
                        oTransResult_Final= oResult;
                        return  oTransResult_Final;}

                    //Validamos la respuesta del WS a la solicitud ISO
                    if (oRespuesta_iso.getStatus() == 2) {
                        // Sends the final command from the ISO response to the device through a
                        // fresh instance and reads its reply; the success of that reply decides
                        // the sale's bResult.
                        TransResult oTransResult_C54 = this.RetirarTarjeta(oRespuesta_iso.getC54FinalECR());
                        String strMsjRes = "";

                        if (oTransResult_C54.getResult()) {
                            strMsjRes = oRespuesta_iso.getStatus_comentario() + ": " + oRespuesta_iso.getAprobacion();
                        } else {
                            strMsjRes = oTransResult_C54.getMsjError();
                        }

                        oResult = this.initTransResult(oTransResult_C54.getResult(), strMsjRes, false);

                        // The ISO response is attached even when the final device command failed.
                        oResult.setoRespuesta_iso(oRespuesta_iso);
                        //Solicitamos el voucher con la firma del cliente.
                        respuesta_ticket oRespueta_ticket = Solicitar_Voucher(oContext
                                ,email_firma
                                ,oRespuesta_iso.getId_transaccion().toString()
                                ,oRespuesta_iso.getFirmaElectronica()
                                ,oSolicitud_iso.getTerminal().toString());


                        // Solicitar_Voucher blocks until the signature view is confirmed, and it
                        // runs whether or not the final device command succeeded; if anything
                        // inside it throws, an empty respuesta_ticket is attached instead.
                        oResult.setoRespuesta_ticket(oRespueta_ticket);
                        oTransResult_Final= oResult;
                    }
                    else {
                        // When the web service rejects the ISO step but still sends a final
                        // command, that command goes to the device first and its result is
                        // ignored; the web service status comment becomes the error.
                        if (oRespuesta_iso.getC54FinalECR() != null) {
                            //Regresamos el PinPad a su estado inicial
                            this.RetirarTarjeta(oRespuesta_iso.getC54FinalECR());
                        }

                        //Regresamos el mensaje de error recibido del WS al usuario.
                        oResult = this.initTransResult(false, oRespuesta_iso.getStatus_comentario(), false);
                        oTransResult_Final= oResult;
                    }
                }
                else{
                    //Cancelación de la transacción C51
                    oWebServiceManagement.call_ws_cancelar_venta(oSolicitud_c51.getTerminal(), oRespuesta_c51.getId_transaccion(),
                            6, oTransResult_C51.getMsjError(), clave_usuario);

                    //Regresamos el mensaje de error recibido al usuario.
                    oResult = this.initTransResult(false, oTransResult_C51.getMsjError(), false);
                    // Before this, the web service is told of the cancellation with code 6 and the
                    // device's error text; the same text becomes the result's error.
                    oTransResult_Final= oResult;
                }
            }
            else {
                //Regresamos el mensaje de error recibido del WS al usuario.
                oResult = this.initTransResult(false, oRespuesta_c51.getStatus_comentario(), false);
                // Any C51 status other than 2 returns the web service comment as the error, and no
                // command is sent to the device.
                oTransResult_Final= oResult;
            }
        }
        catch (Exception ex) {
            // Exceptions from any step, such as a null web service response, end here; msjError
            // gets the exception message, which may be null.
            oTransResult_Final.setbResult(false);
            oTransResult_Final.setMsjResult("");
            oTransResult_Final.setMsjError(ex.getMessage());
        }

        return oTransResult_Final;
    }


    /**
     * Sends the cancel code from resources without reading a reply, using a fresh instance so this
     * instance's socket and strRespuesta are untouched. Both callers in this class ignore its
     * result.
     */
    TransResult CancelarVenta() {
        String strCodigo = oContext.getString(R.string.Cod_Cancelar);

        DoTransactionTask oDTT = new DoTransactionTask(oPclService, oContext);
        return oDTT.EnviarMensajeSocket(GeneralHelper.hexStringToByteArray(strCodigo), false);
    }


    /**
     * Sends the given hex command through a fresh instance and reads one reply; strCodigo must be
     * a string that GeneralHelper.hexStringToByteArray accepts.
     */
    TransResult RetirarTarjeta(String strCodigo) {
        DoTransactionTask oDTT = new DoTransactionTask(oPclService, oContext);
        return oDTT.EnviarMensajeSocket(GeneralHelper.hexStringToByteArray(strCodigo), true);
    }


    /**
     * Unlike the cancel and card-removal helpers, this runs on this instance, so the reply also
     * lands in this.strRespuesta.
     */
    TransResult fnC51(String valor_C51) {

        TransResult oTransResult_C51 = new TransResult();

        oTransResult_C51 = EnviarMensajeSocket(GeneralHelper.hexStringToByteArray(valor_C51), true);

        return oTransResult_C51;
    }



    /**
     * Sends the Z10 code stored in resources on this instance and reads one reply, whose bytes
     * Inicializar_Llaves then hex-encodes.
     */
    TransResult fnZ10() {
        TransResult oTransResult_Z10 = new TransResult();
        String strCodigo = oContext.getString(R.string.Cod_Z10);
        oTransResult_Z10 = EnviarMensajeSocket(GeneralHelper.hexStringToByteArray(strCodigo), true);
        return oTransResult_Z10;
    }


    /**
     * Sends the Z11 command text taken from the key-initialization web service response and reads
     * one reply.
     */
    TransResult fnZ11(String valor_Z11) {
        TransResult oTransResult_Z11 = new TransResult();
        oTransResult_Z11 = EnviarMensajeSocket(GeneralHelper.hexStringToByteArray(valor_Z11), true);
        return oTransResult_Z11;
    }


    /**
     * Attaches a new, empty respuesta_iso that callers may replace. The message goes to msjResult
     * when bStatus is true and to msjError otherwise; for example, (false, "timeout(2)", false)
     * gives bResult false and msjError "timeout(2)".
     */
    TransResult initTransResult(Boolean bStatus, String sMensaje, Boolean bMstarMensajePINpad) {
        TransResult oRespuesta = new TransResult();
        try {
            oRespuesta.setbResult(bStatus);
            oRespuesta.setoRespuesta_iso(new respuesta_iso());

            if (bStatus) {oRespuesta.setMsjResult(sMensaje);}
            else {oRespuesta.setMsjError(sMensaje);}

            bMstarMensajePINpad.booleanValue();
        }catch (Exception ex) {
            oRespuesta.setbResult(false);
            oRespuesta.setMsjError(ex.getMessage());
        }
        return  oRespuesta;
    }


    /**
     * Sends the three sync steps from resources in order over a single connection, one second
     * apart, and reads no replies; bResult only reflects whether the sends completed.
     */
    TransResult sincronizacion() {
        ArrayList<byte[]> values = new ArrayList<>();
            values.add(GeneralHelper.hexStringToByteArray(oContext.getString(R.string.Cod_Sincro_Paso_1)));
            values.add(GeneralHelper.hexStringToByteArray(oContext.getString(R.string.Cod_Sincro_Paso_2)));
            values.add(GeneralHelper.hexStringToByteArray(oContext.getString(R.string.Cod_Sincro_Paso_3)));

        DoTransactionTask oDTT = new DoTransactionTask(oPclService, oContext);
        return oDTT.EnviarMensajeSocket(values, false);
    }


    /**
     * Succeeds when the finalize response has a non-null status, whatever its value, and uses that
     * response's comment as msjResult. If the device fails Z11, the web service is told of the
     * cancellation with code 6, and the device error becomes the result.
     */
    TransResult Inicializar_Llaves(Integer terminal, String clave_usuario) {

        TransResult oTransResult_Final = new TransResult();
        String msjMostrar = "";

        try {

            //region Z10

            //Mandamos llamar el método que ejecuta el Z10 en el equipo.
            TransResult oTransResult_Z10 = new TransResult();
            oTransResult_Z10 = this.fnZ10();

            //Validamos la respuesta del equipo al Z10.
            if (oTransResult_Z10.getResult()) {
                //Convertimos la respuesta del Z10 a hexadecimal.
                String strRespZ10_hex = "";

                StringBuilder sb = new StringBuilder();
                for(byte b : oTransResult_Z10.getsMsj())
                {
                    sb.append(String.format("%02X",b));
                }

                // Unlike the C51 reply, the Z10 hex is not framed with "02" and "03".
                strRespZ10_hex = sb.toString();

                //Generamos la solicitud de inicialización de llaves llamando al WS.
                solicitud_iso oSolicitud_iso_Z10 = new solicitud_iso();
                // Id and status 0 and empty strings fill the fields this request does not use; the
                // transaction id for the Z11 request comes from the response to this one.
                oSolicitud_iso_Z10.setId_transaccion(0);
                oSolicitud_iso_Z10.setRespuestaC51("");
                oSolicitud_iso_Z10.setRespuestaZ10(strRespZ10_hex);
                oSolicitud_iso_Z10.setStatus(0);
                oSolicitud_iso_Z10.setStatus_comentario("");
                oSolicitud_iso_Z10.setTerminal(terminal);
                oSolicitud_iso_Z10.setTipoPlan("");

                //Generamos la cadena encryptada para el envio con el método INICIALIZAR_LLAVES.
                String strCadEnc = "" + oSolicitud_iso_Z10.getTerminal() + strRespZ10_hex + clave_usuario;

                // Digest input is the terminal, the Z10 hex and the user key joined directly;
                // terminal 7 and hex "A1B2" give "7A1B2" followed by the key.
                try { oSolicitud_iso_Z10.setCadena_encriptada(GeneralHelper.SHA1(strCadEnc)); }
                catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
                catch (UnsupportedEncodingException e) { e.printStackTrace(); }

                //Generamos la solicitud ISO al WS.
                respuesta_iso oRespuesta_iso_Z10 = oWebServiceManagement.call_ws_inicializar_llaves(oSolicitud_iso_Z10);

                // Only whether the status is null is checked here; its value is never compared,
                // unlike the sale flow's check for 2.
                if( oRespuesta_iso_Z10.getStatus() != null){

                    // The three comments are matched exactly, case included, and any other comment
                    // proceeds to Z11. On a match, the device gets the cancel code and the error
                    // is the comment plus "(2)", for example "timeout(2)".
                    if("timeout".equals(oRespuesta_iso_Z10.getStatus_comentario()) || "PNS_OFF_LINE".equals(oRespuesta_iso_Z10.getStatus_comentario()) || "PNS_MSG_SEND_ERROR".equals(oRespuesta_iso_Z10.getStatus_comentario())){

                        this.CancelarVenta();

                        msjMostrar = oRespuesta_iso_Z10.getStatus_comentario() + "(2)";

                        oTransResult_Final = this.initTransResult(false, msjMostrar, false);
                    }else{

                        //region Z11

                        //Mandamos llamar el método que ejecuta el Z11 en el equipo.
                        TransResult oTransResult_Z11 = new TransResult();
                        oTransResult_Z11 = this.fnZ11(oRespuesta_iso_Z10.getComando_Z11());

                        //Validamos la respuesta del equipo al Z11.
                        if (oTransResult_Z11.getResult()) {

                            // A new builder replaces the Z10 one, so the Z10 hex is not carried
                            // into the Z11 hex.
                            sb = new StringBuilder();
                            for(byte b : oTransResult_Z11.getsMsj())
                            {
                                sb.append(String.format("%02X",b));
                            }

                            String strRespZ11_hex = sb.toString();

                            //Generamos la solicitud de inicialización de llaves llamando al WS.
                            solicitud_iso oSolicitud_iso_Z11 = new solicitud_iso();
                            oSolicitud_iso_Z11.setId_transaccion(oRespuesta_iso_Z10.getId_transaccion());
                            oSolicitud_iso_Z11.setRespuestaC51("");
                            oSolicitud_iso_Z11.setRespuestaZ10("");
                            oSolicitud_iso_Z11.setRespuestaZ11(strRespZ11_hex);
                            oSolicitud_iso_Z11.setStatus(0);
                            oSolicitud_iso_Z11.setStatus_comentario("");
                            oSolicitud_iso_Z11.setTerminal(terminal);
                            oSolicitud_iso_Z11.setTipoPlan("");


                            //Generamos la cadena encryptada para el envio con el método finalizar_llaves.
                            strCadEnc = "" + oSolicitud_iso_Z11.getTerminal() + strRespZ11_hex + oSolicitud_iso_Z11.getId_transaccion() + clave_usuario;

                            // Digest order is the terminal, the Z11 hex, the transaction id from
                            // the Z10 response, then the user key.
                            try {oSolicitud_iso_Z11.setCadena_encriptada(GeneralHelper.SHA1(strCadEnc));}
                            catch (NoSuchAlgorithmException e) {e.printStackTrace();}
                            catch (UnsupportedEncodingException e) {e.printStackTrace();}

                            //Generamos la solicitud de finalizar inicialización de llaves llamando al WS.
                            respuesta_iso oRespuesta_iso_Z11 = oWebServiceManagement.call_ws_finalizar_llaves(oSolicitud_iso_Z11);

                            // Success is set from a non-null status alone, with the status comment
                            // as the message and the Z11 response attached.
                            if( oRespuesta_iso_Z11.getStatus() != null){
                                oTransResult_Final = this.initTransResult(true, oRespuesta_iso_Z11.getStatus_comentario(), false);
                                oTransResult_Final.setoRespuesta_iso(oRespuesta_iso_Z11);
                            }
                            else{
                                // A null finalize status sets the error first, then sends the
                                // cancel code to the device, whose result is ignored.
                                msjMostrar = "Respuesta 'Nula' (r:iso_Z11).";
                                oTransResult_Final = this.initTransResult(false, msjMostrar, false);

                                //Regresamos el equipo a su estado inicial.
                                this.CancelarVenta();
                            }
                        }
                        else{
                            //Cancelación de la transacción Z11
                            oWebServiceManagement.call_ws_cancelar_llaves(terminal, oRespuesta_iso_Z10.getId_transaccion(), 6, oTransResult_Z11.getMsjError(), clave_usuario);

                            //Regresamos el mensaje de error recibido al usuario.
                            oTransResult_Final = this.initTransResult(false, oTransResult_Z11.getMsjError(), false);
                        }
                        //endregion
                    }
                }
                else{
                    // A null status from the initialize call gets the same handling: the error is
                    // set, then the cancel code is sent to the device.
                    msjMostrar = "Respuesta 'Nula' (r:iso_Z10).";
                    oTransResult_Final = this.initTransResult(false, msjMostrar, false);

                    //Regresamos el equipo a su estado inicial.
                    this.CancelarVenta();
                }
            }
            else {
                // A Z10 device failure returns its socket error with "(3)" appended, such as the
                // prefix plus ": Fuera de linea(CE)(3)", and no web service call is made.
                msjMostrar = oTransResult_Z10.getMsjError() + "(3)";
                oTransResult_Final = this.initTransResult(false, msjMostrar, false);
            }
            //endregion
        }
        catch (Exception ex) {
            // Exceptions from any step land here, and the fields are set on whichever result
            // object oTransResult_Final holds at that point.
            oTransResult_Final.setbResult(false);
            oTransResult_Final.setMsjResult("");
            oTransResult_Final.setMsjError(ex.getMessage());
        }

        return oTransResult_Final;
    }


    private Boolean firmaElectronicaSiNo(String codigo) {

        Boolean bConFirmaElectronica = false;

        if (codigo.trim().length()>0){
             //Buscamos la etiqueta EMV 9F34 seguida de C2 y revisamos sus códigos.
             Pattern pattern = Pattern.compile("(((9F3403)\\w{0,6})(C2)\\w{0,4})");
             Matcher matcher = pattern.matcher(codigo);

            if (matcher.find()) {

                String strValor1 = matcher.group().substring(10,12);
                String strValor2 = matcher.group().substring(16,18);

                if (strValor1.trim() == "02" && strValor2.trim() == "00"){
                    bConFirmaElectronica = false;
                }
            }
        }

        return bConFirmaElectronica;
    }


    /**
     * Shows the signature view, waits for confirmation, then sends the captured signature and
     * email, with the folio, terminal and electronic-signature flag, to the ticket web service. If
     * anything throws, it returns an empty respuesta_ticket.
     */
    private respuesta_ticket Solicitar_Voucher(final Context oContext, final String strEmail_Firma, final String strFolio, final Boolean bFirma_electronica, String strTerminal){

        final Firma oFirma;
        solicitud_ticket oSolicitud_ticket = new solicitud_ticket();
        respuesta_ticket oRespuesta_ticket = new respuesta_ticket();

        try{
            oFirma = new Firma(oContext);

            // The view is built on the calling thread but shown through the main looper, since
            // Android views are updated on the main thread; MostrarFirma receives the inverse of
            // the electronic-signature flag.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    oFirma.MostrarFirma(strEmail_Firma, !bFirma_electronica);
                }
            });

            //Esperamos a que el usuario confirme la firma.
            while (!oFirma.getClickOK()) {
                // Polls getClickOK once a second from the calling thread; an interrupt is printed
                // and the loop goes on, so only a confirmed click ends the wait.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace(); }
            }


            // The signature and email come from the view after confirmation, so the email sent is
            // whatever the view reports, not strEmail_Firma directly.
            oSolicitud_ticket.setFirma_string(oFirma.getFirma_string());
            oSolicitud_ticket.setCorreo(oFirma.getEmail());
            oSolicitud_ticket.setFolio(strFolio);
            oSolicitud_ticket.setFirma_electronica(bFirma_electronica);
            oSolicitud_ticket.setTerminal(strTerminal);

            //Solicitamos el voucher al WS.
            oRespuesta_ticket = new WebServiceManagement().call_ws_ticket(oSolicitud_ticket);
        }
        catch(Exception ex){ex.printStackTrace();}

        return  oRespuesta_ticket;
    }

}
