/*
 * Sends plain text rows and QR codes to a Bluetooth receipt printer through one of two vendor
 * libraries, picked by the brand passed to the constructor. The constructor prepares the
 * connection. For ECLine it opens the Bluetooth port, reads printer properties and stores default
 * preferences. For Star it finds the paired port whose MAC matches and saves its settings.
 * Imprimir and ImprimirQR then reuse that prepared state (settings, portSettings, emulation) and
 * turn any failure into an error flag in DatosRegresados instead of throwing. endPrint finishes
 * the job, so the expected order is: construct, print one or more times, then endPrint.
 */
package solbevia.com.pslibimpresoras;

import HPRTAndroidSDK.HPRTPrinterHelper;
import HPRTAndroidSDK.PublicFunction;

import android.content.Context;
import android.util.Log;

import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.util.ArrayList;
import java.util.List;

import solbevia.com.pslibimpresoras.Enum.EnumMarcaImpresora;
import solbevia.com.pslibimpresoras.Enum.EnumModeloImpresoraECLine;
import solbevia.com.pslibimpresoras.Enum.EnumModeloImpresoraStar;
import solbevia.com.pslibimpresoras.Enum.EnumTipoImpresora;
import solbevia.com.pslibimpresoras.Enum.ModelCapability;
import solbevia.com.pslibimpresoras.Modelo.DatosRegresados;
import solbevia.com.pslibimpresoras.Util.ECLine.PrinterProperty;
import solbevia.com.pslibimpresoras.Util.ECLine.PublicAction;
import solbevia.com.pslibimpresoras.Util.ImpresoraStar.CommandDataList;
import solbevia.com.pslibimpresoras.Util.ImpresoraStar.Communication;
import solbevia.com.pslibimpresoras.Util.ImpresoraStar.PrinterSetting;
import solbevia.com.pslibimpresoras.Util.Util;

public class Impresion {
    /**
     * Static, so one helper is shared by every instance; the ECLine branch of the constructor
     * replaces it with one built for the chosen model.
     */
    private static HPRTPrinterHelper HPRTPrinter = new HPRTPrinterHelper();

    private String MACBTImpresora = "";
    private Context context;
    private EnumMarcaImpresora marcaImpresora;
    private EnumTipoImpresora tipoImpresora;
    private EnumModeloImpresoraECLine modeloImpresoraECLine;
    private EnumModeloImpresoraStar modeloImpresoraStar;
    private PrinterSetting settings = null;
    private StarIoExt.Emulation emulation;
    private List<PortInfo>  mPortList;
    /**
     * Stays null unless a paired printer with exactly the given MAC is found; if it stays null,
     * Star setup stops with an exception.
     */
    private PortInfo port;
    /**
     * Empty until Star setup succeeds; every Star send passes this value together with
     * settings.getPortName().
     */
    private String portSettings = "";

    private PublicFunction PFun = null;
    private PublicAction PAct = null;


