/*
 * Holds the fields of a C51 response: a numeric status with its comment, a transaction id, a
 * reference and the C51 text, each read and written through plain getters and setters.
 */
package com.pelnonix.libpropago.models;

/**
 * Modelo para realizar la deserialización de la respuesta C51
 */
public class respuesta_C51 {

    private Integer status;

    private String status_comentario;

    private Integer id_transaccion;

    private String referencia;

    private String C51;

    public String getStatus_comentario() {
        return status_comentario;
    }

    public void setStatus_comentario(String status_comentario) {
        this.status_comentario = status_comentario;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getC51() {
        return C51;
    }

    /**
     * The parameter differs from the field C51 only in case, so the assignment reaches the field
     * without needing this.
     */
    public void setC51(String c51) {
        C51 = c51;
    }

    public Integer getId_transaccion() {
        return id_transaccion;
    }

    public void setId_transaccion(Integer id_transaccion) {
        this.id_transaccion = id_transaccion;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
