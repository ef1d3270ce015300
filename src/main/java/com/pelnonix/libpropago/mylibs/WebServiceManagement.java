package com.pelnonix.libpropago.mylibs;

import android.util.Log;

import com.pelnonix.libpropago.enums.Modo;
import com.pelnonix.libpropago.enums.TipoLog;
import com.pelnonix.libpropago.models.ParametrosHttp;
import com.pelnonix.libpropago.models.respuesta_C51;
import com.pelnonix.libpropago.models.respuesta_datos;
import com.pelnonix.libpropago.models.respuesta_iso;
import com.pelnonix.libpropago.models.respuesta_ticket;
import com.pelnonix.libpropago.models.solicitud_C51;
import com.pelnonix.libpropago.models.solicitud_datos;
import com.pelnonix.libpropago.models.solicitud_iso;
import com.pelnonix.libpropago.models.solicitud_ticket;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

/**
 * Clase que se encarga de consumir los webservices necesarios para realizar una
 * transaccion Libpropago.
 * 
 */
public class WebServiceManagement 
{
	private String strUrlAshx = "";
	private GeneralHelper oGeneralHelper;
	
	/**
	 * Constructor de WebServiceManagement. Define la URL que sera usada como
	 * base para todas las llamadas.
	 */
	public WebServiceManagement()
	{		
		oGeneralHelper=new GeneralHelper();
		
		// The switch value is a fixed constant, so the production branch is the one that sets the
		// base URL.
		switch (Modo.MODO_PRODUCCION)
		{
		case MODO_DESARROLLO:
			strUrlAshx = "https://www.pasarela.example/android_desarrollo/".trim();
			break;
		case MODO_PRODUCCION:
			// The base URL can be replaced with the "libpropago.url" system property. Endpoint
			// names are appended to it directly, so it must end with "/".
			strUrlAshx = System.getProperty("libpropago.url", "https://android.pasarela.example/v1/").trim();
			break;
		default:
			strUrlAshx = "";
			break;
		}
	}

	/**
	 * URL base de los servicios ashx.
	 */
	String getUrlAshx()
	{
		return strUrlAshx;
	}

	/**
	 * Mandar mensaje a servidor y obtener respuesta para validar posible
	 * transaccion
	 * 
	 * @param sUrlAshx
	 *            URL de destino.
	 * @param sMethodRequest
	 *            GET o POST
	 * @param alParam
	 *            Parametros para armar request.
	 * @return Respuesta del servidor, o cadena vacia si la llamada falla.
	 */
	String fnConsumirAshx(String sUrlAshx, String sMethodRequest, ArrayList<ParametrosHttp> alParam) 
	{
		String received = "";
		Integer idx = 0;
		HttpURLConnection conn = null;
		try 
		{									
			// Construir parametros que seran enviados en la llamada POST
			String sUrlParametro = "";
			// With an empty list the body is empty and Content-Length is 0, but the request is
			// still sent. A null list throws NullPointerException, which is not caught here.
			if (alParam.toArray().length > 0 && alParam.toArray().length > 0) 
			{
				for (ParametrosHttp iPh : alParam) 
				{
					// Names and values are joined as given, with no form encoding here. For
					// example, [XML=41, terminal=7] becomes "XML=41&terminal=7". A raw '&' or '='
					// inside a value would be read as a separator.
					sUrlParametro += iPh.getNombre() + "=" + iPh.getValor();
					if ((idx) < alParam.toArray().length - 1)
						sUrlParametro += "&";
					idx++;
				}
			}

			// Content-Length must count UTF-8 bytes, not characters, so it is taken from postData.
			byte[] postData = sUrlParametro.getBytes("utf-8");
			int postDataLength = postData.length;

			URL url = new URL(sUrlAshx);
			conn = (HttpURLConnection) url.openConnection();
			// Output must be enabled before getOutputStream can be called to write the body.
			conn.setDoOutput(true);
			// Redirects are not followed, so the service must answer at the exact URL given.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod(sMethodRequest);
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

			conn.setRequestProperty("charset", "utf-8");
			conn.setRequestProperty("Content-Length",Integer.toString(postDataLength));
			conn.setUseCaches(false);
			// Only the read timeout is configured. Connecting uses the connection's default.
			conn.setReadTimeout(Constantes.intTimeOut);

			PrintStream output = new PrintStream(conn.getOutputStream());
			output.write(postData);
			output.close();

			// For HTTP error statuses this throws IOException. Like every other failure here, that
			// ends with the stack trace printed and "" returned.
			InputStream stream = conn.getInputStream();
			received = GeneralHelper.getStringFromInputStream(stream);

			if (received.length() > 0)
				stream.close();

			Log.i("Resultado ASHX", "Received: " + received.length() + " caracteres");

			Log.i("Resultado ASHX", "verificar_comunicacion.ashx: " + received.length() + " caracteres");
		} 
		catch (HttpRetryException e) 
		{
			e.printStackTrace();
		} 
		catch (SSLException e)
		{
			e.printStackTrace();
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		} 
		catch (ProtocolException e)
		{
			e.printStackTrace();
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			// Disconnect runs on both success and failure, so the connection is released either
			// way.
			if (conn != null)
				conn.disconnect();
		}
		// Callers get "" on any failure and cannot tell it apart from an empty server reply.
		return received;
	}

