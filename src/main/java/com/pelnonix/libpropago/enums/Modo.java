package com.pelnonix.libpropago.enums;

/**
 * Modelo con los modos de operación compatibles
 */
public enum Modo {

    MODO_DESARROLLO,

    /**
     * Constantes fixes the mode at compile time, so switching modes means rebuilding.
     */
    MODO_PRODUCCION

}
