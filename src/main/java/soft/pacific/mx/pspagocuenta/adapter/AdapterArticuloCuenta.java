package soft.pacific.mx.pspagocuenta.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import soft.pacific.mx.pspagocuenta.Model.Articulo;
import soft.pacific.mx.pspagocuenta.R;

/**
 * Shows the items of one account as quantity, name and price rows.
 */
public class AdapterArticuloCuenta extends RecyclerView.Adapter<AdapterArticuloCuenta.ArticuloCuentaViewHolder> {
    List<Articulo> list;

    public AdapterArticuloCuenta(List<Articulo> list) {
        this.list = list;
    }

    //** Crear nuevo objeto cuando se necesite uno
    @NonNull
    @Override
    public ArticuloCuentaViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        //Inflar la vista del layout item_articulos_cuenta
        View v = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.item_articulos_cuenta, viewGroup, false);

        //Crear un objeto View Holder
        ArticuloCuentaViewHolder avh = new ArticuloCuentaViewHolder(v);

        return avh;
    }

    //** Reusar el objeto cargándolo con datos.
    @Override
    public void onBindViewHolder(@NonNull ArticuloCuentaViewHolder articuloCuentaViewHolder, int i) {
        // getCantidad and getPrecio reformat the item values while binding; getPrecio also
        // overwrites the stored price.
        articuloCuentaViewHolder.rowTextViewCantidad.setText(list.get(i).getCantidad());
        articuloCuentaViewHolder.rowTextViewArticulo.setText(list.get(i).getArticulo());
        articuloCuentaViewHolder.rowTextViewPrecio.setText(list.get(i).getPrecio());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    //** Crear estructura
    public class ArticuloCuentaViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(view), so itemView is already set when these lookups
         * happen.
         */
        private TextView rowTextViewCantidad = itemView.findViewById(R.id.rowTextViewCantidad);
        private TextView rowTextViewArticulo = itemView.findViewById(R.id.rowTextViewArticulo);
        private TextView rowTextViewPrecio = itemView.findViewById(R.id.rowTextViewPrecio);

        ArticuloCuentaViewHolder(View view) {
            super(view);

        }

    }
}