	/**
	 * Consumir el primer WebService. Sirve para generar el comando C51 para
	 * solicitar la tarjeta
	 * 
	 * @param oSolicitud_c51
	 *            Parametros para armar request.
	 * @return Respuesta C51
	 */
	respuesta_C51 call_ws_armar_C51(solicitud_C51 oSolicitud_c51) 
	{
		respuesta_C51 oRespuesta_c51 = new respuesta_C51();
		String sMethodRequest = "POST";
		ArrayList<ParametrosHttp> alParam = new ArrayList<ParametrosHttp>();
		String strResult = oGeneralHelper.objectToXML(oSolicitud_c51);
		String sUrlAshx = strUrlAshx + Constantes.wsNuevaVenta;
		// The request XML is trimmed and then hex-encoded before sending. The reply is hex text
		// that is decoded back into XML before it is parsed.
		alParam.add(new ParametrosHttp("XML", GeneralHelper.toHex(strResult.trim())));
		// A null terminal throws here, before any network call is made.
		alParam.add(new ParametrosHttp("terminal", oSolicitud_c51.getTerminal().toString()));

		String strRespASHX = fnConsumirAshx(sUrlAshx,sMethodRequest, alParam);

		// On a failed call the decoded reply is empty, and the response object keeps whatever
		// values it had when it was created.
		oGeneralHelper.xmlToObject(GeneralHelper.hexToString(strRespASHX), oRespuesta_c51);
		
		// Logging happens only after the call returns, so each log entry pairs the request with
		// its reply.
		Logs.InsertarLog(TipoLog.XML_SOLICITUD, "call_ws_armar_C51", strResult);
		Logs.InsertarLog(TipoLog.XML_SOLICITUD_HEX, "call_ws_armar_C51", GeneralHelper.toHex(strResult.trim()));
		Logs.InsertarLog(TipoLog.XML_RESPUESTA, "call_ws_armar_C51",
				GeneralHelper.hexToString(strRespASHX));
		Logs.InsertarLog(TipoLog.XML_RESPUESTA_HEX, "call_ws_armar_C51", strRespASHX);

		return oRespuesta_c51;
	}

