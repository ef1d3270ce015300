/*
 * Shows a list of Impresora objects in a spinner. getView inflates a fresh row on every call,
 * ignoring convertView. For position 0 it fills a styled hint; for the others it fills the port
 * name, the MAC and an icon drawn with a font loaded from assets. getCount and getItem read the
 * caller's list directly, so later changes to that list are reflected, and the item id is simply
 * the position.
 */
package soft.pacific.mx.pspagocuenta.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import soft.pacific.mx.pspagocuenta.Model.Impresora;
import soft.pacific.mx.pspagocuenta.R;

/**
 * Paired printers for a spinner, each row with its name and MAC address; the item at position 0 is
 * shown as a hint instead of a choice.
 */
public class AdapterImpresora extends BaseAdapter {

    private List<Impresora> listImpresora;
    private Context context;

    public AdapterImpresora(List<Impresora> listImpresora, Context context) {
        this.listImpresora = listImpresora;
        this.context = context;
    }

    public List<Impresora> getListImpresora() {
        return listImpresora;
    }

    @Override
    public int getCount() {
        // A null list throws here; an empty list would make position 0, the hint, unavailable, so
        // callers must put the hint entry first.
        return getListImpresora().size();
    }

    @Override
    public Impresora getItem(int position) {
        return getListImpresora().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Because the id is the position, ids shift whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflating with attachToRoot false leaves attaching the row to the spinner. Because each
        // row is new, the GONE and zero-padding changes made for the hint cannot carry over to
        // device rows.
        View vista = LayoutInflater.from(context).inflate(R.layout.row_item_impresora_pinpad, parent, false);

        TextView spinnerLblNombreDispositivo = vista.findViewById(R.id.spinnerLblNombreDispositivo);
        TextView spinnerLblMacDispositivo = vista.findViewById(R.id.spinnerLblMacDispositivo);
        TextView lblIconImpresora = vista.findViewById(R.id.lblIconImpresoraPinpad);
        LinearLayout lyRowItem = vista.findViewById(R.id.lyItemImpresoraPinpad);

        // The first entry is the hint: its text sits in the port name, with no icon, no MAC and
        // no padding.
        if (position == 0) {
            lblIconImpresora.setVisibility(View.GONE);
            spinnerLblNombreDispositivo.setTextAppearance(context, R.style.hintItemStyleSpinner);
            spinnerLblNombreDispositivo.setText(listImpresora.get(position).getPortName());
            spinnerLblMacDispositivo.setVisibility(View.GONE);
            lyRowItem.setPadding(0, 0, 0, 0);
        } else {

            // getFontIcon reads the font asset again for every non-hint row drawn.
            lblIconImpresora.setTypeface(getFontIcon());
            lblIconImpresora.setText(R.string.icon_print);
            spinnerLblNombreDispositivo.setText(listImpresora.get(position).getPortName());
            spinnerLblMacDispositivo.setText(listImpresora.get(position).getMacAddress());

        }

        return vista;

    }

    /**
     * Builds a new Typeface from the asset on each call; nothing is cached.
     */
    public Typeface getFontIcon() {
        Typeface materialFont = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
        return materialFont;
    }
}
