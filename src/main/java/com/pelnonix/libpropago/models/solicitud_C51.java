/*
 * Carries the values sent with a C51 request: reference, pv, encrypted string, amount, plan type,
 * terminal and ns. It has only the default constructor and no checks, so the caller must fill
 * every field it needs before the object is sent; unset fields stay null.
 */
package com.pelnonix.libpropago.models;

/**
 * Modelo para enviar la solicitud C51 al servicio web
 */
public class solicitud_C51 {

    private String referencia;

    private String pv;

    private String cadena_encriptada;

    /**
     * Boxed Double for the amount, so it may be null; the terminal number below is likewise a
     * boxed Integer.
     */
    private Double importe;

    private String tipoPlan;

    private Integer terminal;

    private String ns;

    public String getCadena_encriptada() {
        return cadena_encriptada;
    }

    public void setCadena_encriptada(String cadena_encriptada) {
        this.cadena_encriptada = cadena_encriptada;
    }

    public Double getImporte() {
        return importe;
    }

    public void setImporte(Double importe) {
        this.importe = importe;
    }

    public String getPv() {
        return pv;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getTipoPlan() {
        return tipoPlan;
    }

    public void setTipoPlan(String tipoPlan) {
        this.tipoPlan = tipoPlan;
    }

    public Integer getTerminal() {
        return terminal;
    }

    public void setTerminal(Integer terminal) {
        this.terminal = terminal;
    }

    public String getNs() {
        return ns;
    }

    public void setNs(String ns) {
        this.ns = ns;
    }
}