	/**
	 * Consumir el segundo WebService. Sirve para generar el comando ISO para
	 * procesar la transaccion.
	 * 
	 * @param oSolicitud_iso
	 *            Parametros para armar request.
	 * @return Respuesta ISO
	 */
	respuesta_iso call_ws_armar_ISO(solicitud_iso oSolicitud_iso) 
	{
		respuesta_iso oRespuesta_iso = new respuesta_iso();
		String sMethodRequest = "POST";
		ArrayList<ParametrosHttp> alParam = new ArrayList<ParametrosHttp>();
		String strResult = oGeneralHelper.objectToXML(oSolicitud_iso);
		String sUrlAshx = strUrlAshx + Constantes.wsProcesarTransaccion;
		alParam.add(new ParametrosHttp("XML", GeneralHelper.toHex(strResult.trim())));
		alParam.add(new ParametrosHttp("terminal", oSolicitud_iso.getTerminal().toString()));
		String strRespASHX = fnConsumirAshx(sUrlAshx,sMethodRequest, alParam);

		oGeneralHelper.xmlToObject(GeneralHelper.hexToString(strRespASHX),oRespuesta_iso);

		Logs.InsertarLog(TipoLog.XML_SOLICITUD, "call_ws_armar_ISO",strResult);
		Logs.InsertarLog(TipoLog.XML_SOLICITUD_HEX, "call_ws_armar_ISO",GeneralHelper.toHex(strResult.trim()));
		Logs.InsertarLog(TipoLog.XML_RESPUESTA, "call_ws_armar_ISO",GeneralHelper.hexToString(strRespASHX));
		Logs.InsertarLog(TipoLog.XML_RESPUESTA_HEX, "call_ws_armar_ISO",strRespASHX);

		return oRespuesta_iso;
	}

	/**
	 * Consumir el tercer WebService. Sirve para obtener configuraciones del
	 * sitio donde esté registrado la terminal.
	 * 
	 * @param oSolicitud_datos
	 *            Parametros para armar request.
	 * @return Respuesta con datos generales
	 */
	respuesta_datos call_ws_recuperar_datos(solicitud_datos oSolicitud_datos) 
	{
		respuesta_datos oRespuesta_datos = new respuesta_datos();
		String sMethodRequest = "POST";
		ArrayList<ParametrosHttp> alParam = new ArrayList<ParametrosHttp>();
		String strResult = oGeneralHelper.objectToXML(oSolicitud_datos);
		String sUrlAshx = strUrlAshx + Constantes.wsRecuperarDatos;
		alParam.add(new ParametrosHttp("XML", GeneralHelper.toHex(strResult.trim())));
		alParam.add(new ParametrosHttp("terminal", oSolicitud_datos.getTerminal().toString()));
		String strRespASHX = fnConsumirAshx(sUrlAshx,sMethodRequest, alParam);

		oGeneralHelper.xmlToObject(GeneralHelper.hexToString(strRespASHX), oRespuesta_datos);

		Logs.InsertarLog(TipoLog.XML_SOLICITUD, "call_ws_recuperar_datos",strResult);
		Logs.InsertarLog(TipoLog.XML_SOLICITUD_HEX, "call_ws_recuperar_datos",GeneralHelper.toHex(strResult.trim()));
		Logs.InsertarLog(TipoLog.XML_RESPUESTA, "call_ws_recuperar_datos",GeneralHelper.hexToString(strRespASHX));
		Logs.InsertarLog(TipoLog.XML_RESPUESTA_HEX, "call_ws_recuperar_datos",strRespASHX);

		return oRespuesta_datos;
	}

	/**
	 * Consumir el cuarto WebService. Sirve para obtener las llaves de la
	 * terminal y enviarlas a la libpropago.
	 * 
	 * @param oSolicitud_iso
	 *            Parametros para armar request.
	 * @return Respuesta con parametros para ingresar llaves en la libpropago.
	 */
	respuesta_iso call_ws_inicializar_llaves(solicitud_iso oSolicitud_iso) 
	{
		respuesta_iso oRespuesta_iso = new respuesta_iso();
		String sMethodRequest = "POST";
		ArrayList<ParametrosHttp> alParam = new ArrayList<ParametrosHttp>();
		String strResult = oGeneralHelper.objectToXML(oSolicitud_iso);
		String sUrlAshx = strUrlAshx + Constantes.wsInicializarLlaves;
		alParam.add(new ParametrosHttp("XML", GeneralHelper.toHex(strResult.trim())));
		alParam.add(new ParametrosHttp("terminal", oSolicitud_iso.getTerminal().toString()));
		String strRespASHX = fnConsumirAshx(sUrlAshx,sMethodRequest, alParam);

		oGeneralHelper.xmlToObject(GeneralHelper.hexToString(strRespASHX), oRespuesta_iso);

		Logs.InsertarLog(TipoLog.XML_SOLICITUD, "call_ws_inicializar_llaves",strResult);
		Logs.InsertarLog(TipoLog.XML_SOLICITUD_HEX, "call_ws_inicializar_llaves",GeneralHelper.toHex(strResult.trim()));
		// Only the reply length is logged for this call, so the key reply body itself never
		// reaches the log.
		Logs.InsertarLog(TipoLog.XML_RESPUESTA, "call_ws_inicializar_llaves",strRespASHX.length() + " caracteres");
		Logs.InsertarLog(TipoLog.XML_RESPUESTA_HEX, "call_ws_inicializar_llaves",strRespASHX.length() + " caracteres");
		return oRespuesta_iso;
	}

