package soft.pacific.mx.pspagocuenta.impresion.starBluetooth;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertTrue;

public class PrinterFunctionsmPopTest {

    @Test
    public void receiptHoldsTheStoreTheItemsTheTotalsAndTheAuthorization() {
        String recibo = new String(PrinterFunctionsmPop.createCommandsEnglish2inchLineModeReceipt("F-7",
                new ArrayList<>(Arrays.asList("2", "1")), new ArrayList<>(Arrays.asList("Tacos al pastor", "Agua")),
                new ArrayList<>(), new ArrayList<>(Arrays.asList("90.00", "1,030.00")), "Restaurante Prueba", "1200",
                "80", "Reforma", "10", "Cuauhtemoc", "CDMX", "06000", "123456", "Tarjeta"));

        for (String fila : new String[]{"Restaurante Prueba\r\n", "Reforma #10 \r\n Cuauhtemoc, CDMX 06000", "Folio: F-7\r\n",
                "2.000    ", "Tacos al p   ", "    $90.00\n", "      Agua   ", "$1,030.00\n", "    $179.20\n",
                "$1,120.00\r\n", "Su pago :$1,200.00", "Cambio  :$80.00", "Forma de pago: Tarjeta", "Autorizacion: 123456"})
            assertTrue(fila, recibo.contains(fila));
        assertTrue(recibo.endsWith("\u001bd\u0003"));
    }
}
