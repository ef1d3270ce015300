/*
 * Calls the POS service with hand-built SOAP envelopes. Each public operation passes its name and
 * parameter pairs to call, which writes the envelope, posts it over a new connection, parses the
 * reply with a namespace-aware DOM and returns the Result text or throws. The only state is the
 * immutable url, and each call opens and closes its own connection.
 */
package soft.pacific.mx.pspagocuenta.serviciosweb;

import com.google.gson.Gson;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import soft.pacific.mx.pspagocuenta.Model.Movimiento;

/**
 * Client of the restaurant's POS service, a WCF basicHttpBinding endpoint (SOAP 1.1 over HTTP
 * POST). Each operation returns the text of its Result element; a failed call (HTTP status other
 * than 200, SOAP fault, I/O or a reply without the Result element) throws an Exception.
 */
public class AMTBasicHttpBinding_IService {

    /**
     * Used both as the default namespace of the request's operation element and to find the Result
     * element in the reply.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * The SOAPAction header is this prefix plus the operation name, sent in double quotes.
     */
    private static final String SOAP_ACTION = "http://tempuri.org/IService/";
    private static final String SOAP_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 30000;

    private final String url;

    public AMTBasicHttpBinding_IService(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Parameters are written in the order given, usuario before password.
     */
    public String Login(String usuario, String password) throws Exception {
        return call("Login", "usuario", usuario, "password", password);
    }

    public String GuardaInvalida(String invalida) throws Exception {
        return call("GuardaInvalida", "invalida", invalida);
    }

    /**
     * Without parameters the operation element is sent empty.
     */
    public String AreasYMesas() throws Exception {
        return call("AreasYMesas");
    }

    public String TotalCuenta(String mesa) throws Exception {
        return call("TotalCuenta", "mesa", mesa);
    }

    public String DatosTerminal(String terminal) throws Exception {
        return call("DatosTerminal", "terminal", terminal);
    }

    /**
     * The movement travels as its Gson JSON in the operation's string parameter.
     */
    public String GuardaMovimiento(Movimiento movimiento) throws Exception {
        return call("GuardaMovimiento", "movimiento", new Gson().toJson(movimiento));
    }

    /**
     * Posts the operation with its parameters, given as name, value pairs; a null value is sent
     * empty.
     */
    private String call(String operation, String... parametros) throws Exception {
        // The operation element declares the default namespace, so the parameter elements written
        // inside it belong to it too.
        StringBuilder envelope = new StringBuilder("<s:Envelope xmlns:s=\"").append(SOAP_ENVELOPE)
                .append("\"><s:Body><").append(operation).append(" xmlns=\"").append(NAMESPACE).append("\">");
        // Reads names and values in pairs; a trailing name with no value is left out. Example:
        // ("mesa", "5") writes <mesa>5</mesa>. Only the values go through escape.
        for (int i = 0; i + 1 < parametros.length; i += 2) {
            envelope.append('<').append(parametros[i]).append('>').append(escape(parametros[i + 1]))
                    .append("</").append(parametros[i]).append('>');
        }
        envelope.append("</").append(operation).append("></s:Body></s:Envelope>");
        // The length given to the connection must be the UTF-8 byte count, not the character
        // count: "ñ" counts as one character but two bytes.
        byte[] request = envelope.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + SOAP_ACTION + operation + "\"");
            // Must be set before getOutputStream.
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            // A non-200 body comes from the error stream, which may be null, so reply can stay
            // null.
            InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
            Document reply = null;
            if (in != null) {
                try (InputStream body = in) {
                    reply = parse(body);
                } catch (Exception e) {
                    // A non-200 body that is not XML is ignored so that the status check below
                    // reports the HTTP error; on 200 the parse error is rethrown.
                    if (status == HttpURLConnection.HTTP_OK)
                        throw e;
                }
            }
            // A fault is reported with its faultstring whatever the status that came with it.
            NodeList faults = reply == null ? null : reply.getElementsByTagNameNS(SOAP_ENVELOPE, "Fault");
            if (faults != null && faults.getLength() > 0) {
                // faultstring is looked up by local name because in SOAP 1.1 it has no namespace.
                NodeList text = ((Element) faults.item(0)).getElementsByTagName("faultstring");
                throw new Exception(operation + ": " + (text.getLength() > 0 ? text.item(0).getTextContent() : "SOAP fault"));
            }
            // Checked after the fault test so that a fault's own message wins over the bare
            // status.
            if (status != HttpURLConnection.HTTP_OK)
                throw new Exception(operation + ": HTTP " + status + " " + connection.getResponseMessage());
            NodeList result = reply.getElementsByTagNameNS(NAMESPACE, operation + "Result");
            if (result.getLength() == 0)
                throw new Exception(operation + ": respuesta sin " + operation + "Result");
            // getTextContent unescapes the text, so XML sent as escaped text in the Result comes
            // back as a plain string.
            return result.item(0).getTextContent();
        } finally {
            connection.disconnect();
        }
    }

    private static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Required for the getElementsByTagNameNS lookups in call.
        factory.setNamespaceAware(true);
        try {
            // Replies with a DOCTYPE are rejected; a parser without this feature goes on without
            // it.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // El parser no soporta la opcion; se continua sin ella
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(null);
        return builder.parse(in);
    }

    /**
     * Example: "A&B" becomes "A&amp;B"; null becomes an empty element.
     */
    private static String escape(String value) {
        if (value == null)
            return "";
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
