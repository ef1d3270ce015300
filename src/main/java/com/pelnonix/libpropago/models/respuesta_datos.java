/*
 * Holds the result of a data recovery call: status code and comment, approval, card text, date,
 * transaction id, reference and cardholder. Its fields match, by name and type, eight of the
 * fields in respuesta_iso, which adds further values returned when a transaction is processed. All
 * fields are object types, so anything the response lacks stays null.
 */
package com.pelnonix.libpropago.models;

import java.util.Date;

/**
 * Modelo para realizar la deserialización de recuperar_datos.ashx
 */
public class respuesta_datos {

    private Integer status;
    private String status_comentario;
    private String aprobacion;
    private String tarjeta;
    private Date fecha;
    private Integer id_transaccion;
    private String referencia;
    private String titularTarjeta;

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

    /**
     * The Date is stored as passed and getFecha returns that same instance, so changing it from
     * outside alters this object.
     */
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

    public String getTitularTarjeta() {
        return titularTarjeta;
    }

    public void setTitularTarjeta(String titularTarjeta) {
        this.titularTarjeta = titularTarjeta;
    }
}
