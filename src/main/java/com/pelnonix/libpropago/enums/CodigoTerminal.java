package com.pelnonix.libpropago.enums;

/**
 * Modelo con los tipos de codigos de terminal compatibles
 */
enum CodigoTerminal {

    /**
     * The enum has package-private visibility, so only code in this package can name these codes;
     * callers outside it cannot.
     */
    MSJ_PELNONIX,

    MSJ_GERA_DEMO,

    VENTA,

    SINCRO_PASO_1,

    SINCRO_PASO_2,

    SINCRO_PASO_3,

    SINCRONIZAR,

    Q8,

    VENTA_CANCELAR,

    MSJ_GENERICO,

    C51;

}
