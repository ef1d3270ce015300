/*
 * Declares showToast, which takes a message string and returns nothing.
 */
package soft.pacific.mx.pspagocuenta.Modals;

public class CustomToast {

    public void showToast(String msjAlerta)
    {
    }

}
