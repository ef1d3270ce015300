/*
 * Declares one instance method that takes nothing, returns nothing and has an empty body.
 */
package soft.pacific.mx.pspagocuenta.util;

public class FormatRowString {


      public void getRowString(){}

}