    /**
     * Clase que permitir la impresion de solo texto en la impresora que se le indique
     * @param context contexto de la actividad en la cual se esta ejecutando
     * @param marcaImpresora marca de la impresora
     * @param tipoImpresora tipo de conexion de la impresora
     * @param modeloImpresoraECLine modelo de la impresora HPRT
     * @param modeloImpresoraStar modelo de la impresora STAR
     * @param MACBTImpresora MAC de la impresora a usar
     */
    public Impresion(
            Context context,
            EnumMarcaImpresora marcaImpresora,
            EnumTipoImpresora tipoImpresora,
            EnumModeloImpresoraECLine modeloImpresoraECLine,
            EnumModeloImpresoraStar modeloImpresoraStar,
            String MACBTImpresora
    ) {
        this.context = context;
        this.marcaImpresora = marcaImpresora;
        this.tipoImpresora = tipoImpresora;
        this.modeloImpresoraECLine = modeloImpresoraECLine;
        this.modeloImpresoraStar = modeloImpresoraStar;
        this.MACBTImpresora = MACBTImpresora;
        // Settings are built before the brand switch so the Star branch can write to them and
        // later sends can read the port name back.
        settings = new PrinterSetting( context );

        // Any failure here is only logged, so an instance whose port did not open is still
        // returned; the print methods then report errors through DatosRegresados, and endPrint
        // skips the ECLine after-print action because PAct stays null.
        try{
            switch (marcaImpresora){
                case IMPRESORA_ECLine:
                    if(modeloImpresoraECLine == null)
                        throw new Exception(context.getString(R.string.ingresar_impresora_ECLINE));

                    HPRTPrinter = new HPRTPrinterHelper (context, this.modeloImpresoraECLine.getModelo() );

                    // The port string is "Bluetooth," followed by the MAC; any non-zero return
                    // counts as failure and skips the rest of the ECLine setup, leaving PFun and
                    // PAct null.
                    if( HPRTPrinterHelper.PortOpen( "Bluetooth," + MACBTImpresora ) != 0 )
                        throw new Exception(context.getString(R.string.error_al_abrir_bluetooth));

                    // Properties are read once the port is open; if that read fails it only logs
                    // and returns early, leaving PrinterProperty values unchanged.
                    GetPrinterProperty();

                    PFun = new PublicFunction( context );
                    PAct = new PublicAction( context );

                    // Defaults are written only after PFun exists, since InitSetting reads and
                    // writes through it.
                    InitSetting();
                    PAct.BeforePrintAction();
                    break;
                case IMPRESORA_STAR:
                    try{
                        if(modeloImpresoraStar == null)
                            throw new Exception(context.getString(R.string.ingresar_impresora_Star));

                        Util util = new Util(context);

                        mPortList = util.obtenerImpresorasEmparejadas();

                        if (mPortList!= null) {
                            for(int u = 0; u<mPortList.size();u++){
                                PortInfo portInfo = mPortList.get(u);

                                // The match uses String.equals, so the MAC must have the same case
                                // and separators as the one the paired device reports.
                                if (portInfo.getMacAddress().equals(MACBTImpresora)) {
                                    port = portInfo;
                                    break;
                                }
                            }
                        }

                        if(port==null){
                            throw new StarIOPortException(context.getString(R.string.no_se_encontro_impresora));
                        }

                        // Both values are looked up by the model id and kept in fields, because
                        // createDataQR, AfterPrintStar and every Star send need them.
                        emulation = ModelCapability.getEmulation(modeloImpresoraStar.getIdModelo());
                        portSettings = ModelCapability.getPortSettings(modeloImpresoraStar.getIdModelo());

                        settings.write(
                                port.getModelName(),
                                port.getPortName(),
                                port.getMacAddress(),
                                portSettings,
                                emulation,
                                true
                        );

                    }catch (StarIOPortException e){
                        // The port list is reset to empty before the error is rethrown as a plain
                        // Exception, which the outer catch only logs.
                        mPortList = new ArrayList<PortInfo>();
                        throw new Exception(e.getMessage());
                    }
                    break;
            }
        }catch(Exception ex){
            Log.e(context.getString(R.string.app_name), "Impresion --> Constructor " + ex.getMessage(), ex);
        }
    }

