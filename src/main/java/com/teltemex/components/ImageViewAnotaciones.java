/*
 * Shows an image file scaled to the view, and either records freehand strokes drawn onto a mutable
 * copy of the bitmap or places numbered annotation buttons over it in a parent RelativeLayout.
 * setFicheroImagen must come before the first size change, because onSizeChanged decodes the file,
 * works out the fitted image area and then calls onCargaAnotaciones on the listener. Button
 * positions are stored as fractions of that fitted area, so they follow the image whatever the
 * view size. Creating, editing and deleting annotations go out through IViewAnotaciones with the
 * values typed in a dialog. The view does not update its own list of annotations.
 */
package com.teltemex.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.preferencias.Preferencias;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ImageViewAnotaciones extends AppCompatImageView {
    private RelativeLayout flayoutPrincipal;
    /**
     * View width and height read in paintImagen, the bounds used to fit the bitmap.
     */
    private int _width;
    private int _height;
    private String nombreFichero;
    private Canvas _canvas;

    /**
     * Size of the decoded, possibly downsampled bitmap in bitmap pixels, set by paintImagen.
     */
    private int _widthCanvas;
    private int _heightCanvas;

    /**
     * Size in view pixels of the area the bitmap fills after fitting. It bounds taps and turns
     * annotation fractions into positions.
     */
    private int wMaximoPinchar;
    private int hMaximoPinchar;

    /**
     * Last list passed to setListaAnotaciones. Only rows with activo equal to 1 get buttons.
     */
    private CTTableFieldList flistaAnotaciones;

    private IViewAnotaciones listener;

    /**
     * Each callback passes the dialog's text as strings and the valoracion as the string of the
     * spinner position, for example "7" for the entry 7.
     */
    public interface IViewAnotaciones {
        void onDeleteAnotacion(int idgdanotaciones);
        void onAddAnotacion(String valor1,String valor2, String observaciones, int color, int px, int py, double rx, double ry, int w, int h,String numero,String valoracion);
        void onEditAnotacion(int idgdanotaciones,String valor1,String valor2, String observaciones, String numero,String valoracion);
        void onCargaAnotaciones();
    }

    /**
     * Form widgets are rebuilt by every getDatosAnotacion call. Dialog callbacks read whichever
     * set was built last, so each dialog must call getDatosAnotacion before it fills or reads
     * them.
     */
    private EditText valor1;
    private EditText valor2;
    private EditText observaciones;
    private EditText numero;
    private Spinner valoracion;

    private double _pw;
    private double _ph;
    /**
     * View pixels per bitmap pixel on each axis. onTouchEvent divides by these to map a touch onto
     * the bitmap canvas.
     */
    private double _pwDibujar;
    private double _phDibujar;
    /**
     * Chosen colour as 24-bit RGB without alpha, as set by changeColor and sent with new
     * annotations.
     */
    private int colorParaAnotacion = Color.BLACK;
    /**
     * In drawing mode, the bitmap point where the current stroke was last seen, with -1 meaning no
     * stroke. In annotation mode, the view point of the pending tap.
     */
    private int lastX = -1;
    private int lastY = -1;

    /**
     * Factor by which calculateInSampleSize multiplies the sample size on each step. Replaced by
     * the stored preference in initPaint.
     */
    private int fmultiplicadorPerefencias = 2;

    /**
     * Set by configuraProporcionalidad so that setListaAnotaciones fits the image only when no fit
     * has been done yet.
     */
    private boolean _proporcionado = false;

    public enum enumQueEstamosHaciendo {
        dibujando,
        anotaciones,
        subiendo
    };

    private enumQueEstamosHaciendo queEstamosHaciendo = enumQueEstamosHaciendo.anotaciones;

    private boolean mostrandoAnotaciones = true;
    private boolean addAnotaciones = false;
    private List<Button> listaBotones = new ArrayList<Button>();

    public boolean getmostrandoAnotaciones() {
        return mostrandoAnotaciones;
    }
    public boolean getAddAnotaciones() {
        return addAnotaciones;
    }

    /**
     * Toggles on each call. onTouchEvent opens the add dialog only while this is true and
     * annotations are shown.
     */
    public void setAddAnotaciones() {
        addAnotaciones = !addAnotaciones;
    }

    public ImageViewAnotaciones(Context context) {
        super(context);
        initPaint();
    }

    public ImageViewAnotaciones(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public ImageViewAnotaciones(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * The field initializer runs before the constructor body, so the Paint built in initPaint
     * replaces this one.
     */
    Paint _paint = new Paint();

    private void initPaint() {
        Preferencias pref = new Preferencias(getContext(), true);
        fmultiplicadorPerefencias = pref.getMultiplicadorSampleSize();

        _paint = new Paint();
        _paint.setColor(Color.BLACK);
        _paint.setStrokeWidth(3);

        _paint.setTextSize(30);
    }

    public void setFicheroImagen(String fichero) {
        nombreFichero = fichero;
    }

    /**
     * Toggles visibility of every current button. The hidden state also stops new annotations from
     * being added on tap.
     */
    public void setOcultarMostrarAnotaciones() {
            int Tipo;
            if (mostrandoAnotaciones) {
                mostrandoAnotaciones = false;
                Tipo = GONE;
            }else {
                mostrandoAnotaciones = true;
                Tipo = View.VISIBLE;
            }
            for (Button boton : listaBotones) {
                boton.setVisibility(Tipo);
            }
    }

    public enumQueEstamosHaciendo getQueEstamosHaciendo() {return queEstamosHaciendo;}

    public void setQueEstamosHaciendo(enumQueEstamosHaciendo q) {
        queEstamosHaciendo = q;
    }

    /**
     * Requires setRelativeLayout first, since addBoton adds to that layout. Earlier buttons are
     * hidden, removed from the layout and forgotten. A null list only clears them, and rows
     * whose "activo" is not 1 get no button.
     */
    public void setListaAnotaciones(CTTableFieldList listaanotaciones, int heightBarra) {
        flistaAnotaciones = listaanotaciones;

        for (Button boton : listaBotones ) {
            boton.setVisibility(View.INVISIBLE);
            flayoutPrincipal.removeView(boton);
        }
        listaBotones.clear();
        // Fits using whatever bitmap and view sizes the last paintImagen recorded.
        if (!_proporcionado) {
            configuraProporcionalidad();
        }
        if (flistaAnotaciones != null) {
            for (CTFieldList reg : flistaAnotaciones) {
                if (reg.getField("activo").asInteger() == 1) {
                    addBoton(reg, heightBarra);
                }
            }
        }
    }

    private void addBoton(final CTFieldList registro, int heightBarra) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Fields are retyped before being read so that asFloat and asInteger convert them as
        // numbers.
        registro.getField("px").setType(CTField.typedata.ftfloat);
        registro.getField("py").setType(CTField.typedata.ftfloat);
        registro.getField("color").setType(CTField.typedata.ftinteger);
        double px = registro.getField("px").asFloat();
        double py = registro.getField("py").asFloat();

        // Example: with px 0.5, py 0.25, a fitted area of 800x1600 and heightBarra 100, leftMargin
        // = 400 - 50 = 350 and topMargin = 400 - 50 + 100 = 450.
        lp.leftMargin = ((int)((px * ((double)wMaximoPinchar)))) - heightBarra / 2;
        lp.topMargin = ((int)((py * ((double)hMaximoPinchar)))) - heightBarra  / 2 + heightBarra;

        Button boton = new Button(getContext());
        // The colour is masked to 24 bits and written as six hex digits, so the background is
        // always opaque. Stored 65280 becomes "#00FF00".
        boton.setBackgroundColor(Color.parseColor(String.format("#%06X", 0xFFFFFF & registro.getField("color").asInteger())));
        boton.setText(registro.getField("numero").asString());
        boton.setTypeface(Typeface.DEFAULT_BOLD);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setCancelable(true).setTitle(R.string.anotaciones)
                        .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                int idgdanotaciones = registro.getField("idgdanotaciones").asInteger();
                                listener.onEditAnotacion(idgdanotaciones,valor1.getText().toString(),valor2.getText().toString(),observaciones.getText().toString(),
                                        numero.getText().toString(),String.valueOf(valoracion.getSelectedItemPosition()));
                            }
                        })
                        .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                // Delete goes through borrarAnotacion, which asks for confirmation before calling
                // the listener.
                dialog.setNeutralButton(R.string.borrar, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int idgdanotaciones = registro.getField("idgdanotaciones").asInteger();
                        borrarAnotacion(idgdanotaciones);
                    }}
                );
                // Builds fresh form fields before they are filled with the row's values below.
                dialog.setView(getDatosAnotacion());
                valor1.setText(registro.getField("dato1").asString());
                valor2.setText(registro.getField("dato2").asString());
                observaciones.setText(registro.getField("observaciones").asString());
                numero.setText(registro.getField("numero").asString());
                // Spinner positions match their displayed values from 0 to 10, so the stored
                // valoracion selects itself. A missing value shows 1.
                Integer val = registro.getField("valoracion").asInteger();
                if (val == null) {
                    val = 1;
                }
                valoracion.setSelection(val);
                dialog.show();
            }
        });
        flayoutPrincipal.addView(boton, lp);
        listaBotones.add(boton);
    }

    /**
     * Only the positive button calls onDeleteAnotacion. Cancel and dismissal do nothing.
     */
    private void borrarAnotacion(final int idg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setCancelable(true).setTitle(R.string.borrar).setMessage(R.string.quieresborrar)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onDeleteAnotacion(idg);
                    }
                })
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        dialog.show();
    }


    public void setRelativeLayout(RelativeLayout layout) {
        flayoutPrincipal = layout;
    }

    public void refreshImage() {
        paintImagen();
    }

    /**
     * Example with multiplier 2, a 4000x3000 image and a 1000x750 request: halves are 2000 and
     * 1500. The size becomes 2 (1000>=1000 and 750>=750), then 4, where 500 and 375 fall short, so
     * it returns 4. Images no larger than the request keep 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Grow inSampleSize by the configured multiplier while the halved
            // height and width stay at least as large as the requested ones.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= fmultiplicadorPerefencias;
            }
        }

        return inSampleSize;
    }

    /**
     * The first decode only fills outWidth and outHeight in the options. The second decodes pixels
     * at the computed sample size.
     */
    private Bitmap decodeImagen(int w, int h) throws FileNotFoundException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        File file = new File(nombreFichero);

        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // Read with inSampleSize parameter

        options.inSampleSize = calculateInSampleSize(options, w, h);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(),options);
    }

    /**
     * A null decode returns early and keeps the previous bitmap and canvas sizes.
     */
    private void paintImagen() {
        _width = getWidth();
        _height = getHeight();
        Bitmap bitmap;
        try {
            bitmap = decodeImagen(_width, _height);
            if (bitmap == null) {
                return;
            }
            _widthCanvas = bitmap.getWidth();
            _heightCanvas = bitmap.getHeight();

            // Decoded bitmaps are immutable, so they are copied into a new bitmap of the same size
            // and config. That copy backs _canvas, which dibuja draws strokes on, and it is the
            // bitmap shown.
            Bitmap originalproporciones = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

            _canvas = new Canvas(originalproporciones);
            Matrix matrix = new Matrix();
            _canvas.drawBitmap(bitmap, matrix, _paint);
            setImageBitmap(originalproporciones);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Fits the bitmap's aspect ratio into the view along its longer side, or along the view height
     * when a landscape bitmap would otherwise overflow it. Example: a 1000x2000
     * bitmap in a view 1600 high gives hMaximoPinchar 1600, wMaximoPinchar 800 and _pwDibujar 0.8.
     * Stroke width becomes (int)(5/0.8)=6 bitmap pixels, about 5 on screen.
     */
    private void configuraProporcionalidad() {
        _proporcionado = true;
        if (_heightCanvas > _widthCanvas) {
            hMaximoPinchar = _height;
            wMaximoPinchar = (int)(((double) _widthCanvas / (double) _heightCanvas ) * (double)_height);
            // A portrait bitmap fitted to the view height can still be wider than the view. In
            // that case it is fitted to the width instead.
            if (wMaximoPinchar > _width) {
                wMaximoPinchar = _width;
                hMaximoPinchar = (int)(((double) _heightCanvas / (double) _widthCanvas ) * (double)_width);
            }
            _pw = 1;
            _ph = 1;
            _pwDibujar = (double) wMaximoPinchar / (double)_widthCanvas;
            _phDibujar = (double) hMaximoPinchar / (double)_heightCanvas;

            _paint.setStrokeWidth((int)(5 / _pwDibujar));
        } else {
            // Example for a landscape bitmap: 2000x1000 in a 1080x1600 view gives wMaximoPinchar
            // 1080, hMaximoPinchar 540, _pwDibujar 0.54 and stroke width (int)(5/0.54)=9.
            wMaximoPinchar = _width;
            hMaximoPinchar = (int)(((double) _heightCanvas / (double) _widthCanvas ) * (double)_width);
            if (hMaximoPinchar > _height) {
                hMaximoPinchar = _height;
                wMaximoPinchar = (int)(((double) _widthCanvas / (double) _heightCanvas ) * (double)_height);
            }
            _pw = 1;
            _ph = 1;
            _pwDibujar = (double) wMaximoPinchar / (double) _widthCanvas;
            _phDibujar = (double)hMaximoPinchar / (double) _heightCanvas;
            _paint.setStrokeWidth((int)(5 / _pwDibujar));
        }
    }

    /**
     * Compares view coordinates with the fitted area, which starts at the view's top-left corner.
     */
    private boolean dentroImagen(int x, int y) {
        return (x <= wMaximoPinchar) && (y <= hMaximoPinchar);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Events outside the fitted area are consumed without effect.
        if (!dentroImagen(x, y)) {
            return true;
        }

        int accion = event.getAction();

        // In subiendo mode touches are consumed and ignored.
        switch (queEstamosHaciendo){
            case anotaciones:
                if (getAddAnotaciones() && getmostrandoAnotaciones() && accion ==  MotionEvent.ACTION_DOWN) {
                    lastX = x;
                    lastY = y;
                    addAnotacion(x, y);
                }
                break;
            case dibujando:
                // Converts view pixels to bitmap pixels. Example: x 400 with _pwDibujar 0.8
                // becomes 500.
                dibuja(accion, (int) ((double) x / _pwDibujar), (int) ((double)y / _phDibujar));
                break;
        }
        return true;
    }

    /**
     * The tap point is held in lastX and lastY rather than passed to the dialog. It is reset to -1
     * only when the dialog is accepted.
     */
    private void addAnotacion(int x_, int y_) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setCancelable(true).setTitle(R.string.anotaciones)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Sends the tap in view pixels and as fractions of the fitted area, which
                        // is the form addBoton reads from px and py. Example: a tap at 400,800 in
                        // an 800x1600 area gives 0.5 and 0.5.
                        listener.onAddAnotacion(valor1.getText().toString(),
                                valor2.getText().toString(),
                                observaciones.getText().toString(),
                                colorParaAnotacion,
                                lastX,
                                lastY,
                                (double) lastX / (double) wMaximoPinchar,
                                (double) lastY / (double) hMaximoPinchar,
                                wMaximoPinchar,
                                hMaximoPinchar,
                                numero.getText().toString(),
                                String.valueOf(valoracion.getSelectedItemPosition()));

                        lastX = -1;
                        lastY = -1;
                    }
                })
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        dialog.setView(getDatosAnotacion());
        dialog.show();
    }

    private LinearLayout getDatosAnotacion() {
        LinearLayout layoutprincipal = new LinearLayout(getContext());
        layoutprincipal.setPadding(20,20,20,20);
        layoutprincipal.setOrientation(LinearLayout.VERTICAL);

        TextView etiquetavalor = new TextView(getContext());
        String cadenavalor = getContext().getString(R.string.valor);
        etiquetavalor.setText(cadenavalor + " 1");
        TextView etiquetavalor2 = new TextView(getContext());
        etiquetavalor2.setText(cadenavalor + " 2");

        TextView etiquetaidentificador = new TextView(getContext());
        etiquetaidentificador.setText(getContext().getString(R.string.identificador));

        TextView etiquetavaloracion = new TextView(getContext());
        etiquetavaloracion.setText(getContext().getString(R.string.valoracion));

        TextView etiquetaobservaciones = new TextView(getContext());
        etiquetaobservaciones.setText(R.string.observaciones);

        valor1 = new EditText(getContext());
        valor1.setInputType(InputType.TYPE_CLASS_TEXT);
        valor2 = new EditText(getContext());
        valor2.setInputType(InputType.TYPE_CLASS_TEXT);

        LinearLayout layoutsegundafila = new LinearLayout(getContext());
        layoutsegundafila.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout layoutidentificador = new LinearLayout(getContext());
        layoutidentificador.setOrientation(LinearLayout.VERTICAL);
        layoutidentificador.setPadding(30,30,30,30);

        // The identifier field takes at most three characters and is the text shown on the
        // annotation's button.
        numero = new EditText(getContext());
        numero.setInputType(InputType.TYPE_CLASS_TEXT);
        numero.setPadding(30,40,30,40);
        InputFilter inp[] = new InputFilter[1];
        inp[0] = new InputFilter.LengthFilter(3);
        numero.setFilters(inp);
        layoutidentificador.addView(etiquetaidentificador);
        layoutidentificador.addView(numero);

        layoutsegundafila.addView(layoutidentificador);

        LinearLayout layoutvaloracion = new LinearLayout(getContext());
        layoutvaloracion.setOrientation(LinearLayout.VERTICAL);
        layoutvaloracion.setPadding(30,30,30,30);
        layoutvaloracion.addView(etiquetavaloracion);
        valoracion = new Spinner(getContext());
        String valores[] = new String[10];
        for (int i = 0; i < 10 ; i++) {
            valores[i] = String.valueOf(i+1);
        }
        // Entries run from 0 to 10, so a selected position equals its displayed number.
        String valores2[] = new String[11];
        for (int i = 0; i < 11 ; i++) {
            valores2[i] = String.valueOf(i);
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_simple,  valores2);
        valoracion.setAdapter(spinnerArrayAdapter);

        layoutvaloracion.addView(valoracion);
        layoutsegundafila.addView(layoutvaloracion);

        observaciones = new EditText(getContext());
        observaciones.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        observaciones.setLines(4);

        layoutprincipal.addView(etiquetavalor);
        layoutprincipal.addView(valor1);
        layoutprincipal.addView(etiquetavalor2);
        layoutprincipal.addView(valor2);
        layoutprincipal.addView(layoutsegundafila);
        layoutprincipal.addView(etiquetaobservaciones);
        layoutprincipal.addView(observaciones);

        return layoutprincipal;
    }

    /**
     * Coordinates are in bitmap pixels. A MOVE draws from the last point only when a stroke is
     * active, so a MOVE with no DOWN just starts one.
     */
    private void dibuja(int accion, int x, int y) {
        switch (accion) {
            case MotionEvent.ACTION_MOVE:
                if (lastX != -1) {
                    _canvas.drawLine(lastX, lastY, x, y, _paint);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                lastX = -1;
                break;
            case MotionEvent.ACTION_DOWN:
                // A DOWN always starts a new stroke at the touched point.
                lastX = x;
                lastY = y;
        }

        // Strokes go into the displayed bitmap, so invalidating redraws them.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // paintImagen records the bitmap and view sizes that configuraProporcionalidad needs, so
        // it must run first. Only after that can the listener reload annotations against the new
        // fitted area.
        paintImagen();
        configuraProporcionalidad();
        if (listener != null)
            listener.onCargaAnotaciones();
    }

    /**
     * Codes 1 to 10 pick a colour, and any other code leaves black. The Paint gets the full ARGB
     * colour.
     */
    public void changeColor(int ncolor) {
        if (_paint != null) {
            int color = Color.BLACK;
            switch (ncolor) {
                case 1:
                    color = Color.GREEN;
                    break;
                case 2:
                    color = Color.RED;
                    break;
                case 3:
                    color = Color.BLUE;
                    break;
                case 4:
                    color = Color.DKGRAY;
                    break;
                case 5:
                    color = Color.GRAY;
                    break;
                case 6:
                    color = Color.LTGRAY;
                    break;
                case 7:
                    color = Color.WHITE;
                    break;
                case 8:
                    color = Color.YELLOW;
                    break;
                case 9:
                    color = Color.CYAN;
                    break;
                case 10:
                    color = Color.MAGENTA;
                    break;
                default:
                    break;
            }
            // Drops the alpha byte. Color.GREEN gives "00FF00", parsed as 65280.
            String cencode = String.format("%06X", 0xFFFFFF & color);
            int lencode = Integer.parseInt(cencode, 16);
            colorParaAnotacion = lencode;
            _paint.setColor(color);
        }
    }

    public void setListener(IViewAnotaciones thelistener) {
        listener = thelistener;
    }
}
