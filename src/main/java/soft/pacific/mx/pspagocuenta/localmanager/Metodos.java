package soft.pacific.mx.pspagocuenta.localmanager;

/**
 * Version of the local database. Version 2 added the printer columns to Empresa, so a database
 * still at version 1 runs DbLocalManager.onUpgrade's step for version 1 when it is opened.
 */
public class Metodos {

    /**
     * Raise it only together with an onUpgrade step for the version being left.
     */
    public int version = 2;

}
