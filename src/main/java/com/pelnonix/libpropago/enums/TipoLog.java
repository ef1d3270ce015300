package com.pelnonix.libpropago.enums;

/**
 * Modelo con los tipos de registro de log compatibles
 */
public enum TipoLog {
    /**
     * The HEX variants are the same request and response logged in hexadecimal form.
     */
    XML_SOLICITUD,

    XML_SOLICITUD_HEX,

    XML_RESPUESTA,

    XML_RESPUESTA_HEX;
}
