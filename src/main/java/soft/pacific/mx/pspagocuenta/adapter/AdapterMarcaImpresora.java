/*
 * Renders printer-brand enum values as rows of row_item_impresora_pinpad, for use as a spinner's
 * data source. Position 0 is drawn as a hint: no icon, the hint text style and zero padding. Every
 * other position shows the print glyph in the bundled icon font next to the brand's key. The MAC
 * label is hidden on every row.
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

import solbevia.com.pslibimpresoras.Enum.EnumMarcaImpresora;

import soft.pacific.mx.pspagocuenta.R;

public class AdapterMarcaImpresora extends BaseAdapter {

    /**
     * Can be swapped through setListImpresora; getCount and getItem read it through the getter,
     * and getView reads the field, so all three see the new list.
     */
    private List<EnumMarcaImpresora> listMarcaImpresora;
    private Context context;

    public AdapterMarcaImpresora(List<EnumMarcaImpresora> listMarcaImpresora, Context context) {
        this.listMarcaImpresora = listMarcaImpresora;
        this.context = context;
    }

    public List<EnumMarcaImpresora> getListImpresora() {
        return listMarcaImpresora;
    }

    /**
     * Replacing the list does not redraw anything by itself; the widget only sees the new list
     * when it next asks for counts and views.
     */
    public void setListImpresora(List<EnumMarcaImpresora> listMarcaImpresora) {
        this.listMarcaImpresora = listMarcaImpresora;
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list gives zero rows and no hint row.
        return getListImpresora().size();
    }

    @Override
    public EnumMarcaImpresora getItem(int position) {
        return getListImpresora().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vista = LayoutInflater.from(context).inflate(R.layout.row_item_impresora_pinpad, parent, false);

        TextView spinnerLblNombreDispositivo = vista.findViewById(R.id.spinnerLblNombreDispositivo);
        TextView spinnerLblMacDispositivo = vista.findViewById(R.id.spinnerLblMacDispositivo);
        TextView lblIconImpresora = vista.findViewById(R.id.lblIconImpresoraPinpad);
        LinearLayout lyRowItem = vista.findViewById(R.id.lyItemImpresoraPinpad);

        // For the list [first, A, B], row 0 shows first's key in hint style without an icon, and
        // rows 1 and 2 show the icon and the keys of A and B.
        if (position == 0) {
            lblIconImpresora.setVisibility(View.GONE);
            spinnerLblNombreDispositivo.setTextAppearance(context, R.style.hintItemStyleSpinner);
            spinnerLblNombreDispositivo.setText(listMarcaImpresora.get(position).getClave());
            spinnerLblMacDispositivo.setVisibility(View.GONE);
            lyRowItem.setPadding(0, 0, 0, 0);
        } else {

            // The else branch does not restore icon visibility, text style or padding. That is
            // correct only because each call inflates a new view, never a reused one.
            lblIconImpresora.setTypeface(getFontIcon());
            lblIconImpresora.setText(R.string.icon_print);
            spinnerLblNombreDispositivo.setText(listMarcaImpresora.get(position).getClave());
            spinnerLblMacDispositivo.setVisibility(View.GONE);

        }

        return vista;

    }

    /**
     * Loads a new Typeface from assets on each call, once per non-hint row drawn.
     */
    public Typeface getFontIcon() {
        Typeface materialFont = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
        return materialFont;
    }
}
