package com.pelnonix.libpropago.mylibs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Funciones de apoyo de la libreria: cifrado, conversiones hexadecimales, serializacion XML de
 * los modelos, lectura de respuestas y captura de la firma.
 */
public class GeneralHelper
{
	/**
	 * Formato de las fechas en el XML.
	 */
	private static final String strFormatoFecha = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * Digesto SHA1 de la cadena en UTF-8, en hexadecimal (minusculas).
	 */
	public static String SHA1(String strTexto) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] digest = md.digest(strTexto.getBytes("UTF-8"));

		StringBuilder sb = new StringBuilder();
		for (byte b : digest)
		{
			// %02x prints each byte unsigned in two digits, so -1 gives "ff"; the 20-byte digest
			// becomes 40 characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * Convierte una cadena hexadecimal ("5A32") a sus bytes.
	 */
	public static byte[] hexStringToByteArray(String s)
	{
		int len = s.length();
		// "5A32" gives {0x5A, 0x32}; with an odd length the last character is dropped, so "5A3"
		// gives only 0x5A.
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len - 1; i += 2)
		{
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Hexadecimal (mayusculas) de los bytes UTF-8 de la cadena.
	 */
	public static String toHex(String strTexto)
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			for (byte b : strTexto.getBytes("UTF-8"))
			{
				// Two digits per UTF-8 byte, so "Ñ" gives "C391".
				sb.append(String.format("%02X", b));
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Cadena UTF-8 a partir de su hexadecimal; inverso de toHex.
	 */
	public static String hexToString(String strHex)
	{
		String strTexto = "";
		try
		{
			strTexto = new String(hexStringToByteArray(strHex.trim()), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return strTexto;
	}

	/**
	 * Serializa un modelo a XML: la raiz lleva el nombre de la clase y cada campo con valor es un
	 * elemento con el nombre del campo. Los campos nulos no se escriben.
	 */
	public String objectToXML(Object oObjeto)
	{
		StringBuilder sb = new StringBuilder();
		// The root tag is the class's simple name and each inner tag a field name, so renaming
		// either changes the XML.
		String strRaiz = oObjeto.getClass().getSimpleName();

		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<").append(strRaiz).append(">");
		try
		{
			// getDeclaredFields has no set order and omits inherited fields, so element order may
			// vary and superclass fields are never written.
			for (Field oCampo : oObjeto.getClass().getDeclaredFields())
			{
				if (Modifier.isStatic(oCampo.getModifiers()) || oCampo.isSynthetic())
					continue;

				oCampo.setAccessible(true);
				Object oValor = oCampo.get(oObjeto);
				if (oValor == null)
					continue;

				String strValor;
				// Same pattern that xmlToObject parses, formatted in Locale.US and the device's
				// default time zone.
				if (oValor instanceof Date)
					strValor = new SimpleDateFormat(strFormatoFecha, Locale.US).format((Date) oValor);
				else
					strValor = oValor.toString();

				sb.append("<").append(oCampo.getName()).append(">");
				sb.append(escaparXML(strValor));
				sb.append("</").append(oCampo.getName()).append(">");
			}
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		// The root is closed even after an access error, so the output stays well-formed but may
		// lack fields.
		sb.append("</").append(strRaiz).append(">");

		return sb.toString();
	}

	/**
	 * Llena el modelo con los elementos hijos de la raiz del XML (sea cual sea su nombre), cada uno
	 * en el campo de igual nombre. Un XML vacio o invalido deja el modelo como estaba.
	 */
	public void xmlToObject(String strXML, Object oObjeto)
	{
		if (strXML == null || strXML.trim().length() == 0)
			return;

		try
		{
			Document oDocumento = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(strXML.trim())));

			NodeList nlHijos = oDocumento.getDocumentElement().getChildNodes();
			for (int i = 0; i < nlHijos.getLength(); i++)
			{
				Node oNodo = nlHijos.item(i);
				if (oNodo.getNodeType() != Node.ELEMENT_NODE)
					continue;

				Field oCampo;
				try
				{
					// Only fields declared on the model's own class match; other tags are skipped.
					oCampo = oObjeto.getClass().getDeclaredField(((Element) oNodo).getTagName());
				}
				catch (NoSuchFieldException e)
				{
					continue;
				}

				String strValor = oNodo.getTextContent();
				Class<?> cTipo = oCampo.getType();
				Object oValor;

				// Strings are stored untrimmed, even when empty; other values are trimmed, and a
				// blank one leaves the field unchanged. Primitive fields such as int are never
				// filled.
				if (cTipo == String.class)
					oValor = strValor;
				else if (strValor.trim().length() == 0)
					continue;
				else if (cTipo == Integer.class)
					oValor = Integer.valueOf(strValor.trim());
				else if (cTipo == Double.class)
					oValor = Double.valueOf(strValor.trim());
				else if (cTipo == Boolean.class)
					oValor = Boolean.valueOf(strValor.trim());
				else if (cTipo == Date.class)
					oValor = new SimpleDateFormat(strFormatoFecha, Locale.US).parse(strValor.trim());
				else
					continue;

				oCampo.setAccessible(true);
				oCampo.set(oObjeto, oValor);
			}
		}
		catch (Exception e)
		{
			// A failed conversion, such as "12a" for an Integer, ends the loop; fields set before
			// it keep their new values.
			Log.e("GeneralHelper", "xmlToObject: " + e.getMessage());
		}
	}

	private static String escaparXML(String strTexto)
	{
		// The & is replaced first; otherwise the & written for < would be escaped again as
		// "&amp;lt;".
		return strTexto.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Lee todo el contenido del stream como texto UTF-8.
	 */
	public static String getStringFromInputStream(InputStream is)
	{
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		String line;
		try
		{
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			// readLine drops line breaks and the lines are joined as they are, so "a\nb" returns
			// "ab".
			while ((line = br.readLine()) != null)
			{
				sb.append(line);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Verdadero si la pasarela responde a su prueba de comunicacion (HTTP 200).
	 */
	public Boolean statusInternet()
	{
		Boolean bResult = false;
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(new WebServiceManagement().getUrlAshx() + Constantes.wsPruebaComunicacion);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(Constantes.intTimeOut);
			conn.setReadTimeout(Constantes.intTimeOut);
			conn.setUseCaches(false);

			// On the main thread Android throws NetworkOnMainThreadException, which the catch
			// turns into false, so call this off the UI thread.
			bResult = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
		return bResult;
	}

	/**
	 * Dibuja la vista en un bitmap de su tamaño actual, sobre su fondo o sobre blanco si no lo
	 * tiene. width y height no se usan.
	 */
	public static Bitmap getBitmapFromView(View view, int width, int height)
	{
		// The view must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null)
			bgDrawable.draw(canvas);
		else
			canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return bitmap;
	}

	public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
	{
		ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
		image.compress(compressFormat, quality, byteArrayOS);
		// Base64.DEFAULT wraps lines at 76 characters and ends with a newline.
		return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
	}
}
