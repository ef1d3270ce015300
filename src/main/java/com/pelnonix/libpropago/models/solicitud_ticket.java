package com.pelnonix.libpropago.models;

/**
 * Modelo para enviar el voucher (correo y firma) al servicio web ticket.ashx
 */
public class solicitud_ticket {

    /**
     * The class has setters only; none of its fields is read within it.
     */
    private String folio;

    private String correo;

    /**
     * Boxed Boolean, so it stays null rather than false when never set.
     */
    private Boolean firma_electronica;

    /**
     * Firma dibujada como PNG en Base64; vacia cuando la firma es electronica.
     */
    private String firma_string;

    private String terminal;

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    public void setFirma_electronica(Boolean firma_electronica) {
        this.firma_electronica = firma_electronica;
    }

    public void setFirma_string(String firma_string) {
        this.firma_string = firma_string;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }
}
