/*
 * Stand-in for the card payment gateway's .ashx services that the payment library
 * (com.pelnonix.libpropago, WebServiceManagement) calls: nueva_venta, procesar_transaccion,
 * recuperar_datos, inicializar_llaves, finalizar_llaves, ticket (POST) and prueba_comunicacion
 * (GET, answers 200). Terminals, client keys, serials and declining amounts come from
 * stubs/data/pasarela.json (another file through the system property pasarela.data or main's
 * second argument).
 *
 * Request: form fields XML (hex of the request model's XML: root is the model class name, one child
 * per field) and terminal. Answer: hex of the response XML (root respuesta_C51, respuesta_iso,
 * respuesta_datos or respuesta_ticket, children named as the model's fields). cadena_encriptada must
 * be the lowercase hex SHA1 (UTF-8) of the fields listed in FIRMA followed by the terminal's client
 * key. status 2 is ok / approved, 3 declined, 6 cancelled (requests with status 6 cancel), 1
 * refused by the gateway (bad terminal, serial, cadena, pinpad answer or unknown transaction), with
 * the reason in status_comentario. A ticket without folio or of an unknown terminal gets HTTP 400
 * (the library then sees an empty answer).
 *
 * Pinpad answers arrive as hex of the bytes the library read (respuestaC51 also wrapped in
 * 02...03); trailing 00 bytes are dropped. Commands sent to the pinpad are hex of plain ASCII:
 * C51 + amount in cents, C54 + ISO response code (00 approved, 05 declined), Z11 + key block.
 * Transactions and tickets are kept in memory, in static state that start() clears.
 */
