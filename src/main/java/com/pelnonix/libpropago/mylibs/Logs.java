/*
 * Writes one info-level line tagged "LOCAL: " with the function, the TipoLog name and the value.
 */
package com.pelnonix.libpropago.mylibs;

import android.util.Log;

import com.pelnonix.libpropago.enums.TipoLog;

class Logs
{
    public static void InsertarLog(TipoLog enmTipoLog, String strFuncion, String strValor)
    {
        String strTextoLog = "Fn: " + strFuncion + " | Tipo: " + enmTipoLog.name() + " | Valor: " +  strValor;
        Log.i("LOCAL: ", strTextoLog);
    }
}
