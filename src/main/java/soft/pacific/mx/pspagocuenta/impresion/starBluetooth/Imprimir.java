/*
 * Builds the receipt lines off the main thread, sends them to the configured printer, then picks
 * the next screen step on the main thread. The constructor only stores what it is given.
 * doInBackground calls crearTicket, which fills the ticket list through centrado, fila and
 * divisor; these three read herramientas and ancho, so crearTicket must set those first.
 * onPostExecute then reads the DatosRegresados result, tipoModal, copia and the same ticket list
 * to choose between the error popup, the copy popup and ImprimirTicketCorreo.
 */
package soft.pacific.mx.pspagocuenta.impresion.starBluetooth;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelnonix.libpropago.models.TransResult;
import com.pelnonix.libpropago.models.respuesta_iso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import soft.pacific.mx.pspagocuenta.Enum.TipoModal;
import soft.pacific.mx.pspagocuenta.Model.Articulo;
import soft.pacific.mx.pspagocuenta.Model.Configuracion;
import soft.pacific.mx.pspagocuenta.Model.Cuenta;
import soft.pacific.mx.pspagocuenta.Model.DatosRegresados;
import soft.pacific.mx.pspagocuenta.Model.Mesa;
import soft.pacific.mx.pspagocuenta.Model.Total;
import soft.pacific.mx.pspagocuenta.PagoCuentaActivity;
import soft.pacific.mx.pspagocuenta.R;
import soft.pacific.mx.pspagocuenta.impresion.Metodos;
import solbevia.com.pslibimpresoras.Enum.EnumAlineacion;
import solbevia.com.pslibimpresoras.Enum.EnumMarcaImpresora;
import solbevia.com.pslibimpresoras.Enum.EnumTipoDivision;
import solbevia.com.pslibimpresoras.HerramientasImpresion;
import solbevia.com.pslibimpresoras.Impresion;
import solbevia.com.pslibimpresoras.Modelo.ColumnDataFormatPrint;
import solbevia.com.pslibimpresoras.Modelo.ColumnStructurePrint;

/**
 * Prints the sale's ticket on the configured printer and moves the payment screen on: after the
 * ticket it offers the copy, after the copy it closes the operation.
 */
public class Imprimir extends AsyncTask<Void, Void, DatosRegresados> {

    private Context context;
    private PagoCuentaActivity activity;
    private String folio;
    private Total totalMesa;
    private Mesa mesa;
    private String propina, subtotal, total;
    private Configuracion config;
    private TransResult transResult;
    /**
     * Unboxed in onPostExecute when there was no error and tipoModal is IMPRIMIR_TICKET, so it
     * must not be null in that case.
     */
    private Boolean copia;
    private TipoModal tipoModal;
    /**
     * Lines are appended in print order and the same list is handed to ImprimirTicketCorreo, so
     * when no printer is configured that call gets it empty.
     */
    private List<String> ticket = new ArrayList<>();
    /**
     * Set by crearTicket from the paper type; null until then.
     */
    private HerramientasImpresion herramientas;
    /**
     * Characters per line of the chosen paper; 0 until crearTicket runs.
     */
    private int ancho;

    public Imprimir(Context context, PagoCuentaActivity activity, String folio, Total totalMesa, Mesa mesa,
                    String propina, String subtotal, String total, Configuracion config,
                    TransResult transResult, Boolean copia, TipoModal tipoModal) {
        this.context = context;
        this.activity = activity;
        this.folio = folio;
        this.totalMesa = totalMesa;
        this.mesa = mesa;
        this.propina = propina;
        this.subtotal = subtotal;
        this.total = total;
        this.config = config;
        this.transResult = transResult;
        this.copia = copia;
        this.tipoModal = tipoModal;
    }