package stubs.pasarela;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public final class PasarelaServer {

    private static final char FS = 0x1C;

    /** Fields whose text, in this order and followed by the client key, cadena_encriptada digests. */
    private static final Map<String, String[]> FIRMA = Map.of(
            "nueva_venta", new String[]{"terminal", "tipoPlan", "importe", "referencia", "pv", "ns"},
            "procesar_transaccion", new String[]{"terminal", "status", "id_transaccion", "status_comentario", "respuestaC51"},
            "recuperar_datos", new String[]{"terminal", "referencia"},
            "inicializar_llaves", new String[]{"terminal", "respuestaZ10"},
            "finalizar_llaves", new String[]{"terminal", "respuestaZ11", "id_transaccion"});

    /** Transactions (sales and key loads) by id_transaccion, as the fields of their last answer. */
    private static final Map<Integer, Map<String, String>> transacciones = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Tickets received, as the fields of their request. */
    private static final List<Map<String, String>> tickets = Collections.synchronizedList(new ArrayList<>());

    private final JsonObject data;

    private PasarelaServer(JsonObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port, Paths.get(args.length > 1 ? args[1] : System.getProperty("pasarela.data", "stubs/data/pasarela.json")));
        System.out.println("Gateway stand-in on http://127.0.0.1:" + port + "/");
    }

    public static HttpServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("pasarela.data", "stubs/data/pasarela.json")));
    }

    public static HttpServer start(int port, Path dataFile) throws IOException {
        PasarelaServer pasarela = new PasarelaServer(new Gson().fromJson(Files.readString(dataFile), JsonObject.class));
        transacciones.clear();
        tickets.clear();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", pasarela::handle);
        server.start();
        return server;
    }

    /** The kept transaction with this reference, or null. */
    public static Map<String, String> transaccion(String referencia) {
        synchronized (transacciones) {
            for (Map<String, String> t : transacciones.values())
                if (referencia.equals(t.get("referencia")))
                    return t;
        }
        return null;
    }

    public static List<Map<String, String>> tickets() {
        return tickets;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String servicio = path.substring(path.lastIndexOf('/') + 1).replace(".ashx", "");
            if (servicio.equals("prueba_comunicacion")) {
                reply(ex, 200, "OK");
                return;
            }
            if (!FIRMA.containsKey(servicio) && !servicio.equals("ticket")) {
                reply(ex, 404, "");
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, "");
                return;
            }
            Map<String, String> form = new HashMap<>();
            for (String par : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int i = par.indexOf('=');
                if (i > 0)
                    form.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
            }
            Map<String, String> p;
            try {
                p = leerXml(new String(bytes(form.getOrDefault("XML", "")), StandardCharsets.UTF_8));
            } catch (Exception e) {
                reply(ex, 400, "XML no valido");
                return;
            }
            JsonObject terminal = terminal(p.getOrDefault("terminal", ""));
            if (servicio.equals("ticket")) {
                if (terminal == null || p.getOrDefault("folio", "").isEmpty()) {
                    reply(ex, 400, "Ticket no valido");
                    return;
                }
                tickets.add(p);
                responder(ex, "respuesta_ticket", Map.of("status_comentario", "Ticket " + p.get("folio") + " registrado"));
                return;
            }
            String rechazo = null;
            if (terminal == null || (form.containsKey("terminal") && !form.get("terminal").equals(p.get("terminal"))))
                rechazo = "Terminal no valida";
            else if (!firma(servicio, p, str(terminal, "clave")).equals(p.get("cadena_encriptada")))
                rechazo = "Cadena encriptada no valida";
            Map<String, String> r = new LinkedHashMap<>();
            if (rechazo == null) {
                switch (servicio) {
                    case "nueva_venta": rechazo = nuevaVenta(p, terminal, r); break;
                    case "procesar_transaccion": rechazo = procesarTransaccion(p, r); break;
                    case "recuperar_datos": rechazo = recuperarDatos(p, r); break;
                    case "inicializar_llaves": rechazo = inicializarLlaves(p, r); break;
                    default: rechazo = finalizarLlaves(p, r); break;
                }
            }
            if (rechazo != null) {
                r.clear();
                r.put("status", "1");
                r.put("status_comentario", rechazo);
            }
            responder(ex, servicio.equals("nueva_venta") ? "respuesta_C51"
                    : servicio.equals("recuperar_datos") ? "respuesta_datos" : "respuesta_iso", r);
        } catch (RuntimeException e) {
            reply(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private String nuevaVenta(Map<String, String> p, JsonObject terminal, Map<String, String> r) {
        if (!str(terminal, "serie").equals(p.get("ns")))
            return "Numero de serie no valido";
        double importe;
        try {
            importe = Double.parseDouble(p.getOrDefault("importe", ""));
        } catch (NumberFormatException e) {
            return "Importe no valido";
        }
        // Ids restart at 1 after each start(), because the map is cleared there and the next id is
        // its size plus one. Sales and key loads share one numbering.
        int id = transacciones.size() + 1;
        r.put("status", "2");
        r.put("status_comentario", "Venta registrada");
        r.put("id_transaccion", String.valueOf(id));
        r.put("referencia", p.getOrDefault("referencia", ""));
        r.put("C51", hex("C51" + String.format(Locale.US, "%012d", Math.round(importe * 100))));
        Map<String, String> t = new LinkedHashMap<>(r);
        t.put("terminal", p.get("terminal"));
        t.put("importe", String.format(Locale.US, "%.2f", importe));
        transacciones.put(id, t);
        return null;
    }

    private String procesarTransaccion(Map<String, String> p, Map<String, String> r) {
        Map<String, String> t = pendiente(p, "C51");
        if (t == null)
            return "Transaccion no encontrada";
        if ("6".equals(p.get("status"))) {
            t.put("status", "6");
            t.put("status_comentario", "Venta cancelada: " + p.getOrDefault("status_comentario", ""));
            r.putAll(t);
            return null;
        }
        String c51 = p.getOrDefault("respuestaC51", "");
        String lectura = c51.startsWith("02") && c51.endsWith("03") ? texto(c51.substring(2, c51.length() - 2)) : "";
        String[] campos = lectura.split(String.valueOf(FS));
        if (!campos[0].equals("C5100") || campos.length < 3)
            return "Lectura de tarjeta no valida";
        boolean declinada = false;
        for (JsonElement e : data.getAsJsonArray("importes_declinados"))
            declinada |= e.getAsString().equals(t.get("importe"));
        int id = Integer.parseInt(t.get("id_transaccion"));
        t.remove("C51");
        t.put("status", declinada ? "3" : "2");
        t.put("status_comentario", declinada ? "DECLINADA" : "APROBADA");
        // The approval code is not issued by any card network here; it is fixed by the transaction
        // id alone, so id 1 gives 7919 % 1000000 = 007919 and id 200 gives 1583800 % 1000000 =
        // 583800. A declined sale gets an empty code instead.
        t.put("aprobacion", declinada ? "" : String.format("%06d", id * 7919 % 1000000));
        t.put("tarjeta", campos[1]);
        t.put("titularTarjeta", campos[2]);
        // The issuer is guessed only from the first digit of the card number read from the pinpad:
        // 4 gives VISA, 5 gives MASTERCARD, and every other number, including an empty one, is
        // labelled AMEX.
        t.put("emisor", campos[1].startsWith("4") ? "VISA" : campos[1].startsWith("5") ? "MASTERCARD" : "AMEX");
        t.put("fecha", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        // Every approved or declined sale is marked as electronically signed, whatever the card or
        // amount.
        t.put("firmaElectronica", "true");
        t.put("C54FinalECR", hex("C54" + (declinada ? "05" : "00")));
        r.putAll(t);
        return null;
    }

    private String recuperarDatos(Map<String, String> p, Map<String, String> r) {
        Map<String, String> t = transaccion(p.getOrDefault("referencia", ""));
        if (t == null || !t.get("terminal").equals(p.get("terminal")))
            return "Referencia no encontrada";
        r.putAll(t);
        return null;
    }

    private String inicializarLlaves(Map<String, String> p, Map<String, String> r) {
        String[] campos = texto(p.getOrDefault("respuestaZ10", "")).split(String.valueOf(FS));
        if (!campos[0].equals("Z1000") || campos.length < 2)
            return "Respuesta Z10 no valida";
        int id = transacciones.size() + 1;
        r.put("status", "2");
        r.put("status_comentario", "Llaves generadas");
        r.put("id_transaccion", String.valueOf(id));
        // The Z11 key block is not real key material. It is the uppercase hex SHA1 of the serial
        // sent in the Z10 answer followed by the terminal id, so the same pinpad and terminal
        // always get the same block.
        r.put("comando_Z11", hex("Z11" + sha1(campos[1] + p.get("terminal")).toUpperCase(Locale.ROOT)));
        Map<String, String> t = new LinkedHashMap<>(r);
        t.put("terminal", p.get("terminal"));
        transacciones.put(id, t);
        return null;
    }

    private String finalizarLlaves(Map<String, String> p, Map<String, String> r) {
        Map<String, String> t = pendiente(p, "comando_Z11");
        if (t == null)
            return "Transaccion no encontrada";
        boolean cancelada = "6".equals(p.get("status"));
        if (!cancelada && !texto(p.getOrDefault("respuestaZ11", "")).equals("Z1100"))
            return "Respuesta Z11 no valida";
        t.remove("comando_Z11");
        t.put("status", cancelada ? "6" : "2");
        t.put("status_comentario", cancelada ? "Inicializacion cancelada" : "Llaves inicializadas");
        r.putAll(t);
        return null;
    }

    /** The terminal's transaction named by the request that still waits for its pinpad answer. */
    private static Map<String, String> pendiente(Map<String, String> p, String comando) {
        Map<String, String> t;
        try {
            t = transacciones.get(Integer.valueOf(p.getOrDefault("id_transaccion", "")));
        } catch (NumberFormatException e) {
            return null;
        }
        return t != null && t.get("terminal").equals(p.get("terminal")) && t.containsKey(comando) ? t : null;
    }

    private JsonObject terminal(String terminal) {
        for (JsonElement e : data.getAsJsonArray("terminales"))
            if (str(e.getAsJsonObject(), "terminal").equals(terminal))
                return e.getAsJsonObject();
        return null;
    }

    private static String firma(String servicio, Map<String, String> p, String clave) {
        StringBuilder sb = new StringBuilder();
        for (String campo : FIRMA.get(servicio))
            sb.append(p.getOrDefault(campo, ""));
        return sha1(sb.append(clave).toString());
    }

    private static Map<String, String> leerXml(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Map<String, String> campos = new HashMap<>();
        Node raiz = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        for (Node n = raiz.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                campos.put(n.getNodeName(), n.getTextContent());
        return campos;
    }

    private static void responder(HttpExchange ex, String raiz, Map<String, String> campos) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + raiz + ">");
        for (Map.Entry<String, String> c : campos.entrySet())
            sb.append('<').append(c.getKey()).append('>').append(escape(c.getValue())).append("</").append(c.getKey()).append('>');
        reply(ex, 200, hex(sb.append("</").append(raiz).append('>').toString()));
    }

    /** Text of a pinpad answer in hex, without trailing zero bytes. */
    private static String texto(String hex) {
        byte[] b = bytes(hex);
        int n = b.length;
        while (n > 0 && b[n - 1] == 0)
            n--;
        return new String(b, 0, n, StandardCharsets.ISO_8859_1);
    }

    private static byte[] bytes(String hex) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i + 1 < hex.length(); i += 2)
            out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
        return out.toByteArray();
    }

    private static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8))
            sb.append(String.format("%02X", b));
        return sb.toString();
    }

    private static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
