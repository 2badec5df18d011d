/*
 * Full-screen drawing editor that adds a CanvasFirma view to a layout container and saves the
 * drawing to the file named by the "fichero" extra. The toolbar has four actions: exit, which asks
 * for confirmation only when the canvas reports changes; clear, which always asks; palette; and
 * save. The palette is a new dialog each time it opens. Its spinners change the stroke colour, the
 * background colour and the pencil thickness as soon as an item is picked, and its tool buttons
 * set the drawing tool and close the dialog. Save returns RESULT_OK and closes only when the
 * canvas writes the file successfully. Without a file name, save, clear and palette are hidden, so
 * only exit remains.
 */
package com.teltemex.erp.actividadesErp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.teltemex.components.CanvasFirma;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;

public class GeneradorImagen extends Activity {
    private Button btnsalirrcrearimagen;//salir sin guardar
    private Button btnclear;
    private Button btnguardar;
    private Button btnpaleta;
    /**
     * Reassigned each time the palette opens, so these hold the spinners of the most recent
     * palette dialog.
     */
    private Spinner fspcolor;
    private Spinner fspcolorfondo;
    private Spinner fsppencil;
    // ----------------- botones herramientas
    private Button btndibujo;
    private Button btnlinea;
    private Button btncuadrado;
    private Button btncirculo;
    private Button btncuadradorelleno;
    private Button btncirculorelleno;
    private Button btntexto;

    /**
     * Stays null when the "fichero" extra is missing; that case hides the save controls in
     * onCreate.
     */
    private String nombreFichero = null;

    //dibuja la imagen
    private CanvasFirma ffirma = null;

    //indica si la imagen se ha modificado
    private boolean getModificado(){
        // Delegates to the canvas; the exit listener calls it only on click, after onCreate has
        // created ffirma.
        return ffirma.isModificado();
    }

