package soft.pacific.mx.pspagocuenta.Model;

/**
 * A paired pinpad. Two pinpads are the same pinpad when their Bluetooth addresses match, whatever
 * their names.
 */
public class Pinpad {
    private String macAddress;
    private String nombre;

    public Pinpad(String macAddress, String nombre) {
        this.macAddress = macAddress;
        this.nombre = nombre;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getNombre() {
        return nombre;
    }

    /**
     * Compares only the Bluetooth address, so a key built from a stored address finds the listed
     * pinpad.
     */
    @Override
    public boolean equals(Object obj) {
        // The comparison is case-sensitive, so addresses must match in letter case as well. When
        // the other side's address is null it never matches, not even the same instance.
        return obj instanceof Pinpad && ((Pinpad) obj).macAddress != null &&
                ((Pinpad) obj).macAddress.equals(this.macAddress);
    }
}
