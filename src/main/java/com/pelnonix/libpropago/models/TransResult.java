/*
 * Carries the outcome of one service call: a success flag, result and error messages, a log of
 * text lines, the raw message bytes, and the parsed respuesta_iso and respuesta_ticket objects.
 * Each field is set on its own through its setter, so any of them can stay null except the log,
 * which starts as an empty list.
 */
package com.pelnonix.libpropago.models;

import java.util.ArrayList;

/**
 * Modelo con los resultados de una respuesta al servicio
 */
public class TransResult {
    private String sMsjResult;
    private String sMsjError;
    private Boolean bResult;
    /**
     * getLog hands out this same list, so callers that add lines change the result directly;
     * setLog can replace it, even with null.
     */
    private ArrayList<String> aLog = new ArrayList<>();
    private respuesta_iso oRespuesta_iso;
    private respuesta_ticket oRespuesta_ticket;
    private byte[] sMsj;

    public String getMsjResult() {
        return sMsjResult;
    }

    public String getMsjError() {
        return sMsjError;
    }

    public Boolean getResult() {
        return bResult;
    }

    public ArrayList<String> getLog() {
        return aLog;
    }

    public respuesta_iso getoRespuesta_iso() {
        return oRespuesta_iso;
    }

    public respuesta_ticket getoRespuesta_ticket() {
        return oRespuesta_ticket;
    }

    public void setoRespuesta_ticket(respuesta_ticket oRespuesta_ticket) {
        this.oRespuesta_ticket = oRespuesta_ticket;
    }

    public byte[] getsMsj() {
        return sMsj;
    }

    public void setMsjResult(String sMsjResult) {
        this.sMsjResult = sMsjResult;
    }

    public void setMsjError(String sMsjError) {
        this.sMsjError = sMsjError;
    }

    public void setbResult(Boolean bResult) {
        this.bResult = bResult;
    }

    public void setLog(ArrayList<String> aLog) {
        this.aLog = aLog;
    }

    public void setoRespuesta_iso(respuesta_iso oRespuesta_iso) {
        this.oRespuesta_iso = oRespuesta_iso;
    }

    public void setsMsj(byte[] sMsj) {
        this.sMsj = sMsj;
    }
}
