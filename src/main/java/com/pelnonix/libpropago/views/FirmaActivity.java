/*
 * Screen for sending a payment voucher: it reads a folio, terminal and signing mode from the
 * launching intent, optionally shows a drawing area, and collects an email. The flag works
 * inversely: the drawing area and the Limpiar button appear only when firma_electronica is false.
 * Aceptar reads the email, captures the drawn signature as Base64 PNG in that mode, and sends
 * everything through WebServiceManagement on a background thread. The activity finishes only when
 * the response status is true, and back presses and outside touches do nothing.
 */
package com.pelnonix.libpropago.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelnonix.libpropago.R;
import com.pelnonix.libpropago.models.respuesta_ticket;
import com.pelnonix.libpropago.models.solicitud_ticket;
import com.pelnonix.libpropago.mylibs.WebServiceManagement;

import java.io.ByteArrayOutputStream;

public class FirmaActivity extends AppCompatActivity {


    LinearLayout lay_Canvas;
    Button btn_limpiar_canvas;
    Button btn_aceptar_canvas;
    EditText edtTxt_correo_electonico;
    /**
     * These request fields are read on the background thread when llamarAShx runs.
     */
    public String folio = "";
    public String correo = "";
    public String firma_string="";
    public String terminal="";
    /**
     * True means no drawn signature is collected; the value comes from the intent extra.
     */
    public Boolean firma_electronica = true;
    vista oVista;



    /**
     * Sizes the canvas container to a 113:76 ratio after taking out the email field's height, and
     * fixes both width and height. With a 1920x1080 screen and 0 taken out, 1920/113*76 = 16*76 =
     * 1216 exceeds 1080. The height-bound branch then gives 1080/76*113 = 14*113 = 1582 wide by
     * 1080 tall.
     */
    private void autoLayout(){

        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        int w_contexto = metrics.widthPixels;
        int h_contexto = metrics.heightPixels-edtTxt_correo_electonico.getHeight();

        LinearLayout.LayoutParams lp;
        if ((w_contexto / 113 * 76 )  <= h_contexto ) {
            lp = new LinearLayout.LayoutParams(w_contexto, w_contexto / 113 * 76);



        }else{

            lp = new LinearLayout.LayoutParams(h_contexto / 76 * 113 , h_contexto);


        }

        lay_Canvas.setLayoutParams(lp);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        this.setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_firma);

        // The key names must match what the launcher puts in, including the spelling
        // firmaElectrinca; a missing boolean reads as false, which turns drawing on.
        Bundle datos = this.getIntent().getExtras();

        folio = datos.getString("folio");
        firma_electronica = datos.getBoolean("firmaElectrinca");
        terminal = datos.getString("terminal");


        setTitle("Envio del voucher");


        lay_Canvas = findViewById(R.id.lay_canvas);
        btn_limpiar_canvas = findViewById(R.id.btn_limpiar_canvas);
        btn_aceptar_canvas = findViewById(R.id.btn_aceptar_canvas);
        edtTxt_correo_electonico = findViewById(R.id.edtTxt_correo_electonico);



        if (!firma_electronica){


            oVista = new vista(this);
            lay_Canvas.addView(oVista);
            lay_Canvas.setVisibility(View.VISIBLE);

            // Runs right after the view is added, using whatever height the email field reports at
            // this point in onCreate.
            autoLayout();



        }else{
            lay_Canvas.setVisibility(View.GONE);
            btn_limpiar_canvas.setVisibility(View.GONE);

        }

        btn_limpiar_canvas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!firma_electronica) {
                    // Replacing the drawing view with a new one discards its Path, which clears
                    // the signature.
                    lay_Canvas = findViewById(R.id.lay_canvas);
                    lay_Canvas.removeAllViews();
                    lay_Canvas.addView(new vista(lay_Canvas.getContext()));
                }
                edtTxt_correo_electonico.setText("");

            }
        });
        btn_aceptar_canvas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                correo = edtTxt_correo_electonico.getText().toString();

                if (!firma_electronica) {
                    lay_Canvas = findViewById(R.id.lay_canvas);
                    // Captures the container, not just the drawing view, at the size it has now.
                    Bitmap bmp = getBitmapFromView(lay_Canvas,302,167);
                    firma_string = encodeToBase64(bmp, Bitmap.CompressFormat.PNG,100);
                }
                llamarAShx();


            }
        });

    }
    /**
     * The empty override swallows the back key, so this screen stays up until a successful send.
     */
    @Override
    public void onBackPressed() { }

    /**
     * Allocates an ARGB_8888 bitmap at the view's current size, paints the view's background or
     * plain white, then draws the view itself. The view must already be laid out, because
     * Bitmap.createBitmap rejects a zero width or height.
     */
    public Bitmap getBitmapFromView(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
    /**
     * Compresses into memory and returns Base64 text with DEFAULT flags, which insert line breaks
     * into the output.
     */
    public String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
    {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    public void llamarAShx(){

        AsyncTask<Void, Void, respuesta_ticket> oAsyncTask = new AsyncTask<Void, Void, respuesta_ticket>() {
            @Override
            protected respuesta_ticket doInBackground(Void... voids) {
                solicitud_ticket oSolicitud_ticket = new solicitud_ticket();
                oSolicitud_ticket.setFolio(folio);
                oSolicitud_ticket.setCorreo(correo);
                oSolicitud_ticket.setFirma_electronica(firma_electronica);
                oSolicitud_ticket.setFirma_string(firma_string);
                oSolicitud_ticket.setTerminal(terminal);

                WebServiceManagement oWebServiceManagement = new WebServiceManagement();
                return  oWebServiceManagement.call_ws_ticket(oSolicitud_ticket);

            }

            @Override
            protected void onPostExecute(respuesta_ticket oRespuesta_ticket) {
                if (oRespuesta_ticket.getStatus()){
                    finish();
                }

            }
        };
        // The thread pool executor runs this alongside other AsyncTasks instead of queueing it on
        // the serial one.
        oAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }


    /**
     * Same freehand view as the dialog's: strokes go into one Path, which is repainted over white
     * on each draw.
     */
    class vista extends View {

        float x = 50;
        float y = 50;
        Canvas oCanvas ;
        Path oPath = new Path();
        public vista(Context context){
            super(context);
        }

        public Canvas getCanvas() {
            return oCanvas;
        }

        public void setCanvas(Canvas oCanvas) {
            this.oCanvas = oCanvas;
        }

        @Override
        public void onDraw(Canvas canvas) {

            setCanvas(canvas);

            Paint p = new Paint();
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(4);
            p.setColor(Color.BLACK);

            getCanvas().drawColor(Color.WHITE);

            getCanvas().drawPath(oPath, p);

        }
        @Override
        public boolean onTouchEvent(MotionEvent e){

            x = e.getX();
            y = e.getY();

            // DOWN starts a separate subpath and MOVE extends it; returning true keeps the
            // gesture's later events coming here.
            if(e.getAction() == MotionEvent.ACTION_DOWN)
            {  oPath.moveTo(x,y);   }

            if(e.getAction() == MotionEvent.ACTION_MOVE)
            {   oPath.lineTo(x,y); }

            invalidate();
            return true;
        }

    }

}
