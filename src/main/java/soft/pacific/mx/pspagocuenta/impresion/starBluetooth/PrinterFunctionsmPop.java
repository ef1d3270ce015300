/*
 * Builds byte arrays of Star printer commands through CommandDataList, each method starting a
 * fresh list and returning its bytes for the caller to send. The receipt method puts out a
 * centered store header, the date, the time and the folio, a three-column item table, IVA, the
 * total, payment and change, and the payment form, then ends with a partial cut. The shared
 * Metodos instance supplies the current date and time and the number formatting. The QR method
 * only wraps caller-supplied bytes with spacing and centering, and the cash-drawer method returns
 * a fixed one-byte array.
 */
package soft.pacific.mx.pspagocuenta.impresion.starBluetooth;

import java.util.ArrayList;

import soft.pacific.mx.pspagocuenta.impresion.Metodos;
import solbevia.com.pslibimpresoras.Util.ImpresoraStar.CommandDataList;

public class PrinterFunctionsmPop {

    /**
     * Static and shared by every call; the receipt uses it for fechaHoy, horaActual, formato and
     * formato3.
     */
    public static Metodos met=new Metodos();

    public static byte[]  checarConection() {
        CommandDataList commands = new CommandDataList();
        commands.add(0x1B, 0x20, 0x00);// sets character spacing

        commands.add("");
        byte[] b = commands.getByteArray();

        return b;
    }