    @Override
    protected DatosRegresados doInBackground(Void... voids) {
        DatosRegresados dRes = new DatosRegresados();
        dRes.setError(false);

        // With no printer the ticket is not built and the result counts as a success, so
        // onPostExecute skips the error branch.
        if (config.getEnumMarcaImpresora() == EnumMarcaImpresora.SIN_IMPRESORA)
            return dRes;

        try {
            crearTicket();
            Impresion impresion = new Impresion(context, config.getEnumMarcaImpresora(), config.getEnumTipoImpresora(),
                    config.getModeloImpresora().getEnumModeloImpresoraECLine(),
                    config.getModeloImpresora().getEnumModeloImpresoraStar(), config.getImpresora());
            // A failed print becomes an exception so that it and any failure while building the
            // ticket end in the same catch and the same message; endPrint is reached only after a
            // successful print.
            if (impresion.Imprimir(ticket).getError())
                throw new Exception(context.getString(R.string.msjErrorBuscarImpresora));
            impresion.endPrint();
        } catch (Exception ex) {
            Log.e(context.getString(R.string.app_name), "Imprimir --> " + ex.getMessage(), ex);
            dRes.setError(true);
            dRes.setMsjError(context.getString(R.string.msjErrorBuscarImpresora));
        }
        return dRes;
    }

    @Override
    protected void onPostExecute(DatosRegresados datosRegresados) {
        // Example: a copy run has tipoModal IMPRIMIR_COPIA_TICKET, so it fails the second test
        // and, unless SIN_ACCION, goes to ImprimirTicketCorreo.
        if (datosRegresados.getError()) {
            activity.habilitarReimprimirTicket();
            activity.showPopup(TipoModal.IMPRESORA_NO_ENCONTRADA, datosRegresados);
        } else if (tipoModal == TipoModal.IMPRIMIR_TICKET && copia
                && config.getEnumMarcaImpresora() != EnumMarcaImpresora.SIN_IMPRESORA) {
            activity.habilitarReimprimirTicket();
            activity.showPopup(TipoModal.IMPRIMIR_COPIA_TICKET, null);
        } else if (tipoModal != TipoModal.SIN_ACCION) {
            activity.ImprimirTicketCorreo(ticket);
        }
    }

    private void crearTicket() {
        herramientas = new HerramientasImpresion(config.getEnumPapelImpresora());
        ancho = config.getEnumPapelImpresora().getCantidadCaracteres();
        Metodos met = new Metodos();

        centrado(config.getEmpresa());
        centrado(config.getDomicilio() + " " + config.getNumero());
        centrado(config.getColonia() + " C.P. " + config.getCp());
        centrado("RFC: " + config.getRfc());
        // Only the copy run adds the COPIA line, so the two prints differ just there.
        if (tipoModal == TipoModal.IMPRIMIR_COPIA_TICKET)
            centrado("COPIA");
        divisor();
        fila("Mesa: " + mesa.getDescripcion(), folio);
        fila(met.fechaHoy(), met.horaActual());
        divisor();
        // Only accounts marked checked are printed, each as its total line followed by its
        // articles.
        for (Cuenta cuenta : totalMesa.getListasCuenta()) {
            if (!cuenta.isChecked())
                continue;
            fila(cuenta.getCuentaTexto(), cuenta.getTotal());
            for (Articulo articulo : cuenta.getListasArticulo())
                fila(articulo.getCantidad() + " " + articulo.getArticulo(), articulo.getPrecio());
        }
        divisor();
        fila("Subtotal", subtotal);
        fila("Propina", propina);
        fila("Total", total);
        // Card data is printed only when the payment brought back an ISO response.
        if (transResult != null && transResult.getoRespuesta_iso() != null) {
            respuesta_iso respuesta = transResult.getoRespuesta_iso();
            divisor();
            fila("Tarjeta", respuesta.getTarjeta());
            fila("Aprobacion", respuesta.getAprobacion());
            fila("Referencia", respuesta.getReferencia());
        }
        // Trailing blank lines after the last row.
        ticket.add("\n\n");
    }

    private void centrado(String texto) {
        ticket.add(herramientas.getRowString(new ColumnStructurePrint(Arrays.asList(
                new ColumnDataFormatPrint(texto, ancho, EnumAlineacion.CENTRADO)))) + "\n");
    }

    private void fila(String izquierda, String derecha) {
        // The right column takes a third of the line and the left the rest; with ancho 32 the
        // right gets 10 and the left 22.
        int derechaAncho = ancho / 3;
        ticket.add(herramientas.getRowString(new ColumnStructurePrint(Arrays.asList(
                new ColumnDataFormatPrint(izquierda, ancho - derechaAncho, EnumAlineacion.IZQUIERDA),
                new ColumnDataFormatPrint(String.valueOf(derecha), derechaAncho, EnumAlineacion.DERECHA)))) + "\n");
    }

    private void divisor() {
        ticket.add(herramientas.getDividerLine(EnumTipoDivision._DEFAULT, null) + "\n");
    }
}
