package solbevia.com.pslibimpresoras;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import HPRTAndroidSDK.HPRTPrinterHelper;
import soft.pacific.mx.pspagocuenta.Entorno;
import solbevia.com.pslibimpresoras.Enum.EnumMarcaImpresora;
import solbevia.com.pslibimpresoras.Enum.EnumModeloImpresoraECLine;
import solbevia.com.pslibimpresoras.Enum.EnumModeloImpresoraStar;
import solbevia.com.pslibimpresoras.Enum.EnumTipoImpresora;
import stubs.star.ImpresoraStarSimulada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImpresionTest {

    private static final String MAC_STAR = "00:12:F3:00:00:01";
    private static final String MAC_ECLINE = "66:55:44:33:22:11";

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Entorno.detener();
    }

    @Test
    public void starPrintsTheTextTheQrAndTheCut() throws Exception {
        ImpresoraStarSimulada impresora = Entorno.conectarImpresoraStar(MAC_STAR, "Star mPOP");
        Impresion impresion = new Impresion(context, EnumMarcaImpresora.IMPRESORA_STAR, EnumTipoImpresora.BLUETOOTH,
                null, EnumModeloImpresoraStar.mPOP, MAC_STAR);

        assertFalse(impresion.Imprimir(Arrays.asList("Mesa 1\n", "Total      120.00\n")).getError());
        assertFalse(impresion.ImprimirQR("https://pagos.example/t/42").getError());
        impresion.endPrint();

        // the stand-in may still be reading the last bytes StarIO wrote
        Entorno.esperar(() -> impresora.getImpreso().endsWith("\u001bd3"));
        String impreso = impresora.getImpreso();
        assertTrue(impreso, impreso.contains("Mesa 1\nTotal      120.00\n"));
        assertTrue(impreso, impreso.contains("\u001b\u001dyD1\u0000\u001a\u0000https://pagos.example/t/42\u001b\u001dyP"));
    }

    @Test
    public void eclinePrintsTheRowsAndTheQrThenClosesThePort() {
        HPRTPrinterHelper.impreso.clear();
        Entorno.emparejar(MAC_ECLINE, "MPT-II");
        Impresion impresion = new Impresion(context, EnumMarcaImpresora.IMPRESORA_ECLine, EnumTipoImpresora.BLUETOOTH,
                EnumModeloImpresoraECLine.MPT_II, null, MAC_ECLINE);

        assertFalse(impresion.Imprimir(Arrays.asList("Mesa 1\n", "Total      120.00\n")).getError());
        assertFalse(impresion.ImprimirQR("https://pagos.example/t/42").getError());
        impresion.endPrint();

        assertEquals(Arrays.asList("Mesa 1\n", "Total      120.00\n", "QR:https://pagos.example/t/42"), HPRTPrinterHelper.impreso);
        assertEquals(-1, HPRTPrinterHelper.PrintText("después de endPrint"));
    }

    @Test
    public void eclinePrinterNotPairedReportsTheError() {
        Impresion impresion = new Impresion(context, EnumMarcaImpresora.IMPRESORA_ECLine, EnumTipoImpresora.BLUETOOTH,
                EnumModeloImpresoraECLine.MPT_II, null, MAC_ECLINE);

        assertTrue(impresion.Imprimir(Arrays.asList("Mesa 1\n")).getError());
        assertTrue(impresion.ImprimirQR("https://pagos.example/t/42").getError());
        impresion.endPrint();
    }

    @Test
    public void starPrinterNotPairedReportsTheError() {
        Entorno.conectarImpresoraStar(MAC_STAR, "Star mPOP");
        Impresion impresion = new Impresion(context, EnumMarcaImpresora.IMPRESORA_STAR, EnumTipoImpresora.BLUETOOTH,
                null, EnumModeloImpresoraStar.mPOP, "00:12:F3:00:00:02");

        assertTrue(impresion.Imprimir(Arrays.asList("Mesa 1\n")).getError());
        assertTrue(impresion.ImprimirQR("https://pagos.example/t/42").getError());
    }
}
