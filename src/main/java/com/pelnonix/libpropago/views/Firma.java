/*
 * Builds a signature-capture dialog in code: an optional drawing area, an email field and a
 * Limpiar/Aceptar button row, stacked vertically in an AlertDialog that cannot be cancelled.
 * MostrarFirma assembles the layouts, shows the dialog and then fits the drawing area's height.
 * The button listeners find sibling views again through the root view, using the ids assigned
 * there. Aceptar stores the drawing (as Base64 text when signing is on), the typed email and the
 * OK flag in this instance's fields, then dismisses; Limpiar blanks the email and swaps in a fresh
 * drawing view.
 */
package com.pelnonix.libpropago.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonix.libpropago.R;
import com.pelnonix.libpropago.mylibs.GeneralHelper;

public class Firma {

    /**
     * Kept so Aceptar can dismiss it; replaced on every MostrarFirma call.
     */
    private AlertDialog dialog;
    private Context oContext;
    /**
     * Decides whether the drawing area is shown and whether it is read later; MostrarFirma
     * overwrites it on every call.
     */
    private Boolean bCon_firma = false;
    private String Email = "";
    /**
     * Starts false, becomes true when Aceptar is pressed, and is reset to false by Limpiar.
     */
    private Boolean IsClickOK = false;
    /**
     * Holds the Base64 drawing after Aceptar with signing on, and an empty string otherwise.
     */
    private String firma_string = "";
    /**
     * The current drawing view; Limpiar replaces it, so an older reference no longer points at the
     * visible one.
     */
    private VistaDialog oVistaDialog;
    private int menos = 0 ;

    public Firma(Context oContext){
        this.oContext = oContext;
    }

    public Boolean getbCon_firma() {
        return bCon_firma;
    }
    public void setbCon_firma(Boolean bCon_firma) {
        this.bCon_firma = bCon_firma;
    }

    public Boolean getClickOK() {
        return IsClickOK;
    }
    public void setClickOK(Boolean click) {
        IsClickOK = click;
    }

    public String getFirma_string() {
        return firma_string;
    }
    public void setFirma_string(String firma_string) {
        this.firma_string = firma_string;
    }

    public String getEmail() {
        return Email;
    }
    public void setEmail(String email) {
        Email = email;
    }

