/*
 * Carries what is sent to the transaction processing service: the encrypted string, a signature
 * string, terminal, a status with its comment and transaction id, the C51, Z10 and Z11 response
 * texts, an email address and the plan type. Only the default constructor exists and no setter
 * checks its value, so every field left unset stays null.
 */
package com.pelnonix.libpropago.models;

/**
 * Modelo para enviar al servicio web procesar_transaccion.ashx
 */
public class solicitud_iso {

    private String cadena_encriptada;

    private String firma_string;

    private Integer terminal;

    /**
     * status, id_transaccion and status_comentario have the same names and types as fields of
     * respuesta_iso, so values from an earlier response can be copied across one to one.
     */
    private Integer status;

    private Integer id_transaccion;

    private String status_comentario;

    /**
     * These response fields are plain strings, not the respuesta_C51 object, so a structured
     * response must be turned into text before it is set here.
     */
    private String respuestaC51;

    private String respuestaZ10;

    private String respuestaZ11;

    private String correo;

    private String tipoPlan;

    public String getCorreo() {
        return correo;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    public String getFirma_string() {
        return firma_string;
    }

    public void setFirma_string(String firma_string) {
        this.firma_string = firma_string;
    }

    public String getRespuestaZ11() {
        return respuestaZ11;
    }

    public void setRespuestaZ11(String respuestaZ11) {
        this.respuestaZ11 = respuestaZ11;
    }

    public String getRespuestaZ10() {
        return respuestaZ10;
    }

    public void setRespuestaZ10(String respuestaZ10) {
        this.respuestaZ10 = respuestaZ10;
    }

    public Integer getTerminal() {
        return terminal;
    }

    public void setTerminal(Integer terminal) {
        this.terminal = terminal;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getId_transaccion() {
        return id_transaccion;
    }

    public void setId_transaccion(Integer id_transaccion) {
        this.id_transaccion = id_transaccion;
    }

    public String getStatus_comentario() {
        return status_comentario;
    }

    public void setStatus_comentario(String status_comentario) {
        this.status_comentario = status_comentario;
    }

    public String getRespuestaC51() {
        return respuestaC51;
    }

    public void setRespuestaC51(String respuestaC51) {
        this.respuestaC51 = respuestaC51;
    }

    public String getCadena_encriptada() {
        return cadena_encriptada;
    }

    public void setCadena_encriptada(String cadena_encriptada) {
        this.cadena_encriptada = cadena_encriptada;
    }

    public String getTipoPlan() {
        return tipoPlan;
    }

    public void setTipoPlan(String tipoPlan) {
        this.tipoPlan = tipoPlan;
    }
}
