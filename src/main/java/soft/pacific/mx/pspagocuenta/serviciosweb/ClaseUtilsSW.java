/*
 * Holds a parameter as either a number or a string, chosen from its text.
 */
package soft.pacific.mx.pspagocuenta.serviciosweb;

public class ClaseUtilsSW {

    private String Strparam= null ;
    private long NumParam= 0L;

    public String getStrparam() {
        return Strparam;
    }

    public void setStrparam(String strparam) {
        Strparam = strparam;
    }

    public long getNumParam() {
        return NumParam;
    }

    public void setNumParam(long numParam) {
        NumParam = numParam;
    }

    /**
     * Digit-only text like "42" sets NumParam to 42 and leaves Strparam null; other text,
     * including "" or "-5", goes to Strparam. Too many digits make parseLong throw.
     */
    public   static  ClaseUtilsSW GetType(String strparam ){
        ClaseUtilsSW utils = new ClaseUtilsSW();
        if (strparam.matches("\\d+")) {
            long item = Long.parseLong(strparam);
            utils.setNumParam(item);
        }else {
            utils.setStrparam(strparam);
        }
       return utils;
    }

}