    //onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_generador_imagen);
        //boton salir
        this.btnsalirrcrearimagen = (Button) findViewById(R.id.btnsalirrcrearimagen);
        this.btnsalirrcrearimagen.setBackgroundColor(Color.TRANSPARENT);
        this.btnsalirrcrearimagen.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) { // SALIR DE FORMA SEGURA
                // An unmodified canvas exits at once; a modified one asks first, and only "yes"
                // discards the drawing.
                if( getModificado() ) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GeneradorImagen.this);
                    builder.setIcon(R.drawable.ic_cancel);
                    builder.setTitle(getResources().getString(R.string.quieresalirsinguardar));
                    builder.setPositiveButton(getResources().getString(R.string.si),
                            new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                finish(); // SALIR SIN GUARDAR
                            }
                    });

                    builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        // The "no" button does nothing, so the user keeps editing.
                        public void onClick(DialogInterface arg0,int arg1) {}
                    });
                    builder.show();
                }else{
                    finish(); // SALIR SIN GUARDAR
                }
            }
        });


        //limpia
        this.btnclear = (Button) findViewById(R.id.btnclear);
        this.btnclear.setBackgroundColor(Color.TRANSPARENT);
        // Unlike exit, clearing asks for confirmation even when nothing has been drawn.
        this.btnclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GeneradorImagen.this);
                builder.setIcon(R.drawable.ic_cancel);
                builder.setTitle(getResources().getString(R.string.atencionestoborratodo));
                builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0,int arg1) {
                        // The canvas is wiped only on "yes".
                        ffirma.clear();
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface arg0,int arg1){}
                });
                builder.show();
            }
        });

        //paleta de colores
        this.btnpaleta = (Button) findViewById(R.id.btnpaleta);
        this.btnpaleta.setBackgroundColor(Color.TRANSPARENT);
        this.btnpaleta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrePaleta();
            }
        });

        //canvas para el dibujo
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.idcanvasdesign);
        // The canvas is built in code and added to the idcanvasdesign container; every listener
        // and guardarArchivoYSalir rely on this instance.
        ffirma = new com.teltemex.components.CanvasFirma(this);
        linearLayout.addView(ffirma) ;
        //boton guardar
        this.btnguardar = (Button) findViewById(R.id.btnguardar);
        this.btnguardar.setBackgroundColor(Color.TRANSPARENT);
        this.btnguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardarArchivoYSalir();
            }
        });

        //obtiene los datos
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key yields the null default, the same as having no extras at all.
            nombreFichero = (String) extras.getString("fichero",null);
        }
        //si no viene el fichero error.
        if( nombreFichero == null ){
            // Hides save, clear and palette, so nothing can try to save to a null name.
            Utilidades.muestraMensajeToast(GeneradorImagen.this, getString(R.string.ficheronoexiste));
            btnguardar.setVisibility( View.GONE);
            btnclear.setVisibility(View.GONE);
            btnpaleta.setVisibility(View.GONE);
        }
    }

    //guarda la imagen
    private void guardarArchivoYSalir() {
        // saveToFichero reports success as a boolean. On failure a toast is shown and the editor
        // stays open; on success RESULT_OK lets a caller that started this activity for a result
        // know the file was written.
        if( !ffirma.saveToFichero(nombreFichero) ){
            Utilidades.muestraMensajeToast(GeneradorImagen.this, getString(R.string.errornoesfichero));
        }else{
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    //abre el dialogo con la paleta de herramientas
    private void abrePaleta(){
        AlertDialog.Builder builder = new AlertDialog.Builder( GeneradorImagen.this );
        builder.setCancelable(true)
                .setTitle(R.string.herramienta)
                .setMessage(R.string.seleccinarherramienta)
                .setPositiveButton(R.string.aceptar,
                        new DialogInterface.OnClickListener() {
                            // Both buttons are no-ops: spinner changes are already applied, so
                            // cancel does not undo them.
                            public void onClick(DialogInterface dialog, int id) {}
                        })
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        //genera el dialog para la paleta y la muestra
        final AlertDialog alert = builder.create();
        // The dialog is created before its view is set because getPaleta needs the AlertDialog so
        // the tool buttons can dismiss it.
        alert.setView( getPaleta( alert ) );
        alert.show();
    }

    // view de la paleta
    private View getPaleta(final AlertDialog builder){
        //obtiene la vista de la paleta
        View view = getLayoutInflater().inflate(R.layout.paleta_generador_imagen, null);

        fspcolor = (Spinner) view.findViewById(R.id.spcolor);
        // One colour array feeds both colour spinners, so a position means the same colour index
        // for stroke and background.
        String[] sa = getResources().getStringArray(R.array.array_colores_firma);
        fspcolor.setAdapter(new ArrayAdapter<String>(GeneradorImagen.this, R.layout.spinner_simple, sa));
        // The spinner is preselected with the canvas's current index, so opening the palette shows
        // the active colour.
        fspcolor.setSelection(ffirma.getColorIndex());
        fspcolor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ffirma.changeColor(arg2);
            }
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        //paleta de los colores del fondo
        fspcolorfondo = (Spinner) view.findViewById(R.id.spcolorfondo);
        fspcolorfondo.setAdapter(new ArrayAdapter<String>(GeneradorImagen.this, R.layout.spinner_simple, sa));
        fspcolorfondo.setSelection(ffirma.getColorFondoInex());
        fspcolorfondo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ffirma.setColorFondoInex(arg2);
            }
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        //grosor del lapiz
        fsppencil = (Spinner) view.findViewById(R.id.sppencil);
        // Entries "1" to "15"; position i stands for thickness i+1, so picking "7" at position 6
        // sets thickness 7.
        String[] names = new String[15];
        for( int i = 0; i < 15 ; i++)
            names[i] = String.valueOf( i + 1);



        fsppencil.setAdapter(new ArrayAdapter<String>(GeneradorImagen.this, R.layout.spinner_simple, names));
        // The canvas thickness must lie in 1..15 for this to be a valid position; thickness 3
        // selects position 2.
        fsppencil.setSelection( ffirma.getPencilThickness() -1 );
        fsppencil.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
                ffirma.changePencilThickness(index +1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });


        //LAS PALETAS ---------------------------------------------------------------------
        //dibujo
        btndibujo = (Button) view.findViewById(R.id.btndibujo);
        btndibujo.setBackgroundColor(Color.TRANSPARENT);
        btndibujo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tool choice applies at once and closes the palette, while spinner choices
                // leave it open.
                ffirma.setPaleta(CanvasFirma.tipoPaleta.dibujo);
                builder.dismiss();
            }
        });

        //linea
        btnlinea = (Button) view.findViewById(R.id.btnlinea);
        btnlinea.setBackgroundColor(Color.TRANSPARENT);
        btnlinea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the drawing button: set the tool, then dismiss.
                ffirma.setPaleta(CanvasFirma.tipoPaleta.linea);
                builder.dismiss();
            }
        });

        //cuadrado
        btncuadrado = (Button) view.findViewById(R.id.btncuadrado);
        btncuadrado.setBackgroundColor(Color.TRANSPARENT);
        btncuadrado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ffirma.setPaleta(CanvasFirma.tipoPaleta.cuadrado);
                builder.dismiss();
            }
        });

        //circulo
        btncirculo = (Button) view.findViewById(R.id.btncirculo);
        btncirculo.setBackgroundColor(Color.TRANSPARENT);
        btncirculo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ffirma.setPaleta(CanvasFirma.tipoPaleta.circulo);
                builder.dismiss();
            }
        });

        //cuadrado relleno
        btncuadradorelleno = (Button) view.findViewById(R.id.btncuadradorelleno);
        btncuadradorelleno.setBackgroundColor(Color.TRANSPARENT);
        btncuadradorelleno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ffirma.setPaleta(CanvasFirma.tipoPaleta.cuadradorelleno);
                builder.dismiss();
            }
        });

        //circulo relleno
        btncirculorelleno = (Button) view.findViewById(R.id.btncirculorelleno);
        btncirculorelleno.setBackgroundColor(Color.TRANSPARENT);
        btncirculorelleno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ffirma.setPaleta(CanvasFirma.tipoPaleta.circulorelleno);
                builder.dismiss();
            }
        });

        //texto
        btntexto = (Button) view.findViewById(R.id.btntexto);
        btntexto.setBackgroundColor(Color.TRANSPARENT);
        btntexto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ffirma.setPaleta(CanvasFirma.tipoPaleta.texto);
                builder.dismiss();
            }
        });

        // The view is returned unattached; abrePaleta sets it as the dialog's content.
        return view;
    }
}