    public DatosRegresados Imprimir(List<String> data){
        DatosRegresados datosRegresados = new DatosRegresados();
        // Starts as success and only the catch below flips it, so a brand or connection type with
        // no matching case prints nothing and still returns no error.
        datosRegresados.setError(false);

        try{
            switch (marcaImpresora) {
                case IMPRESORA_ECLine:
                    switch (tipoImpresora) {
                        case BLUETOOTH:
                            if (modeloImpresoraECLine == null)
                                throw new Exception(this.context.getString(R.string.seleccione_impresora_ECLINE));

                            for (String row : data) {
                                // Each row is sent separately in list order; a negative return
                                // from PrintText means it was not printed.
                                if (HPRTPrinterHelper.PrintText(row) < 0)
                                    throw new Exception(this.context.getString(R.string.no_se_encontro_impresora));
                            }
                            break;
                    }
                    break;
                case IMPRESORA_STAR:
                    switch (tipoImpresora) {
                        case BLUETOOTH:
                            if (modeloImpresoraStar == null)
                                throw new Exception(this.context.getString(R.string.seleccione_impresora_Star));

                            // All rows are gathered into one buffer and sent in a single call,
                            // whereas the ECLine branch sends each row on its own.
                            CommandDataList dataBytes = new CommandDataList();
                            for (String row : data) {
                                dataBytes.add(row);
                            }

                            Communication.Result result = Communication.sendCommands(
                                    dataBytes.getByteArray(),
                                    settings.getPortName(),
                                    portSettings,
                                    10000,
                                    context
                            );

                            // Any result other than Success becomes an exception whose message is
                            // the result's name, so the caller sees it inside DatosRegresados.
                            if (result != Communication.Result.Success) {
                                throw new Exception(result.toString());
                            }

                            break;
                    }
                break;

            }
        }catch(Exception ex){
            datosRegresados.setError(true);
            // The caught exception itself is stored so the caller can read its message; the log
            // line repeats it.
            datosRegresados.setDatosRegresados(ex);

            Log.e(context.getString(R.string.app_name), "Impresion --> Imprimir " + ex.getMessage(), ex);
        }

        return datosRegresados;
    }

    public DatosRegresados ImprimirQR(String datosQR){
        DatosRegresados datosRegresados = new DatosRegresados();
        datosRegresados.setError(false);

        try{
            switch (marcaImpresora) {
                case IMPRESORA_ECLine:
                    if (modeloImpresoraECLine == null)
                        throw new Exception(this.context.getString(R.string.seleccione_impresora_ECLINE));

                    // There is no tipoImpresora check here, unlike Imprimir; a negative return is
                    // reported with the same printer-not-found message used for text.
                    if (HPRTPrinterHelper.PrintQRCode(datosQR,7,48,1) < 0)
                        throw new Exception(this.context.getString(R.string.no_se_encontro_impresora));

                    break;
                case IMPRESORA_STAR:
                    // The command bytes are built with the emulation chosen in the constructor.
                    byte[] datosQRBytes = createDataQR(emulation, datosQR);

                    if (modeloImpresoraStar == null)
                        throw new Exception(this.context.getString(R.string.seleccione_impresora_Star));

                    Communication.Result result = Communication.sendCommands(
                            datosQRBytes,
                            settings.getPortName(),
                            portSettings,
                            10000,
                            context
                    );

                    if (result != Communication.Result.Success) {
                        throw new Exception(result.toString());
                    }
                    break;
            }
        }catch(Exception ex){
            datosRegresados.setError(true);
            datosRegresados.setDatosRegresados(ex);

            Log.e(context.getString(R.string.app_name), "Impresion --> ImprimirQR " + ex.getMessage(), ex);
        }

        return datosRegresados;
    }

    public void endPrint(){
        switch (marcaImpresora) {
            case IMPRESORA_ECLine:
                if (PAct != null)
                    PAct.AfterPrintAction();
                // The port is closed whether or not PAct was created.
                HPRTPrinterHelper.PortClose();
                break;
            case IMPRESORA_STAR:
                switch (tipoImpresora) {
                    case BLUETOOTH:
                        // Only the Bluetooth case sends the final cut; for other connection types
                        // this does nothing.
                        AfterPrintStar();
                        break;
                }
                break;
        }
    }

    private void AfterPrintStar(){

        // Sends a partial cut with feed as its own command; the result of sendCommands is
        // discarded.
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);

