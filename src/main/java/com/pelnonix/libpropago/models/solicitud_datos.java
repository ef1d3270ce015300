/*
 * Holds a reference, an integer terminal and an encrypted string for a data request;
 * cadena_encriptada has only a setter, so it can be set but not read back through this class.
 */
package com.pelnonix.libpropago.models;

/**
 * Modelo para enviar la solicitud al servicio web recuperar_datos.ashx
 */
public class solicitud_datos {

    /**
     * Field names matter if GeneralHelper.objectToXML serializes this object, since it writes each
     * non-null field as an element of the same name.
     */
    private String referencia;

    private Integer terminal;

    private String cadena_encriptada;

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public Integer getTerminal() {
        return terminal;
    }

    public void setTerminal(Integer terminal) {
        this.terminal = terminal;
    }

    public void setCadena_encriptada(String cadena_encriptada) {
        this.cadena_encriptada = cadena_encriptada;
    }
}
