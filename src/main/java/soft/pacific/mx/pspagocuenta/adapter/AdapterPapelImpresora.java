/*
 * Renders paper types as rows of row_item_impresora_pinpad, for use as a spinner's data source.
 * Unlike the brand and model adapters, it has no hint row: every position, including 0, shows the
 * print glyph in the bundled icon font next to the paper's description, with the MAC label hidden.
 * Each getView call inflates a new row.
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

import solbevia.com.pslibimpresoras.Enum.EnumPapelImpresora;

import soft.pacific.mx.pspagocuenta.R;

public class AdapterPapelImpresora extends BaseAdapter {

    /**
     * Can be swapped through setListImpresora; getCount and getItem read it through the getter,
     * and getView reads the field directly.
     */
    private List<EnumPapelImpresora> listPapelImpresora;
    private Context context;

    public AdapterPapelImpresora(List<EnumPapelImpresora> listPapelImpresora, Context context) {
        this.listPapelImpresora = listPapelImpresora;
        this.context = context;
    }

    public List<EnumPapelImpresora> getListImpresora() {
        return listPapelImpresora;
    }

    public void setListImpresora(List<EnumPapelImpresora> listPapelImpresora) {
        this.listPapelImpresora = listPapelImpresora;
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list gives zero rows.
        return getListImpresora().size();
    }

    @Override
    public EnumPapelImpresora getItem(int position) {
        return getListImpresora().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vista = LayoutInflater.from(context).inflate(R.layout.row_item_impresora_pinpad, parent, false);

        TextView spinnerLblNombreDispositivo = vista.findViewById(R.id.spinnerLblNombreDispositivo);
        TextView spinnerLblMacDispositivo = vista.findViewById(R.id.spinnerLblMacDispositivo);
        TextView lblIconImpresora = vista.findViewById(R.id.lblIconImpresoraPinpad);
        LinearLayout layout = vista.findViewById(R.id.lyItemImpresoraPinpad);

        // The font must be applied before the glyph text is set for the print icon to display as
        // an icon.
        lblIconImpresora.setTypeface(getFontIcon());
        lblIconImpresora.setText(R.string.icon_print);
        // Position 0 is treated like any other row here, so the first paper type is selectable
        // rather than shown as a hint.
        spinnerLblNombreDispositivo.setText(listPapelImpresora.get(position).getDescripcion());
        spinnerLblMacDispositivo.setVisibility(View.GONE);


        return vista;

    }

    public Typeface getFontIcon() {
        // Loads a new Typeface from assets on each call, once per row drawn.
        Typeface materialFont = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
        return materialFont;
    }
}
