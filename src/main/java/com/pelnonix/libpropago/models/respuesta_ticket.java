package com.pelnonix.libpropago.models;

/**
 * Modelo con la respuesta del servicio web ticket.ashx
 */
public class respuesta_ticket {

    /**
     * Respuesta del servidor tal como llega; vacia cuando la llamada falla.
     */
    private String status_comentario;

    public void setStatus_comentario(String status_comentario) {
        this.status_comentario = status_comentario;
    }

    /**
     * Verdadero cuando el servidor respondio al envio del ticket.
     */
    public Boolean getStatus() {
        // Whitespace alone counts as no answer, so a blank reply gives false just as a null one
        // does.
        return status_comentario != null && status_comentario.trim().length() > 0;
    }
}
