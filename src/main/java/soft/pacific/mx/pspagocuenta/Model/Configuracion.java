/*
 * Plain settings holder with one private field per setting and a matching getter and setter.
 * Nothing is validated or defaulted, so every String and object field stays null and id stays 0
 * until it is set. Java serialization of this object also serializes modeloImpresora and the three
 * printer enums, so a non-null modeloImpresora must itself be serializable or passing it as an
 * extra fails. The printer model and enums come from the printer library and are stored side by
 * side with the plain text settings.
 */
package soft.pacific.mx.pspagocuenta.Model;

import java.io.Serializable;

import solbevia.com.pslibimpresoras.Enum.EnumMarcaImpresora;
import solbevia.com.pslibimpresoras.Enum.EnumPapelImpresora;
import solbevia.com.pslibimpresoras.Enum.EnumTipoImpresora;
import solbevia.com.pslibimpresoras.Modelo.ModeloImpresora;

/**
 * The settings kept in the single "Empresa" row; passed between screens as an intent extra.
 * impresora holds the printer's MAC address and direccionBTPinpad the pinpad's Bluetooth address.
 */
public class Configuracion implements Serializable {
    /**
     * Defaults to 0 when never set, because it is a primitive int.
     */
    private int id;
    private String empresa;
    private String domicilio;
    private String numero;
    private String colonia;
    private String rfc;
    private String cp;
    /**
     * Both endpoints are kept as raw text, with no trimming or URL check; any joining with a
     * service path happens outside this class.
     */
    private String endPoint;
    /**
     * Storing the MAC rather than the port name lets a saved value be matched to a listed printer
     * through Impresora.equals, which ignores the other fields.
     */
    private String impresora;
    private String endPoint2;
    private String puntoVenta;
    private String claveUsuario;
    /**
     * Kept as text here, unlike the Integer terminal of solicitud_datos, so any conversion between
     * the two happens outside this class.
     */
    private String terminal;
    private String numeroSeriePinpad;
    /**
     * Matched to listed pinpads the same way through Pinpad.equals, which compares only the
     * address.
     */
    private String direccionBTPinpad;
    private String correoElectronicoPagoTarjeta;
    private String proveedor;
    /**
     * These four printer fields are independent: setting the model does not update the brand,
     * paper or type, so callers must keep them consistent.
     */
    private ModeloImpresora modeloImpresora;
    private EnumMarcaImpresora enumMarcaImpresora;
    private EnumPapelImpresora enumPapelImpresora;
    private EnumTipoImpresora enumTipoImpresora;

    /**
     * Accessors below neither copy nor check: each getter hands back the stored reference and each
     * setter replaces it, null included.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getDomicilio() {
        return domicilio;
    }

    public void setDomicilio(String domicilio) {
        this.domicilio = domicilio;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getColonia() {
        return colonia;
    }

    public void setColonia(String colonia) {
        this.colonia = colonia;
    }

    public String getRfc() {
        return rfc;
    }

    public void setRfc(String rfc) {
        this.rfc = rfc;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getImpresora() {
        return impresora;
    }

    public void setImpresora(String impresora) {
        this.impresora = impresora;
    }

    public String getEndPoint2() {
        return endPoint2;
    }

    public void setEndPoint2(String endPoint2) {
        this.endPoint2 = endPoint2;
    }

    public String getPuntoVenta() {
        return puntoVenta;
    }

    public void setPuntoVenta(String puntoVenta) {
        this.puntoVenta = puntoVenta;
    }

    public String getClaveUsuario() {
        return claveUsuario;
    }

    public void setClaveUsuario(String claveUsuario) {
        this.claveUsuario = claveUsuario;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getNumeroSeriePinpad() {
        return numeroSeriePinpad;
    }

    public void setNumeroSeriePinpad(String numeroSeriePinpad) {
        this.numeroSeriePinpad = numeroSeriePinpad;
    }

    public String getDireccionBTPinpad() {
        return direccionBTPinpad;
    }

    public void setDireccionBTPinpad(String direccionBTPinpad) {
        this.direccionBTPinpad = direccionBTPinpad;
    }

    public String getCorreoElectronicoPagoTarjeta() {
        return correoElectronicoPagoTarjeta;
    }

    public void setCorreoElectronicoPagoTarjeta(String correoElectronicoPagoTarjeta) {
        this.correoElectronicoPagoTarjeta = correoElectronicoPagoTarjeta;
    }

    public String getProveedor() {
        return proveedor;
    }

    public void setProveedor(String proveedor) {
        this.proveedor = proveedor;
    }

    /**
     * Returns the stored instance itself, so changes made to it by a caller are seen by every
     * holder of this Configuracion.
     */
    public ModeloImpresora getModeloImpresora() {
        return modeloImpresora;
    }

    public void setModeloImpresora(ModeloImpresora modeloImpresora) {
        this.modeloImpresora = modeloImpresora;
    }

    public EnumMarcaImpresora getEnumMarcaImpresora() {
        return enumMarcaImpresora;
    }

    public void setEnumMarcaImpresora(EnumMarcaImpresora enumMarcaImpresora) {
        this.enumMarcaImpresora = enumMarcaImpresora;
    }

    public EnumPapelImpresora getEnumPapelImpresora() {
        return enumPapelImpresora;
    }

    public void setEnumPapelImpresora(EnumPapelImpresora enumPapelImpresora) {
        this.enumPapelImpresora = enumPapelImpresora;
    }

    public EnumTipoImpresora getEnumTipoImpresora() {
        return enumTipoImpresora;
    }

    /**
     * Last setter. A null type is accepted like any other value, so code that reads it back must
     * handle null.
     */
    public void setEnumTipoImpresora(EnumTipoImpresora enumTipoImpresora) {
        this.enumTipoImpresora = enumTipoImpresora;
    }
}
