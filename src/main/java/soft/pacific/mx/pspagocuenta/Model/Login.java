package soft.pacific.mx.pspagocuenta.Model;

/**
 * Reply of the Login service, read with Gson. idRespuesta 0 means the credentials were accepted;
 * any other value comes with the server's text in mensaje.
 */
public class Login {
    /**
     * Gson leaves a missing idRespuesta at 0, so a reply without that field reads as accepted.
     */
    private int idRespuesta;
    private String mensaje;
    private UsuarioLogin usuario;

    public int getIdRespuesta() {
        return idRespuesta;
    }

    public String getMensaje() {
        return mensaje;
    }

    public UsuarioLogin getUsuario() {
        return usuario;
    }

    /**
     * The user as the service sends it; tipo "0" and "1" are administrators.
     */
    public static class UsuarioLogin {
        private String nombre;
        /**
         * tipo is text, so admin checks must compare it with the strings "0" and "1".
         */
        private String tipo;

        public String getNombre() {
            return nombre;
        }

        public String getTipo() {
            return tipo;
        }
    }
}
