package soft.pacific.mx.pspagocuenta.Model;

import java.io.Serializable;

/**
 * The logged-in user, passed to the next screen as an intent extra.
 */
public class Usuario implements Serializable {
    private String usuario;
    private String codigo;
    /**
     * admin is false until setAdmin(true) is called; usuario and codigo have setters only.
     */
    private boolean admin;

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
