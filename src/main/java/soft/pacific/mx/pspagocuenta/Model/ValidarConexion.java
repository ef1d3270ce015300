/*
 * Holds one package-private string field, msj, and declares no methods.
 */
package soft.pacific.mx.pspagocuenta.Model;

public class ValidarConexion {

    String msj;
}