        Communication.sendCommands(
                builder.getCommands(),
                settings.getPortName(),
                portSettings,
                10000,
                context
        );
    }

    private void InitSetting()
    {
        String result = "";

        // Each of the five keys gets its default only when the stored value is empty, so values
        // already saved are kept across instances.
        result = PFun.ReadSharedPreferencesData("Codepage");
        if(result.equals(""))
        {
            PFun.WriteSharedPreferencesData("Codepage","0,PC437(USA:Standard Europe)");
        }

        result = PFun.ReadSharedPreferencesData("Cut");
        if(result.equals(""))
        {
            PFun.WriteSharedPreferencesData("Cut","0");
        }

        result = PFun.ReadSharedPreferencesData("Cashdrawer");
        if(result.equals(""))
        {
            PFun.WriteSharedPreferencesData("Cashdrawer","0");
        }

        result = PFun.ReadSharedPreferencesData("Buzzer");
        if(result.equals(""))
        {
            PFun.WriteSharedPreferencesData("Buzzer","0");
        }
        result = PFun.ReadSharedPreferencesData("Feeds");
        if(result.equals(""))
        {
            PFun.WriteSharedPreferencesData("Feeds","0");
        }
    }

    private void GetPrinterProperty()
    {
        try {
            int iRtn;
            int[] propType = new int[1];
            byte[] Value = new byte[500];
            int[] DataLen = new int[1];

            // The same propType, Value and DataLen arrays are reused for every query; each read
            // takes only the first byte of Value, except the page mode area.
            iRtn = HPRTPrinterHelper.CapturePrinterFunction(0x99, propType, Value, DataLen);
            // Any non-zero return stops the remaining queries, so fields set earlier keep their
            // new values and later ones keep their old ones.
            if (iRtn != 0)
                return;
            PrinterProperty.StatusMode = Value[0];
            // Only one of the two spacing values is read, chosen by the current
            // PrinterProperty.Cut flag.
            if (PrinterProperty.Cut) {
                iRtn = HPRTPrinterHelper.CapturePrinterFunction(0x94, propType, Value, DataLen);
                if (iRtn != 0)
                    return;
                PrinterProperty.CutSpacing = Value[0];
            } else {
                iRtn = HPRTPrinterHelper.CapturePrinterFunction(0x95, propType, Value, DataLen);
                if (iRtn != 0)
                    return;
                PrinterProperty.TearSpacing = Value[0];
            }
            if (PrinterProperty.Pagemode) {
                iRtn = HPRTPrinterHelper.CapturePrinterFunction(0x82, propType, Value, DataLen);
                if (iRtn != 0)
                    return;
                // The whole 500-byte buffer becomes a String, and trim drops leading and trailing
                // characters up to space, zero bytes included.
                PrinterProperty.PagemodeArea = new String(Value).trim();
            }

            // A fresh buffer is used for the width. The 0xff masks on the next line stop bytes
            // above 0x7F from turning negative: bytes 0x80 and 0x01 give 128 | 256 = 384, while an
            // unmasked 0x80 would sign-extend to -128.
            byte[] Value1 = new byte[500];

            iRtn = HPRTPrinterHelper.CapturePrinterFunction(0x24, propType, Value1, DataLen);
            if (iRtn != 0)
                return;

            // Ancho imprimible en little-endian: byte bajo en Value1[0], byte alto en Value1[1]
            PrinterProperty.PrintableWidth  = (Value1[0] & 0xff) | (Value1[1] & 0xff) << 8;

        }catch (Exception e) {
            // Errors are only logged, so callers of GetPrinterProperty get no signal.
            Log.e(context.getString(R.string.app_name), "Impresion --> GetPrinterProperty " + e.getMessage(), e);
        }
    }

    /**
     * Public, and depends on the instance only through the emulation argument; ImprimirQR passes
     * the one set in the constructor.
     */
    public byte[] createDataQR(StarIoExt.Emulation emulation, String datosQR)
    {
        // getBytes with no argument uses the platform default charset, which on Android is UTF-8.
        byte[] data = datosQR.getBytes();

        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.beginDocument();

        // Model 2 QR code with error correction level L and cell size 8, centered on the line.
        builder.appendQrCodeWithAlignment(data, ICommandBuilder.QrCodeModel.No2, ICommandBuilder.QrCodeLevel.L, 8, ICommandBuilder.AlignmentPosition.Center);

        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        // Document order is the QR code, then a partial cut with feed, then a feed of 32 units
        // appended after the cut.
        builder.appendUnitFeed(32);

        builder.endDocument();

        return builder.getCommands();
    }
}
