package soft.pacific.mx.pspagocuenta;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * Starts the app on Robolectric, its host here: the POS and gateway stand-ins, the PCL service with its pinpad
 * stand-in and a paired pinpad, the settings row pointing at them, then the launcher LoginActivity,
 * whose screen it prints. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Entorno.iniciarPasarela();
        Entorno.guardarConfiguracion(Entorno.iniciarPos(), "", 0, 0);
        Entorno.emparejar(Entorno.MAC_PINPAD, "PINPAD SIMULADO");
        Entorno.iniciarPclService();
        // setupActivity takes the screen through create, start and resume, so what is printed is
        // the screen a user sees first.
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        System.out.println("== " + activity.getTitle());
        imprimir(activity.getWindow().getDecorView());
        Entorno.detener();
    }

    /**
     * Walks the view tree depth first. A hidden view is skipped along with all its children.
     */
    private void imprimir(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        // This matches every TextView subclass, so buttons and edit fields print their text and
        // hint too.
        if (view instanceof TextView)
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
                    + " " + ((TextView) view).getHint());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                imprimir(((ViewGroup) view).getChildAt(i));
    }
}