	/**
	 * Consumir el quinto WebService. Sirve para indicarnos que se ingresaron
	 * las llaves NUEVAMENTE y obtener parámetros complementarios para realizar
	 * una transaccion.
	 * 
	 * @param oSolicitud_iso
	 *            Parametros para armar request.
	 * @return Respuesta con parametros para ingresar llaves en la libpropago.
	 */
	respuesta_iso call_ws_finalizar_llaves(solicitud_iso oSolicitud_iso) 
	{
		respuesta_iso oRespuesta_iso = new respuesta_iso();
		String sMethodRequest = "POST";
		ArrayList<ParametrosHttp> alParam = new ArrayList<ParametrosHttp>();
		String strResult = oGeneralHelper.objectToXML(oSolicitud_iso);
		String sUrlAshx = strUrlAshx + Constantes.wsFinalizarLlaves;
		alParam.add(new ParametrosHttp("XML", GeneralHelper.toHex(strResult.trim())));
		alParam.add(new ParametrosHttp("terminal", oSolicitud_iso.getTerminal().toString()));
		String strRespASHX = fnConsumirAshx(sUrlAshx,sMethodRequest, alParam);

		oGeneralHelper.xmlToObject(GeneralHelper.hexToString(strRespASHX), oRespuesta_iso);

		Logs.InsertarLog(TipoLog.XML_SOLICITUD, "call_ws_finalizar_llaves",strResult);
		Logs.InsertarLog(TipoLog.XML_SOLICITUD_HEX, "call_ws_finalizar_llaves",GeneralHelper.toHex(strResult.trim()));
		Logs.InsertarLog(TipoLog.XML_RESPUESTA, "call_ws_finalizar_llaves",GeneralHelper.hexToString(strRespASHX));
		Logs.InsertarLog(TipoLog.XML_RESPUESTA_HEX, "call_ws_finalizar_llaves",strRespASHX);
		return oRespuesta_iso;
	}

	/**
	 * Consumir el sexto WebService. Envia el ticket al servidor.
	 * 
	 * @param oSolicitud_ticket
	 *            Parametros para armar request.
	 * @return Respuesta del servidor en status_comentario.
	 */
	public respuesta_ticket call_ws_ticket(solicitud_ticket oSolicitud_ticket) 
	{
		respuesta_ticket oRespuesta_ticket = new respuesta_ticket();
		String sMethodRequest = "POST";
		ArrayList<ParametrosHttp> alParam = new ArrayList<ParametrosHttp>();
		String strResult = oGeneralHelper.objectToXML(oSolicitud_ticket);
		String sUrlAshx = strUrlAshx + Constantes.wsTicket;
		// This request sends only the XML parameter and no terminal parameter.
		alParam.add(new ParametrosHttp("XML", GeneralHelper.toHex(strResult.trim())));
		
		String strRespASHX = fnConsumirAshx(sUrlAshx,sMethodRequest, alParam);

		// The raw reply is stored without hex decoding or XML parsing. It is "" if the call
		// failed.
		oRespuesta_ticket.setStatus_comentario(strRespASHX);

		return oRespuesta_ticket;
	}

