package soft.pacific.mx.pspagocuenta.serviciosweb;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads values out of a service's XML reply.
 */
public class ConvertXmlToJSONManager {

    /**
     * Returns, in document order, the value of the atributo attribute of every etiqueta element,
     * for example Convertidor(xml, "Estatus", "Caja") on {@code <Estatus Caja="0"/>} gives ["0"].
     * A reply that cannot be read, such as "", gives an empty list.
     */
    public static List<String> Convertidor(String xml, String etiqueta, String atributo) {
        List<String> valores = new ArrayList<>();
        try {
            // Not namespace-aware, so etiqueta must match the tag name as written, prefix
            // included.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                //No se permiten DOCTYPE para evitar entidades externas
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                //El parser no soporta la opcion; se continua sin ella
            }
            DocumentBuilder builderDoc = factory.newDocumentBuilder();
            // A null xml makes StringReader throw, which also ends in the empty list.
            Document doc = builderDoc.parse(new InputSource(new StringReader(xml)));
            NodeList nodos = doc.getElementsByTagName(etiqueta);
            for (int i = 0; i < nodos.getLength(); i++) {
                // getAttribute gives "" when the attribute is missing, so each element still adds
                // one entry.
                valores.add(((Element) nodos.item(i)).getAttribute(atributo));
            }
        } catch (Exception e) {
            // Errors are only printed, so a caller cannot tell an unreadable reply from one with
            // no matching elements.
            e.printStackTrace();
        }
        return valores;
    }

}