    public static byte[] createCommandsEnglish2inchLineModeReceipt(String folio,ArrayList cant,ArrayList articulo,ArrayList precioU,ArrayList Importe,String NombreTienda,String recibe,String cambio,String direccion,String numeroExt, String municipio, String estado, String cp,String numAut,String formaPago) {
        CommandDataList commands = new CommandDataList();
        commands.add(0x1B, 0x20, 0x00);// sets character spacing
        commands.add(0x1b, 0x1d, 0x61, 1);//centrado
        commands.add(NombreTienda + "\r\n");
        commands.add(direccion + " #" + numeroExt + " \r\n " + municipio + ", "+estado+" "+cp+"\r\n\r\n");
        commands.add(0x1b, 0x1d, 0x61, 0);//izquierda
        commands.add(0x1B, 0x44, 0x02, 0x10, 0x00);// sets tabs
        commands.add("Fecha: "+met.fechaHoy());
        commands.add(" ");

        commands.add(new int[]{0x09});// Tab character
        commands.add("");

        // horaActual must give at least three colon-separated numeric parts, or indexing or
        // parseInt throws. Values below 10 get a leading zero, so "9:5:3" prints as "09:05:03".
        String[] hora = met.horaActual().split(":");
        String horas = hora[0];
        String minutos = hora[1];
        String segundos = hora[2];
        if (Integer.parseInt(horas) < 10) {
            horas = "0" + horas;
        }
        if (Integer.parseInt(minutos) < 10) {
            minutos = "0" + minutos;
        }
        if (Integer.parseInt(segundos) < 10) {
            segundos = "0" + segundos;
        }
        commands.add("Hora: " + horas + ":" + minutos + ":" + segundos + "\r\n" + "Folio: " + folio + "\r\n--------------------------------\r\n\r\n");
        commands.add(new int[]{0x1B, 0x45});// turns bold on
        commands.add("Venta\n"); // text followed by a new line
        commands.add(new int[]{0x1B, 0x46});// turns bold off

        commands.add(0x1b, 0x1d, 0x61, 0);//izquierda
        commands.add("Cant.   ");
        commands.add(0x1b, 0x1d, 0x61, 1);//centrado
        commands.add("Descripcion      ");
        commands.add(0x1b, 0x1d, 0x61, 2);//derecha
        commands.add("Total  \n");
        double total = 0;
        // The loop runs over cant.size(), so articulo and Importe need at least as many entries.
        for (int i = 0; i < cant.size(); i++) {
            String producto = articulo.get(i).toString();
            String cantidad = met.formato3(Double.parseDouble(cant.get(i).toString()));
            commands.add(0x1b, 0x1d, 0x61, 1);//centrado
            // Only names of ten or more characters have "ó" swapped for "o" and are cut to ten
            // characters. Shorter names keep their accents.
            if (producto.length() >= 10) {
                producto = producto.replace("\u00f3", "o");
                producto = producto.substring(0, 10);
            }
            if (cantidad.length() >= 7) {
                cantidad = cantidad.substring(0, 7);
            }
            String impo = Importe.get(i).toString();
            // Thousands separators are stripped before parsing, so "1,250.00" parses as 1250.0.
            impo = impo.replace(",", "");

            commands.add(0x1b, 0x1d, 0x61, 0);//izquierda
            commands.add(cantidad + "    ");
            // Short names are left-padded to ten characters, so "Cafe" becomes six spaces plus
            // "Cafe".
            if (producto.length() < 10) {
                for (int a = producto.length(); a < 10; a++) {
                    producto = " " + producto;
                }
            }
            commands.add(0x1b, 0x1d, 0x61, 1);//centrado
            commands.add(producto + "   ");
            commands.add(0x1b, 0x1d, 0x61, 2);//derecha
            // The amount is right-aligned in ten characters; if formato gives "12.50", then
            // "$12.50" gets four leading spaces.
            String stringImporte = "$" + met.formato(Double.parseDouble(impo));
            if (stringImporte.length() < 10) {
                for (int a = stringImporte.length(); a < 10; a++) {
                    stringImporte = " " + stringImporte;
                }
            }
            commands.add(stringImporte + "\n");
            // The total adds the parsed raw amounts, not the formatted strings.
            total = total + Double.parseDouble(impo);
        }
        commands.add(0x1b, 0x1d, 0x61, 2);//derecha
        commands.add("IVA:");
        // IVA is 16% of the summed amounts and is not added to the printed total; a total of 100
        // shows IVA 16.00.
        commands.add("    $" + met.formato((total * 0.16)) + "\n");
        commands.add("--------------------------------\r\n");
        commands.add("Total:  ");
        commands.add(new int[]{0x1B, 0x69, 0x01, 0x01}); //enlarged characters
        commands.add("$" + met.formato((total)) + "\r\n");
        commands.add(new int[]{0x1B, 0x69, 0x00, 0x00}); //reset fonts
        commands.add("--------------------------------\r\n\r\n");
        String cambio1 = cambio.replace(",", "");
        // If recibe fails to parse, neither the payment line nor the change line is added. If only
        // cambio fails, the payment line prints without the change.
        try {
            commands.add("Su pago :$" + met.formato(Double.parseDouble(recibe.replace(",", ""))) + "\r\n\r\n");
            commands.add("Cambio  :$" + met.formato(Double.parseDouble(cambio1)) + "\n");
        } catch (Exception e) {

        }

        // An empty authorization number prints only the payment form. Otherwise an "Autorizacion"
        // line follows it.
        if(numAut.equals("")){
            commands.add("Forma de pago:"+formaPago+"\r\n\r\n");
        }else{
            commands.add("Forma de pago: "+formaPago+"\r\n\r\n");
            commands.add("Autorizacion: " + numAut + "\r\n\r\n");
        }

        commands.add(new int[]{0x1B, 0x34});
        commands.add(new int[]{0x1B, 0x35});

        commands.add("\r\n");
        commands.add(0x1B, 0x2D, 1); // underline
        // weight = 1
        commands.add(0x1B, 0x2D, 0); // underline
        // weight = 0
        commands.add(0x1b, 0x1d, 0x61, 1);//centrado
        commands.add("\r\n");
        commands.add(0x1B, 0x64, 3); // cut the paper half (partial cut)
        byte[] b = commands.getByteArray();

        return b;
    }

    /**
     * No check is made on qr; the bytes are appended as given after spacing and centering.
     */
    public static byte[] GetQr(byte[] qr) {


        CommandDataList commands = new CommandDataList();
        commands.add(0x1B, 0x20, 0x00);// sets character spacing
        commands.add(0x1b, 0x1d, 0x61, 1);//centrado
        commands.add(qr);


        byte[] b = commands.getByteArray();
        return b;
    }

    /**
     * Package-private; the returned array holds only the single byte 0x07.
     */
    static byte[] createCommandsOpenCashDrawer() {

        final byte[] CASH_DRAWER_OPEN_CHARACTER = {0x07};
        return CASH_DRAWER_OPEN_CHARACTER;
    }



}
