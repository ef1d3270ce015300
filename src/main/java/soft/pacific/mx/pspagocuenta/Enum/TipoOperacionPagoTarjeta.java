/*
 * Declares seven constants; SIN_DEFINIR comes first, so its ordinal is zero.
 */
package soft.pacific.mx.pspagocuenta.Enum;

public enum TipoOperacionPagoTarjeta {

    SIN_DEFINIR ,
    GUARDAMOVIMIENTO,
    PAGONOTAVENTA,
    PAGOTARJETA,
    GUARDAVENTA,
    IMPRIMIR_TICKET,
    COPIA_TICKET
}
