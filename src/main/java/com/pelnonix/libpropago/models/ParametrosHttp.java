package com.pelnonix.libpropago.models;

/**
 * Modelo de un parametro (nombre=valor) enviado en la llamada POST a los servicios ashx
 */
public class ParametrosHttp {

    private String nombre;

    private String valor;

    /**
     * Stores both values as given; neither is checked for null or empty text.
     */
    public ParametrosHttp(String nombre, String valor) {
        this.nombre = nombre;
        this.valor = valor;
    }

    public String getNombre() {
        return nombre;
    }

    public String getValor() {
        return valor;
    }
}
