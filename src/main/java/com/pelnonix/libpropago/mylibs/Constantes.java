/*
 * Groups fixed settings as package-private static constants, readable only from classes in mylibs:
 * production and development base URLs, a local host name and port, a configuration file name, the
 * operating mode and a timeout. The ws values are service file names, and modo is fixed at
 * MODO_DESARROLLO here.
 */
package com.pelnonix.libpropago.mylibs;

import com.pelnonix.libpropago.enums.Modo;

/**
 * Constantes para la operación de la librería estatica
 */
class Constantes {
    static final String strUrlProduccion = "https://produccion.example/v1/";

    static final String strUrlDesarrollo = "https://desarrollo.example/android_desarrollo/";

    static final String strArchivoConfiguracion = "pairing_addr.txt";

    static final String strDireccionLocal = "localhost";

    static final Integer intPuerto = 1087;

    static final Modo modo = Modo.MODO_DESARROLLO;

    static final Integer intTimeOut = 30000;

    // Nombres de los servicios web
    static final String wsInicializarLlaves = "inicializar_llaves.ashx";
    static final String wsFinalizarLlaves = "finalizar_llaves.ashx";
    static final String wsNuevaVenta = "nueva_venta.ashx";
    static final String wsProcesarTransaccion = "procesar_transaccion.ashx";
    static final String wsRecuperarDatos = "recuperar_datos.ashx";
    static final String wsTicket = "ticket.ashx";
    static final String wsPruebaComunicacion = "prueba_comunicacion.ashx";
}