    /**
     * onPreExecute runs on the thread that calls execute, so the dialog is built there, on a new
     * Firma with an empty email and signing on. Its results are stored in that new instance, not
     * in this one, and doInBackground does no work.
     */
    public void MostrarFirma_Async(){
        AsyncTask oAsyncTask;
        oAsyncTask = new AsyncTask<Void,Void,Void>() {
            Firma oFirma;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                oFirma = new Firma(oContext);
                oFirma.MostrarFirma("",true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }
        };
        oAsyncTask.execute();
    }
    /**
     * Same as the two-argument form with an empty prefilled email.
     */
    public void MostrarFirma(Boolean con_firma){
        MostrarFirma("",con_firma);
    }
    /**
     * con_firma hides the drawing area when false, and in Aceptar it decides whether a bitmap is
     * captured.
     */
    public void MostrarFirma(String email, Boolean con_firma){

        setbCon_firma(con_firma);
        LinearLayout lay_Canvas;
        LinearLayout lay_Botones;
        LinearLayout lay_Correo;
        LinearLayout lay_Main = new LinearLayout(this.oContext);
        lay_Main.setId(R.id.lay_main_firma);
        lay_Main.setOrientation(LinearLayout.VERTICAL);
        {
            lay_Canvas = new LinearLayout(this.oContext);
            lay_Canvas.setId(R.id.lay_canvas_firma);
            lay_Canvas.setOrientation(LinearLayout.VERTICAL);
            if (!getbCon_firma()){
                // GONE removes the drawing area from the layout, so the dialog shows only the
                // email field and buttons.
                lay_Canvas.setVisibility(View.GONE);
            }
            lay_Correo = ObtenerLayoutCorreo(oContext,email);
            lay_Correo.setId(R.id.lay_correo_firma);
            lay_Botones = ObtenerLayoutBotones(oContext,con_firma);
            lay_Botones.setId(R.id.lay_botones_firma);

            oVistaDialog = new VistaDialog(oContext);
            oVistaDialog.setId(R.id.vistaDialog_firma);
            lay_Canvas.addView(oVistaDialog);
            lay_Main.addView(lay_Canvas);
            lay_Main.addView(lay_Correo);
            lay_Main.addView(lay_Botones);
        }
        // dibujar dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(oContext);

        // Neither the back key nor an outside touch closes it, so Aceptar's dismiss is the only
        // way this code closes the dialog.
        builder.setCancelable(false);
        {
            builder.setTitle("Firma");

            builder.setView(lay_Main);
        }
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // Sizing happens after show(), before the first layout, so the button row is measured
        // here. Five times its height is reserved out of the screen height before the canvas
        // height is fitted; a 100 px row reserves 500 px.
        lay_Botones.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        oVistaDialog.setLayoutParams(
                autoLayout( lay_Botones.getMeasuredHeight() * 5 )
        );

    }
    /**
     * Returns full-width params whose height follows a 113:76 width-to-height ratio, capped by the
     * screen height minus menos. The integer division runs before the multiply: a 1080 px wide
     * screen gives 1080/113 = 9, then 9*76 = 684. With a 1920 px tall screen and menos 500, 1420
     * px remain, so 684 is used. When the remaining height is smaller than the ratio height, the
     * remaining height is used instead.
     */
    private LinearLayout.LayoutParams autoLayout(int menos){

        android.util.DisplayMetrics metrics = oContext.getResources().getDisplayMetrics();
        int w_contexto = metrics.widthPixels;
        int h_contexto = metrics.heightPixels-menos;
        LinearLayout.LayoutParams lp;
        if ((w_contexto / 113 * 76 )  <= h_contexto ) {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, w_contexto / 113 * 76);
        }else{
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h_contexto);
        }
        return lp;
    }
    /**
     * Builds a row holding one email EditText, prefilled with email; Limpiar and Aceptar look it
     * up by the id set here. If building it throws, the row shows the exception message in a
     * TextView instead.
     */
    private  LinearLayout ObtenerLayoutCorreo(Context oContext, String email){

        LinearLayout oLayOut = new LinearLayout(oContext);

        try{
            oLayOut.setOrientation(LinearLayout.HORIZONTAL);

            {

                EditText edtTxt_Correo = new EditText(oContext);
                edtTxt_Correo.setId(R.id.edtTxt_correo_electonico_firma);
                edtTxt_Correo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                edtTxt_Correo.setHint("Correo electronico");
                edtTxt_Correo.setText(email);
                LinearLayout.LayoutParams lParmas = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                edtTxt_Correo.setLayoutParams(lParmas);
                oLayOut.addView(edtTxt_Correo);

            }

        }
        catch (Exception ex){
            TextView txtView = new TextView(oContext);
            txtView.setText(ex.getMessage());

            oLayOut.addView(txtView);
        }


        return  oLayOut;
    }
    /**
     * Each of the two buttons has weight 1, so they split the row evenly. The listeners are inner
     * classes of this Firma, so they write its fields and read con_firma as it was passed here.
     */
    private LinearLayout ObtenerLayoutBotones(Context oContext, Boolean con_firma){



        LinearLayout oLayOut = new LinearLayout(oContext);
        try{
            oLayOut.setGravity(Gravity.FILL_HORIZONTAL);
            oLayOut.setOrientation(LinearLayout.HORIZONTAL);
            oLayOut.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT
                    ,1));
            {
                Button btnLimpiar = new Button(oContext);
                btnLimpiar.setText("Limpiar");
                btnLimpiar.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));

                Button btnAceptar = new Button(oContext);
                btnAceptar.setText("Aceptar");
                btnAceptar.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1 ));
                btnLimpiar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        {

                            // The lookups go through the root view because the listener has no
                            // direct reference to the sibling layouts; they depend on the ids set
                            // in MostrarFirma.
                            LinearLayout lay_Botones = v.getRootView().findViewById(R.id.lay_botones_firma);
                            LinearLayout lay_Correo = v.getRootView().findViewById(R.id.lay_correo_firma);
                            EditText edtTxt_correo = lay_Correo.findViewById(R.id.edtTxt_correo_electonico_firma);
                            edtTxt_correo.setText("");

                            // MostrarFirma sets this field before building the buttons, so it
                            // matches the dialog being shown.
                            if (getbCon_firma()) {
                                LinearLayout lay_Canvas = v.getRootView().findViewById(R.id.lay_canvas_firma);
                                // Removing the old VistaDialog and adding a new one discards its
                                // Path, which is how the drawing is cleared.
                                lay_Canvas.removeAllViewsInLayout();

                                oVistaDialog = new VistaDialog(lay_Canvas.getContext());
                                oVistaDialog.setId(R.id.vistaDialog_firma);
                                // The row has been laid out by the time the button is pressed, so
                                // its current height replaces the earlier measure.
                                oVistaDialog.setLayoutParams(
                                        autoLayout( lay_Botones.getHeight() * 5 )
                                );
                                lay_Canvas.addView(oVistaDialog);


                            }
                            setClickOK(false);


                        }
                    }
                });

                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LinearLayout lay_Canvas = v.getRootView().findViewById(R.id.lay_canvas_firma);
                        EditText edtTxt_Correo = v.getRootView().findViewById(R.id.edtTxt_correo_electonico_firma);


                        if (con_firma) {

                            // Renders the whole canvas container, including the white fill
                            // VistaDialog paints, through GeneralHelper, then stores the result of
                            // encoding it as PNG at quality 100.
                            Bitmap bmp = GeneralHelper.getBitmapFromView(lay_Canvas, 302, 167);
                            setFirma_string(
                                    GeneralHelper.encodeToBase64(
                                    bmp, Bitmap.CompressFormat.PNG
                                    ,100)
                            );
                        }else {
                            setFirma_string("");
                        }

                        setEmail(edtTxt_Correo.getText().toString());



                        // The flag and fields are all set before dismiss, so anything reading them
                        // after the dialog closes sees the final values.
                        setClickOK(true);
                        dialog.dismiss();
                    }
                });

                oLayOut.addView(btnLimpiar);
                oLayOut.addView(btnAceptar);
            }
        }
        catch (Exception ex){
            TextView txtView = new TextView(oContext);
            txtView.setText(ex.getMessage());

            oLayOut.addView(txtView);
        }


        return  oLayOut;

    }


    /**
     * Freehand drawing view: touch events add to a single Path, and onDraw repaints it over white;
     * x and y hold only the last touch point.
     */
    class VistaDialog extends View {

        float x = 50;
        float y = 50;
        Canvas oCanvas ;
        Path oPath = new Path();
        public VistaDialog(Context context){
            super(context);
        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            //Checks the orientation of the screen for landscape and portrait
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            }
            // Rotation changes the screen size, so the height is fitted again using the laid-out
            // button row.
            LinearLayout lay_Botones = getRootView().findViewById(R.id.lay_botones_firma);
            setLayoutParams(
                    autoLayout( lay_Botones.getHeight() * 5 )
            );

        }


        public Canvas getCanvas() {
            return oCanvas;
        }

        public void setCanvas(Canvas oCanvas) {
            this.oCanvas = oCanvas;
        }

        /**
         * The white fill is painted under the path on every draw, so a captured bitmap of this
         * view has a white background.
         */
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
        /**
         * DOWN starts a new subpath with moveTo and MOVE extends it with lineTo, so separate
         * strokes stay unconnected; other actions add nothing. Returning true claims the gesture,
         * which makes the later MOVE events arrive here.
         */
        @Override
        public boolean onTouchEvent(MotionEvent e){

            x = e.getX();
            y = e.getY();

            if(e.getAction() == MotionEvent.ACTION_DOWN)
            {  oPath.moveTo(x,y);   }

            if(e.getAction() == MotionEvent.ACTION_MOVE)
            {   oPath.lineTo(x,y); }

            invalidate();
            return true;
        }

    }

}
