/*
 * Holds the full response to a processed transaction, and is also the type TransResult stores as
 * its ISO response. Besides the status, approval, card, date, id and reference it shares with
 * respuesta_datos, it carries the C54FinalECR and comando_Z11 texts, the cardholder, the signature
 * and credit flags, the pagare and corte texts, the amount, the issuer and the read mode. Every
 * field is an object type with a plain getter and setter and no checks, so a value absent from the
 * response is null.
 */
package com.pelnonix.libpropago.models;

import java.util.Date;

/**
 * Modelo para realizar la deserialización de procesar_transaccion.ashx y recuperar_datos
 */
public class respuesta_iso {

    private Integer status; /// Codigo de status
    private String status_comentario; /// Comentario del estado
    private String aprobacion; /// Indica el numero de aprobacion
    private String tarjeta; /// Representación de los datos de la tarjeta
    private Date fecha; /// Fecha y hora de la respuesta
    private Integer id_transaccion; /// Identificador de transacción
    private String referencia; /// Referencia de la transacción
    private String C54FinalECR;
    private String titularTarjeta;
    private String comando_Z11;
    /**
     * Boolean rather than boolean, so there are three states: true, false, and null when never
     * set; unboxing a null here into a boolean throws NullPointerException.
     */
    private Boolean firmaElectronica;
    private String pagare;
    private String corte;
    /**
     * Boxed like firmaElectronica, so null stands apart from false.
     */
    private Boolean credito;
    /**
     * Boxed Double, so an unset amount reads as null and must be checked before unboxing.
     */
    private Double importe;
    private String emisor;
    private String ModoLectura;

    public String getPagare() {
        return pagare;
    }

    public void setPagare(String pagare) {
        this.pagare = pagare;
    }

    public Boolean getFirmaElectronica() {
        return firmaElectronica;
    }

    public void setFirmaElectronica(Boolean firmaElectronica) {
        this.firmaElectronica = firmaElectronica;
    }

    public String getComando_Z11() {
        return comando_Z11;
    }

    public void setComando_Z11(String comando_Z11) {
        this.comando_Z11 = comando_Z11;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatus_comentario() {
        return status_comentario;
    }

    public void setStatus_comentario(String status_comentario) {
        this.status_comentario = status_comentario;
    }

    public String getAprobacion() {
        return aprobacion;
    }

    public void setAprobacion(String aprobacion) {
        this.aprobacion = aprobacion;
    }

    public String getTarjeta() {
        return tarjeta;
    }

    public void setTarjeta(String tarjeta) {
        this.tarjeta = tarjeta;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Integer getId_transaccion() {
        return id_transaccion;
    }

    public void setId_transaccion(Integer id_transaccion) {
        this.id_transaccion = id_transaccion;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getC54FinalECR() {
        return C54FinalECR;
    }

    /**
     * setC54FinalECR and setModoLectura assign without this because their parameters differ from
     * the fields only in the case of the first letter.
     */
    public void setC54FinalECR(String c54FinalECR) {
        C54FinalECR = c54FinalECR;
    }

    public String getTitularTarjeta() {
        return titularTarjeta;
    }

    public void setTitularTarjeta(String titularTarjeta) {
        this.titularTarjeta = titularTarjeta;
    }

    public String getCorte() {
        return corte;
    }

    public void setCorte(String corte) {
        this.corte = corte;
    }

    public Double getImporte() {
        return importe;
    }

    public void setImporte(Double importe) {
        this.importe = importe;
    }

    public Boolean getCredito() {
        return credito;
    }

    public void setCredito(Boolean credito) {
        this.credito = credito;
    }

    public String getEmisor() {
        return emisor;
    }

    public void setEmisor(String emisor) {
        this.emisor = emisor;
    }

    public String getModoLectura() {
        return ModoLectura;
    }

    public void setModoLectura(String modoLectura) {
        ModoLectura = modoLectura;
    }
}
