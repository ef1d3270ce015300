package soft.pacific.mx.pspagocuenta.Model;

/**
 * A paired printer as the Star search reports it. Two printers are the same printer when their MAC
 * addresses match, whatever their names.
 */
public class Impresora {
    private String portName;
    private String macAddress;
    private String modelName;
    private String usbSerialNumber;

    public Impresora(String portName, String macAddress, String modelName, String usbSerialNumber) {
        this.portName = portName;
        this.macAddress = macAddress;
        this.modelName = modelName;
        this.usbSerialNumber = usbSerialNumber;
    }

    public String getPortName() {
        return portName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Compares only the MAC address, so a key built from a stored MAC finds the listed printer.
     */
    @Override
    public boolean equals(Object obj) {
        // The comparison is case-sensitive, so MACs must match in letter case too. An instance
        // whose MAC is null equals nothing, itself included.
        return obj instanceof Impresora && ((Impresora) obj).macAddress != null &&
                ((Impresora) obj).macAddress.equals(this.macAddress);
    }
}
