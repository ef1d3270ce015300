/*
 * Stand-in for the restaurant's SOAP POS service (the app's URL 1 and URL 2): a WCF
 * basicHttpBinding-style SOAP 1.1 endpoint on localhost with the operations Login, GuardaInvalida,
 * AreasYMesas, TotalCuenta, DatosTerminal and GuardaMovimiento, answering from stubs/data/pos.json
 * (another file through the system property pos.data or main's second argument). Invalid records
 * are kept in memory for the life of the server; movements, readable through movimientos(), in
 * static state that start() clears.
 */
package stubs.pos;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public final class PosServer {

    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String NS = "http://tempuri.org/";
    private static final String ACTION = NS + "IService/";

    private final JsonObject data;
    private static final List<JsonObject> movimientos = Collections.synchronizedList(new ArrayList<>());
    private final List<String> invalidas = new ArrayList<>();

    private PosServer(JsonObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port, Paths.get(args.length > 1 ? args[1] : System.getProperty("pos.data", "stubs/data/pos.json")));
        System.out.println("POS stand-in on http://127.0.0.1:" + port + "/Service.svc");
    }

    public static HttpServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("pos.data", "stubs/data/pos.json")));
    }

    public static HttpServer start(int port, Path dataFile) throws IOException {
        PosServer pos = new PosServer(new Gson().fromJson(Files.readString(dataFile), JsonObject.class));
        movimientos.clear();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", pos::handle);
        server.start();
        return server;
    }

    /** The movements GuardaMovimiento kept since the last start. */
    public static List<JsonObject> movimientos() {
        return movimientos;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, "");
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("text/xml")) {
                reply(ex, 415, "");
                return;
            }
            String action = ex.getRequestHeaders().getFirst("SOAPAction");
            action = action == null ? "" : action.replace("\"", "");
            String operation = action.startsWith(ACTION) ? action.substring(ACTION.length()) : action;
            Map<String, String> p = new HashMap<>();
            Element op;
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder builder = f.newDocumentBuilder();
                builder.setErrorHandler(null);
                Element body = (Element) builder.parse(ex.getRequestBody())
                        .getElementsByTagNameNS(SOAP, "Body").item(0);
                op = (Element) firstElement(body.getFirstChild());
                for (Node n = firstElement(op.getFirstChild()); n != null; n = firstElement(n.getNextSibling()))
                    p.put(n.getLocalName(), n.getTextContent());
            } catch (Exception e) {
                fault(ex, "s:Client", "Mensaje SOAP no valido: " + e.getMessage());
                return;
            }
            if (!operation.equals(op.getLocalName()) || !NS.equals(op.getNamespaceURI())) {
                fault(ex, "s:Client", "La accion '" + action + "' no corresponde al cuerpo del mensaje");
                return;
            }
            String result;
            switch (operation) {
                case "Login": result = login(p.getOrDefault("usuario", ""), p.getOrDefault("password", "")); break;
                case "GuardaInvalida": result = guardaInvalida(p.getOrDefault("invalida", "")); break;
                case "AreasYMesas": result = areasYMesas(); break;
                case "TotalCuenta": result = totalCuenta(p.getOrDefault("mesa", "")); break;
                case "DatosTerminal": result = datosTerminal(p.getOrDefault("terminal", "").trim()); break;
                case "GuardaMovimiento": result = guardaMovimiento(p.getOrDefault("movimiento", "")); break;
                default:
                    fault(ex, "a:ActionNotSupported", "La accion '" + action + "' no es compatible con el servicio");
                    return;
            }
            reply(ex, 200, "<s:Envelope xmlns:s=\"" + SOAP + "\"><s:Body><" + operation + "Response xmlns=\"" + NS + "\"><"
                    + operation + "Result>" + escape(result) + "</" + operation + "Result></" + operation
                    + "Response></s:Body></s:Envelope>");
        } catch (RuntimeException e) {
            fault(ex, "s:Server", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private String login(String usuario, String password) {
        JsonObject r = new JsonObject();
        JsonObject user = find(data.getAsJsonArray("usuarios"), "usuario", usuario);
        if (usuario.isEmpty() || password.isEmpty()) {
            r.addProperty("idRespuesta", 1);
            r.addProperty("mensaje", "Capture usuario y contraseña");
        } else if (user == null) {
            r.addProperty("idRespuesta", 2);
            r.addProperty("mensaje", "El usuario " + usuario + " no existe");
        } else if (!password.equals(str(user, "password"))) {
            r.addProperty("idRespuesta", 3);
            r.addProperty("mensaje", "Contraseña incorrecta");
        } else {
            r.addProperty("idRespuesta", 0);
            r.addProperty("mensaje", "Bienvenido " + str(user, "nombre"));
            JsonObject u = new JsonObject();
            u.addProperty("nombre", str(user, "nombre"));
            u.addProperty("tipo", str(user, "tipo"));
            r.add("usuario", u);
        }
        return r.toString();
    }

    private String guardaInvalida(String invalida) {
        if (!invalida.isEmpty())
            invalidas.add(invalida);
        // Any record, including an empty one, is answered with true. Empty records are not kept,
        // and the kept ones are never read back or checked.
        return "true";
    }

    private String areasYMesas() {
        JsonArray areas = new JsonArray();
        for (JsonElement a : data.getAsJsonArray("areas")) {
            JsonObject area = new JsonObject();
            area.addProperty("codigo", str(a.getAsJsonObject(), "codigo"));
            area.addProperty("area", str(a.getAsJsonObject(), "area"));
            JsonArray mesas = new JsonArray();
            for (JsonElement m : a.getAsJsonObject().getAsJsonArray("mesas")) {
                JsonObject mesa = new JsonObject();
                mesa.addProperty("codigo", str(m.getAsJsonObject(), "codigo"));
                mesa.addProperty("descripcion", str(m.getAsJsonObject(), "descripcion"));
                mesas.add(mesa);
            }
            area.add("mesas", mesas);
            areas.add(area);
        }
        return areas.toString();
    }

    /** Each item's precio is its line amount (quantity times unit price); totales is what is still unpaid. */
    private String totalCuenta(String codigoMesa) {
        JsonObject mesa = mesa(codigoMesa);
        JsonObject r = new JsonObject();
        JsonArray cuentas = new JsonArray();
        double pendiente = 0;
        if (mesa != null) {
            for (JsonElement c : mesa.getAsJsonArray("cuentas")) {
                JsonObject datos = c.getAsJsonObject();
                JsonArray articulos = new JsonArray();
                double total = 0;
                for (JsonElement a : datos.getAsJsonArray("articulos")) {
                    double cantidad = Double.parseDouble(str(a.getAsJsonObject(), "cantidad"));
                    double importe = cantidad * Double.parseDouble(str(a.getAsJsonObject(), "precio"));
                    JsonObject articulo = new JsonObject();
                    articulo.addProperty("cantidad", str(a.getAsJsonObject(), "cantidad"));
                    articulo.addProperty("articulo", str(a.getAsJsonObject(), "articulo"));
                    articulo.addProperty("precio", money(importe));
                    articulos.add(articulo);
                    total += importe;
                }
                // Whether an account is paid comes only from the data file. A GuardaMovimiento
                // call never sets this flag.
                boolean pagada = datos.has("pagada") && datos.get("pagada").getAsBoolean();
                JsonObject cuenta = new JsonObject();
                cuenta.addProperty("cuenta", str(datos, "cuenta"));
                cuenta.addProperty("total", money(total));
                cuenta.add("ListasArticulo", articulos);
                cuenta.addProperty("pagada", pagada);
                cuentas.add(cuenta);
                if (!pagada)
                    pendiente += total;
            }
        }
        r.addProperty("codigo", mesa == null ? "1" : "0");
        r.addProperty("totales", money(pendiente));
        r.addProperty("mensaje", mesa == null ? "La mesa " + codigoMesa + " no existe" : "OK");
        r.add("ListasCuenta", cuentas);
        return r.toString();
    }

    private String datosTerminal(String terminal) {
        JsonObject t = find(data.getAsJsonArray("terminales"), "terminal", terminal);
        if (t == null)
            return "<Datos><Estatus Id=\"1\" Mensaje=\"" + escape("La terminal " + terminal + " no existe") + "\"/></Datos>";
        return "<Datos><Estatus Id=\"0\" Mensaje=\"OK\"/><Terminal Cliente=\"" + escape(str(t, "cliente"))
                + "\" Serie=\"" + escape(str(t, "serie")) + "\" Id_Proveedor=\"" + escape(str(t, "proveedor")) + "\"/></Datos>";
    }

    /**
     * Keeps the movement (the JSON of the app's Movimiento) when its importe is a number. The
     * app's Movimiento names no table or account, so accounts are paid only as the data file says.
     */
    private String guardaMovimiento(String json) {
        try {
            JsonObject mov = JsonParser.parseString(json).getAsJsonObject();
            // The parsed value is thrown away; a movement is rejected only when its importe is
            // missing or not a number. No other field is checked.
            Double.parseDouble(str(mov, "importe"));
            movimientos.add(mov);
            return "true";
        } catch (RuntimeException e) {
            return "Movimiento no valido";
        }
    }

    private JsonObject mesa(String codigo) {
        for (JsonElement a : data.getAsJsonArray("areas")) {
            JsonObject m = find(a.getAsJsonObject().getAsJsonArray("mesas"), "codigo", codigo);
            if (m != null)
                return m;
        }
        return null;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list)
            if (!value.isEmpty() && value.equals(str(e.getAsJsonObject(), key)))
                return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static Node firstElement(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
            n = n.getNextSibling();
        return n;
    }

    private static void fault(HttpExchange ex, String code, String message) throws IOException {
        reply(ex, 500, "<s:Envelope xmlns:s=\"" + SOAP + "\"><s:Body><s:Fault><faultcode"
                + (code.startsWith("a:") ? " xmlns:a=\"http://schemas.microsoft.com/ws/2005/05/addressing/none\"" : "")
                + ">" + code + "</faultcode><faultstring xml:lang=\"es-MX\">" + escape(message)
                + "</faultstring></s:Fault></s:Body></s:Envelope>");
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!body.isEmpty())
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
