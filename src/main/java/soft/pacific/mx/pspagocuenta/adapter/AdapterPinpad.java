/*
 * Shows a list of Pinpad objects in a spinner, in the same row layout as the printer adapter.
 * getView always inflates a new row. Position 0 becomes a styled hint taken from its nombre; the
 * other rows show the name, the Bluetooth address and a pinpad icon drawn with a font loaded from
 * assets. The list is read by reference, and position serves as the item id.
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

import soft.pacific.mx.pspagocuenta.Model.Pinpad;
import soft.pacific.mx.pspagocuenta.R;

/**
 * Paired pinpads for a spinner, each row with its name and Bluetooth address; the item at position
 * 0 is shown as a hint instead of a choice.
 */
public class AdapterPinpad extends BaseAdapter {

    private List<Pinpad> listPinpad;
    private Context context;

    public AdapterPinpad(List<Pinpad> listPinpad, Context context) {
        this.listPinpad = listPinpad;
        this.context = context;
    }

    public List<Pinpad> getListPinpad() {
        return listPinpad;
    }

    @Override
    public int getCount() {
        // The list must be non-null and should hold the hint entry at index 0, since getView
        // treats position 0 that way.
        return getListPinpad().size();
    }

    @Override
    public Pinpad getItem(int position) {
        return getListPinpad().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is never reused. That costs an inflation per row but keeps the hint styling
        // from leaking into device rows.
        View vista = LayoutInflater.from(context).inflate(R.layout.row_item_impresora_pinpad, parent, false);

        TextView spinnerLblNombreDispositivo = vista.findViewById(R.id.spinnerLblNombreDispositivo);
        TextView spinnerLblMacDispositivo = vista.findViewById(R.id.spinnerLblMacDispositivo);
        TextView lblIconPinpad = vista.findViewById(R.id.lblIconImpresoraPinpad);
        LinearLayout lyRowItem = vista.findViewById(R.id.lyItemImpresoraPinpad);

        // The first entry is the hint, drawn with no icon, no address and no padding.
        if (position == 0) {
            // For the hint, the text comes from nombre, unlike the printer adapter, which uses the
            // port name.
            lblIconPinpad.setVisibility(View.GONE);
            spinnerLblNombreDispositivo.setTextAppearance(context, R.style.hintItemStyleSpinner);
            spinnerLblNombreDispositivo.setText(listPinpad.get(position).getNombre());
            spinnerLblMacDispositivo.setVisibility(View.GONE);
            lyRowItem.setPadding(0, 0, 0, 0);
        } else {

            // Each device row triggers getFontIcon, so the font asset is read once per row drawn.
            lblIconPinpad.setTypeface(getFontIcon());
            lblIconPinpad.setText(R.string.icon_pinpad);
            spinnerLblNombreDispositivo.setText(listPinpad.get(position).getNombre());
            spinnerLblMacDispositivo.setText(listPinpad.get(position).getMacAddress());

        }

        return vista;

    }

    /**
     * Returns a new Typeface each call, created from the same asset path as the printer adapter.
     */
    public Typeface getFontIcon() {
        Typeface materialFont = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
        return materialFont;
    }
}
