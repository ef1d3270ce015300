/*
 * Binds a list of Cuenta objects to item_cuenta_mesa rows in a RecyclerView. Each row shows the
 * account label and its two-decimal total, or a paid marker in place of the price area when the
 * account is paid. Every view holder forwards taps on its checkbox and on its show/hide icon to
 * the ClickListener given to the adapter, passing the row's current adapter position. The adapter
 * does not change the list itself; the listener is expected to act on the position.
 */
package soft.pacific.mx.pspagocuenta.adapter;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import soft.pacific.mx.pspagocuenta.Model.Cuenta;
import soft.pacific.mx.pspagocuenta.R;

public class AdapterCuenta extends RecyclerView.Adapter<AdapterCuenta.CuentaViewHolder> {

    private List<Cuenta> list;
    /**
     * The adapter holds this strong reference, which keeps the listener alive while the adapter
     * lives, even though each holder keeps only a weak one.
     */
    private final ClickListener listener;

    public AdapterCuenta(List<Cuenta> l, ClickListener listener) {
        this.list = l;
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    //** Crear nuevo objeto cuando se necesite uno
    @NonNull
    @Override
    public CuentaViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        //Inflar la vista del layout item_cuenta_mesa
        View v = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.item_cuenta_mesa, viewGroup, false);

        //Crear un objeto View Holder
        CuentaViewHolder cvh = new CuentaViewHolder(v, listener);

        return cvh;
    }

    //** Reusar el objeto ( Cargar el arreglo l = {1,2,3,4,...,n}  ) con datos.
    @Override
    public void onBindViewHolder(@NonNull CuentaViewHolder cuentaViewHolder, int position) {

        // getCuentaTexto and getTotal are recomputed at bind time; getTotal also rewrites the
        // stored total as its two-decimal text, for example "8" becomes "8.00".
        String texto = list.get(position).getCuentaTexto();

        cuentaViewHolder.rowTextViewCuenta.setText(texto);

        String totalCuenta = list.get(position).getTotal();

        cuentaViewHolder.rowTextViewTotalCuenta.setText(totalCuenta);

        // Both branches set both views, because recycled holders keep the visibility left by their
        // last item. A holder that last showed a paid row would otherwise keep its price area
        // hidden.
        if (list.get(position).isPagada()) {
            cuentaViewHolder.textViewPagado.setVisibility(View.VISIBLE);
            cuentaViewHolder.contentPrecio.setVisibility(View.GONE);
        } else {

            cuentaViewHolder.textViewPagado.setVisibility(View.GONE);
            cuentaViewHolder.contentPrecio.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemCount() {


        return list.size();
    }

    //** Crear estructura
    public class CuentaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView rowTextViewCuenta;
        private TextView rowTextViewTotalCuenta;
        private CheckBox rowCheckBox;
        private ImageView imageViewIconMostrarOcultar;
        private ConstraintLayout contentPrecio;
        /**
         * Weak so that the holder alone does not keep the listener reachable; the adapter field
         * supplies the strong reference.
         */
        private WeakReference<ClickListener> listenerRef;
        private TextView textViewPagado;

        RecyclerView recyclerViewConsumoCuenta;

        CuentaViewHolder(View view, ClickListener listener) {
            super(view);
            listenerRef = new WeakReference<>(listener);
            imageViewIconMostrarOcultar = itemView.findViewById(R.id.imageViewIconMostrarOcultar);
            // The account label goes into the view with id rowTextViewArticulo and the total into
            // rowTextViewPrecio, both in item_cuenta_mesa.
            rowTextViewCuenta = itemView.findViewById(R.id.rowTextViewArticulo);
            rowTextViewTotalCuenta = itemView.findViewById(R.id.rowTextViewPrecio);
            rowCheckBox = itemView.findViewById(R.id.rowCheckBox);
            contentPrecio = itemView.findViewById(R.id.contentPrecio);
            textViewPagado = itemView.findViewById(R.id.textViewPagado);
            // Only the checkbox and the show/hide icon get this holder as their click listener, so
            // onClick sees just these two ids.
            rowCheckBox.setOnClickListener(this);
            imageViewIconMostrarOcultar.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rowCheckBox:
                    // getAdapterPosition gives the item's current index; after a pending removal
                    // it can be RecyclerView.NO_POSITION (-1), and that value is passed on
                    // unchanged.
                    listenerRef.get().onCheckClicked(getAdapterPosition());
                    break;
                case R.id.imageViewIconMostrarOcultar:
                    listenerRef.get().onShowHideClicked(getAdapterPosition());
                    break;
            }
        }
    }

    /**
     * Callbacks receive the adapter position of the row whose checkbox or show/hide icon was
     * tapped.
     */
    public interface ClickListener {
        void onCheckClicked(int position);

        void onShowHideClicked(int position);
    }

    public void showInfoCuenta() {

    }
}
