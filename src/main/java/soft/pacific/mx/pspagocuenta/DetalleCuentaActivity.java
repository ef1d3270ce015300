/*
 * Shows the articles and total of one account at a table. onCreate reads a serialized Cuenta and
 * Mesa from the launching intent, titles the toolbar with them and sets up the back arrow.
 * onPostResume then builds the article list and writes the total, so both are rebuilt each time
 * the activity returns to the foreground.
 */
package soft.pacific.mx.pspagocuenta;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import soft.pacific.mx.pspagocuenta.Model.Cuenta;
import soft.pacific.mx.pspagocuenta.Model.Mesa;
import soft.pacific.mx.pspagocuenta.adapter.AdapterArticuloCuenta;

public class DetalleCuentaActivity extends AppCompatActivity{

    private TextView textViewTotalCuenta;
    private Toolbar toolbar;
    private RecyclerView recyclerViewArticuloCuenta;
    private Cuenta cuenta;
    private Mesa mesa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_cuenta);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerViewArticuloCuenta = (RecyclerView) findViewById(R.id.recyclerViewArticuloCuenta);
        textViewTotalCuenta = (TextView) findViewById(R.id.textViewTotalCuenta);

        // Both extras must be supplied by the caller under these keys. A missing one comes back
        // null and the title line below then throws.
        cuenta = (Cuenta)getIntent().getSerializableExtra("cuenta");
        mesa = (Mesa)getIntent().getSerializableExtra("mesa");

        toolbar.setTitle(mesa.getDescripcion() + " - " + cuenta.getCuentaTexto().toUpperCase());

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            findViewById(R.id.shadow_view).setVisibility(View.GONE);
        }
        configureToolbar();
    }

    /**
     * Funcion para configurar la barra de herramientas
     */
    private void configureToolbar(){
        // The toolbar has to be installed as the support action bar first, otherwise
        // getSupportActionBar returns null on the next line.
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionbar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Funcion que controla los eventos de los botones de la barra de herramientas
     * @param item Item que fue presionado
     * @return Siempre true; si fue el boton de la casita cierra la actividad
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Creates a new layout manager and adapter on every resume, so the list always reflects
        // the current article list of the account.
        InitializeAdapter();
        InitializeData();
    }

    private void InitializeAdapter(){
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerViewArticuloCuenta.setLayoutManager(llm);
        // Tells the RecyclerView that adapter content changes do not alter its own size, which
        // lets it skip a full layout pass.
        recyclerViewArticuloCuenta.setHasFixedSize(true);

        AdapterArticuloCuenta adapter = new AdapterArticuloCuenta(cuenta.getListasArticulo());
        recyclerViewArticuloCuenta.setAdapter(adapter);
    }

    private void InitializeData(){
        textViewTotalCuenta.setText(cuenta.getTotal());
    }

}
