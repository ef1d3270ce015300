/*
 * Feeds a list of Area objects to a list widget, one row_item row per entry. The code goes in the
 * title, the area text in the description, and the icon_Area glyph in the icon label. Each getView
 * call inflates a new row and loads the font again; convertView is not reused. Item ids are simply
 * positions.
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

import soft.pacific.mx.pspagocuenta.Model.Area;
import soft.pacific.mx.pspagocuenta.R;

public class AdapterArea extends BaseAdapter {
    /**
     * Kept by reference; the list must be non-null, because getCount and getView read it directly.
     */
    List<Area> lstAreas;
    Context context;

    //CONSTRUCTOR
    public AdapterArea(List<Area> lstAreas, Context context) {
        this.lstAreas = lstAreas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lstAreas.size();
    }

    @Override
    public Object getItem(int position) {
        return lstAreas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes whenever entries before it are
        // added or removed.
        return position;
    }

    public Typeface getFontIcon(){
        // Creates a new Typeface from the bundled font asset on each call, so one font load
        // happens per row drawn.
        Typeface materialFont =  Typeface.createFromAsset(context.getAssets(),"fonts/fontawesome-webfont.ttf");
        return materialFont;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vista = LayoutInflater.from(context).inflate(R.layout.row_item, parent, false);

        TextView titulo = vista.findViewById(R.id.txtTitulo);
        TextView detalle = vista.findViewById(R.id.txtDescripcion);
        TextView imagenitem = vista.findViewById(R.id.imgitem);
        LinearLayout layout = vista.findViewById(R.id.lyrowitem);

        // The position comes from the widget and must be within the list; get throws
        // IndexOutOfBoundsException otherwise.
        titulo.setText(lstAreas.get(position).getCodigo());
        detalle.setText(lstAreas.get(position).getArea());
        // The glyph only shows correctly when this font is applied before the text is set from the
        // string resource.
        imagenitem.setTypeface(getFontIcon());
        imagenitem.setText(context.getString(R.string.icon_Area));

        return vista;
    }
}