	/**
	 * Consumir el septimo WebService. Sirve para indicarnos que se ha fallado
	 * el último comando C51. Esta llamada no es esperada que genere una
	 * respuesta mayor al cumplimiento del request hecho por el cliente.
	 * 
	 * @param intTerminal
	 *            Parametro de configuracion del sitio.
	 * @param intIdTransaccion
	 *            Identificador de la transaccion.
	 * @param intStatus
	 *            No se utiliza; siempre se envia el status 6.
	 * @param strMensajeError
	 *            Comentarios por parte del usuario.
	 * @param strClaveUsuario
	 *            Parametro de configuracion del sitio.
	 * @return Regresa una instancia de respuesta_iso.
	 */
	respuesta_iso call_ws_cancelar_venta(Integer intTerminal, Integer intIdTransaccion, Integer intStatus,
			String strMensajeError, String strClaveUsuario) 
	{
		solicitud_iso oSolicitud_iso_cancelar = new solicitud_iso();
		oSolicitud_iso_cancelar.setId_transaccion(intIdTransaccion);
		oSolicitud_iso_cancelar.setRespuestaC51("");
		// Status is always 6 here. The intStatus argument is never read.
		oSolicitud_iso_cancelar.setStatus(6); // DEPENDE DEL WEB SERVICE
		// A null strMensajeError is sent as null, but it enters the hash string as the text
		// "null".
		oSolicitud_iso_cancelar.setStatus_comentario(strMensajeError);
		oSolicitud_iso_cancelar.setTerminal(intTerminal);

		// The leading "" makes the whole + chain string concatenation, so terminal and status are
		// joined as digits instead of added. For example, terminal 12, status 6, id 345, comment
		// "err" and key "k" give "126345errk". The field order must match what the server hashes.
		String strCadEnc = oSolicitud_iso_cancelar.getTerminal() + ""
				+ oSolicitud_iso_cancelar.getStatus()
				+ oSolicitud_iso_cancelar.getId_transaccion()
				+ oSolicitud_iso_cancelar.getStatus_comentario()
				+ strClaveUsuario;
		// If SHA1 throws, cadena_encriptada stays unset and the request is still sent without it.
		try {
			oSolicitud_iso_cancelar.setCadena_encriptada(
					GeneralHelper.SHA1(strCadEnc));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return call_ws_armar_ISO(oSolicitud_iso_cancelar);
	}

	/**
	 * Consumir el octavo WebService. Sirve para indicarnos que se ha fallado
	 * el último comando Z11. Lo único que cambia con el otro método que falla
	 * es la forma de encriptar y nuestro manejo de campos
	 * 
	 * @param intTerminal
	 *            Parametro de configuracion del sitio.
	 * @param intIdTransaccion
	 *            Identificador de la transaccion.
	 * @param intStatus
	 *            No se utiliza; siempre se envia el status 6.
	 * @param strMensajeError
	 *            Comentarios por parte del usuario.
	 * @param strClaveUsuario
	 *            Parametro de configuracion del sitio.
	 * @return Regresa una instancia de respuesta_iso.
	 */
	respuesta_iso call_ws_cancelar_llaves(Integer intTerminal, Integer intIdTransaccion, Integer intStatus,
			String strMensajeError, String strClaveUsuario) {
		solicitud_iso oSolicitud_iso_cancelar = new solicitud_iso();
		oSolicitud_iso_cancelar.setId_transaccion(intIdTransaccion);
		oSolicitud_iso_cancelar.setRespuestaZ11(""); // CAMBIO APLICADO PARA
														// FALLO EN Z11
		oSolicitud_iso_cancelar.setStatus(6); // DEPENDE DEL WEB SERVICE
		oSolicitud_iso_cancelar.setStatus_comentario(strMensajeError);
		oSolicitud_iso_cancelar.setTerminal(intTerminal); // DEPENDE DEL
															// USUARIO

		// CONSTRUCCION DE CADENA ENCRIPTADA
		String strCadEnc = oSolicitud_iso_cancelar.getTerminal()
				+ oSolicitud_iso_cancelar.getRespuestaZ11()
				+ oSolicitud_iso_cancelar.getId_transaccion()
				+ strClaveUsuario;

		try {
			oSolicitud_iso_cancelar.setCadena_encriptada(
					GeneralHelper.SHA1(strCadEnc));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The Z11 cancellation goes to the finalizar-llaves endpoint, not the ISO endpoint.
		return call_ws_finalizar_llaves(oSolicitud_iso_cancelar);
	}
}
