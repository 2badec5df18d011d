/*
 * A drawing view that paints onto its own off-screen bitmap and shows that bitmap in onDraw. Touch
 * events are routed by the current palette mode to one of three handlers: freehand strokes,
 * two-tap shapes and lines, or text placed through a dialog. onSizeChanged creates the bitmap and
 * canvas, so clear, setText and all drawing need the view to have been sized first. The finished
 * picture can be read back as a Base64 JPEG or written to a JPEG file.
 */
package com.teltemex.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.teltemex.erp.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CanvasFirma extends View 
{
	
	/**
	 * First text baseline for setText; each call moves it down by c_incremento_y_comienzo_texto,
	 * so the third line lands at 60 + 2 × 65 = 190.
	 */
	private static final int c_posicion_y_comienzo_texto=60;
	public enum tipoPaleta{
		dibujo,linea,cuadrado,circulo,borrado,cuadradorelleno,circulorelleno,texto
	}
	private static final int c_incremento_y_comienzo_texto=65;
	
	Bitmap _bitmap;
    Bitmap _bitmapcarga=null;
    Canvas _canvas;
    Paint _paint; 
    /**
     * -1 in lastX means there is no previous point, so the next event starts fresh instead of
     * joining to an old position.
     */
    int lastX;
    int lastY;
    /**
     * True between the first and second tap of a shape; the second tap draws the shape and clears
     * this flag.
     */
    boolean puntoInicial=false;
    boolean puntofinal=false;
    private final float c_TEXT_SIZE_DEFAULT=48.0f;
    int lastYText=c_posicion_y_comienzo_texto;
    
    /**
     * JPEG quality from 0 to 100, used only by getBitmatBase64.
     */
    private int fcalidad=50;
    private boolean isModificado=false;
    private tipoPaleta paleta=tipoPaleta.dibujo;
    View.OnClickListener flistener=null;
    /**
     * Pen colour index for getColorByIndex (3 is blue), used for shape outlines; the paint itself
     * stays black until changeColor is called.
     */
    private int fcolorindex=3;
    /**
     * Fill colour index for filled shapes (7 is white).
     */
    private int fcolorfondoinex=7;
    
    public void setCalidad(int thecalidad){
    	fcalidad=thecalidad;
    }
    
    public tipoPaleta getPaleta() {
		return paleta;
	}

	public void setPaleta(tipoPaleta thepaleta) {
		// Clears any pending first point so a half-started shape does not carry over into the new
		// mode.
		puntoInicial=false;
		puntofinal=false;
		lastX=-1;
		lastY=-1;
		paleta = thepaleta;
		switch (paleta) {
		case texto:
			_paint.setStyle(Paint.Style.FILL);
			break;
		case circulorelleno:
		case cuadradorelleno:
			_paint.setStyle(Paint.Style.FILL_AND_STROKE);
			break;	
		default:
			_paint.setStyle(Paint.Style.STROKE);
			break;
		}
		
	
	}
	

	/**
     * Constructor de la clase
     *
     */
	public CanvasFirma(Context context) {
		super(context);
		_paint=new Paint(); 
		_paint.setColor(Color.BLACK); 
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setStrokeWidth(4); 
		_paint.setTextSize(c_TEXT_SIZE_DEFAULT);
		_paint.setTypeface(Typeface.DEFAULT);
		
		
		lastX=-1;
	}
	
	public void setClickListener(View.OnClickListener li){
		flistener=li;
	}
	
	/**
     * Metodo que limpia todos los graficos
     *
     */
	public void clear(){
		// Paints the whole bitmap white; the click listener then acts as a notification that the
		// sheet was cleared.
		_canvas.drawColor(Color.WHITE);
		invalidate();

		if(flistener!=null)
			flistener.onClick(this);
		lastYText=c_posicion_y_comienzo_texto;
	}
	
	public String getBitmatBase64(){
		String respuesta="";
		
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		_bitmap.compress(Bitmap.CompressFormat.JPEG, fcalidad, baos);
		byte[] b=baos.toByteArray();
		// Base64.DEFAULT breaks the output into lines, so the string contains newline characters.
		respuesta=Base64.encodeToString(b, Base64.DEFAULT);
		
		return respuesta;
	}
	
	
	/**
	 * 
	 * @param nombrecompletofichero
	 * @return boolean
	 */
	public boolean saveToFichero(String nombrecompletofichero){

		try{
			FileOutputStream out = new FileOutputStream(nombrecompletofichero);
			// Uses a fixed quality of 25 here, not fcalidad; any file error is printed and the
			// method returns false.
			_bitmap.compress(Bitmap.CompressFormat.JPEG, 25, out);
			out.flush();
			out.close();
			return true;
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}


	
	public boolean Load(Bitmap thebitmap){
		// Only stores the image; onSizeChanged copies it onto the canvas, and only when no drawing
		// bitmap exists yet.
		_bitmapcarga=thebitmap;
		return thebitmap!=null;
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) { 
		// Builds a white bitmap of the new size and copies the previous drawing onto it at the
		// top-left corner. A smaller size crops the drawing, so it survives resizes.
		Bitmap _thebitmap=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); 
		Canvas _thecanvas=new Canvas(); 
		_thecanvas.setBitmap(_thebitmap); 
		_thecanvas.drawColor(Color.WHITE);
		if(_bitmap!=null){ 
			_thecanvas.drawBitmap(_bitmap, 0, 0, null);
		} else if(_bitmapcarga!=null)
			_thecanvas.drawBitmap(_bitmapcarga,0, 0, null);
		_bitmap=_thebitmap; 
		_canvas=_thecanvas; 
	} 
	
	protected void onDraw(Canvas canvas) { 
		if(_bitmap!=null) 
			canvas.drawBitmap(_bitmap, 0, 0, null); 
	}


	
	
	public boolean onTouchEvent(MotionEvent event) { 
		int evento=event.getAction(); 
		int puntoX=(int)event.getX();
		int puntoY=(int)event.getY();
		
		
		switch (paleta) {
		case dibujo:
			controlDibujo(evento, puntoX, puntoY);
			break;
		case linea:
			controlFigura(evento, puntoX, puntoY);
			break;
		case cuadrado:
			controlFigura(evento, puntoX, puntoY);
			break;
		case circulo:
			controlFigura(evento, puntoX, puntoY);
			break;
		case cuadradorelleno:
			controlFigura(evento, puntoX, puntoY);
			break;
		case circulorelleno:
			controlFigura(evento, puntoX, puntoY);
			break;
		case texto:
				controlTexto(evento, puntoX, puntoY);
			break;
		}
		// Always redraws and returns true so the view keeps receiving the MOVE and UP events of
		// the gesture.
		invalidate(); 
		return true; 
	}

	private void controlTexto(int evento, int x, int y) {
		// Only the press matters: it fixes where the text goes, and the dialog's accept button
		// draws the text there later.
		if(evento==MotionEvent.ACTION_DOWN){
			lastX=x;
			lastY=y;
			getTextoToDraw();
		}
	}


	private void controlDibujo(int evento, int x, int y) {
		switch (evento) { 
		case MotionEvent.ACTION_DOWN: 
			// Joins a new press to the last point only if the previous stroke was not ended by
			// ACTION_UP.
			if( (lastX!=-1) && (x!=lastX)){
				dibujaLinea(lastX, lastY, x, y, _paint);
			}
			lastX=x; 
			lastY=y; 
			break; 
		case MotionEvent.ACTION_UP: 
			lastX=-1;
			break; 
		// Each move draws a segment from the previous point to the current one, then makes the
		// current point the new start.
		case MotionEvent.ACTION_MOVE: 
			if(lastX!=-1){
				dibujaLinea(lastX, lastY, x, y, _paint);
			} 
			lastX=x; 
			lastY=y;
			break;
		}
	}


    /**
     * Método que control el click en la hoja
     * para pintar Figuras y la Linea Recta
     * @param evento
     * @param x
     * @param y
     */
	private void controlFigura(int evento, int x, int y) {
		switch (evento) { 
		case MotionEvent.ACTION_DOWN: 
			// Second tap: the shape runs from the stored first point (lastX, lastY) to this tap.
			if(puntoInicial){
				switch (paleta) {
				case circulo:
				case circulorelleno:
					float radio;
					double auxX =  Math.pow((Math.abs(x - lastX)),2);
					double auxY = Math.pow((Math.abs(y - lastY)),2);
					// The radius is the distance between the taps; first tap (100,100) and second
					// (130,140) give sqrt(900 + 1600) = 50.
					radio = (float)Math.sqrt((auxX + auxY));
					if(paleta==tipoPaleta.circulorelleno){
						// The filled circle is drawn twice, as a fill in the background colour and
						// then as an outline in the pen colour. The style goes back to
						// FILL_AND_STROKE, which setPaleta chose for this mode.
						_paint.setColor(getColorByIndex(fcolorfondoinex));
						_canvas.drawCircle(lastX, lastY, radio, _paint);
						_paint.setStyle(Paint.Style.STROKE);
						_paint.setColor(getColorByIndex(fcolorindex));
						_canvas.drawCircle(lastX, lastY, radio, _paint);
						_paint.setStyle(Paint.Style.FILL_AND_STROKE);

					}else
						_canvas.drawCircle(lastX, lastY, radio, _paint);

					isModificado=true;
					break;
				case cuadrado:
					break;
				case cuadradorelleno:
					break;
				case linea:
					dibujaLinea(lastX, lastY, x, y, _paint);
					break;
				}

				// Rectangles are drawn here from corner to corner, after the inner switch, which
				// only breaks for them.
				if(paleta==tipoPaleta.cuadradorelleno){
					_paint.setColor(getColorByIndex(fcolorfondoinex));
					_canvas.drawRect(lastX, lastY, x, y, _paint);

					_paint.setStyle(Paint.Style.STROKE);
					_paint.setColor(getColorByIndex(fcolorindex));

					_canvas.drawRect(lastX, lastY, x, y, _paint);
					_paint.setStyle(Paint.Style.FILL_AND_STROKE);

				}else  if(paleta==tipoPaleta.cuadrado){
					_canvas.drawRect(lastX, lastY, x, y, _paint);
				}
				isModificado=true;
				lastX=-1;
				lastY=-1;
				puntoInicial=false;
			}else{
				puntoInicial=true;
				lastX=x; 
				lastY=y; 
			}
			break; 
		case MotionEvent.ACTION_UP: 
			
			break; 
		case MotionEvent.ACTION_MOVE: 
			
			break;
		}
	}
	
	
	
	public void changePencilThickness(int thickness) {
		if(_paint!=null){
			_paint.setStrokeWidth(thickness);
		}
	}
	
	public int getPencilThickness() {
		if(_paint!=null){
			return (int) _paint.getStrokeWidth();
		}else{
			// Matches the stroke width set in the constructor.
			return 4;
		}
	}

	public int getColorFondoInex() {
		return fcolorfondoinex;
	}

	public void setColorFondoInex(int thecolorindex) {
		fcolorfondoinex = thecolorindex;
	}

	public int getColorIndex() {
		return fcolorindex;
	}

	public void changeColor(int colorindex) {
		fcolorindex=colorindex;
		if(_paint!=null){
			_paint.setColor(getColorByIndex(colorindex));
		}
	}

	public void setText(String texto) {
		isModificado=true;
		// The text is drawn at x = 20 on the current baseline with a stroke width of 4. The
		// caller's width comes back in finally even if drawing fails.
		float tamanio=_paint.getStrokeWidth();
		_paint.setStrokeWidth(4);
		try {
			 _canvas.drawText(texto, 20, lastYText, _paint);
		} finally{
			_paint.setStrokeWidth(tamanio);
		}
		lastYText=lastYText+c_incremento_y_comienzo_texto;
		invalidate();
	}
	
	
	private void getTextoToDraw(){
		AlertDialog.Builder popDialog;
		popDialog = new AlertDialog.Builder(getContext());
		popDialog.setTitle("Title");
		LinearLayout ll = new LinearLayout(getContext());
		ll.setPadding(30, 30, 30, 30);
		ll.setOrientation(LinearLayout.VERTICAL);

		final CheckBox _cbsize;
		final CheckBox _cborientacion;
		final EditText input = new EditText(getContext());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		ll.addView(input);

		_cborientacion = new CheckBox(getContext());
		_cborientacion.setText(R.string.vertical);
		ll.addView(_cborientacion);

		_cbsize = new CheckBox(getContext());
		_cbsize.setText(R.string.textoampliado);
		ll.addView(_cbsize);

		popDialog.setView(ll);

		// Empty input draws nothing, and the stored point then stays set until the next text tap
		// replaces it.
		popDialog.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String textoentrado = input.getText().toString();
				if (textoentrado.length() > 0)
					setTextOnClick(textoentrado, _cborientacion.isChecked(), _cbsize.isChecked());
			}
		});
		popDialog.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				lastX = -1;
				lastY = -1;
			}
		});

		popDialog.setTitle(R.string.texto);
		popDialog.setMessage(R.string.textoaentrar);
		popDialog.show();
	}
	
	
	
	
	public void setTextOnClick(String texto, boolean theorientacion, boolean thetamanio) {
		isModificado=true;
		int thickness=getPencilThickness();
		changePencilThickness(2);
		// Saves the canvas state so the rotation for vertical text is undone by restore.
		_canvas.save();
		if(thetamanio) _paint.setTextSize(64.0f);
		if(theorientacion)
			_canvas.rotate(-90, lastX,lastY);
		 _canvas.drawText(texto, lastX, lastY, _paint);
		// Puts back the default text size after enlarged text (64) so later text starts normal.
		if(thetamanio) _paint.setTextSize(c_TEXT_SIZE_DEFAULT);
		_canvas.restore();
		changePencilThickness(thickness);
		lastX=-1;
		lastY=-1;
		invalidate();
	}

	private void dibujaLinea(float desdex,float desdey, float hastax,float hastay,Paint thepaint){
		isModificado=true;
		_canvas.drawLine(desdex, desdey, hastax, hastay, thepaint);
	}
	
	public boolean isModificado() {
		return isModificado;
	}
	
	private int getColorByIndex(int colorindex){
		// Indexes 0 to 10 map to fixed colours; any other index falls back to black.
		switch(colorindex){
		case 0:
			return Color.BLACK;
		case 1:
			return Color.GREEN;
		case 2:
			return Color.RED;
		case 3:
			return Color.BLUE;
		case 4:
			return Color.DKGRAY;
		case 5:
			return Color.GRAY;
		case 6:
			return Color.LTGRAY;
		case 7:
			return Color.WHITE;
		case 8:
			return Color.YELLOW;
		case 9:
			return Color.CYAN;
		case 10:
			return Color.MAGENTA;
		}
		return Color.BLACK;
	}

	
}
