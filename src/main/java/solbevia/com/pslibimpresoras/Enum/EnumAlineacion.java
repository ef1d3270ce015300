/*
 * Names the three text alignments: left, centred and right.
 */
package solbevia.com.pslibimpresoras.Enum;

public enum EnumAlineacion {

    IZQUIERDA,
    CENTRADO,
    DERECHA
}
