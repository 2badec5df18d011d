package com.teltemex.erp.actividadesErp.Trabajo;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadBaseFragmentos;
import com.teltemex.erp.fragmentos.Trabajo.frgTrabajosAnteriores;

/**
 * Shows the previous jobs through frgTrabajosAnteriores for the job given by the caller.
 */
public class actividadTrabajosAnteriores extends actividadBaseFragmentos {
    private   Integer      fidtrabajos ;          //Identificador de trabajos

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividadmto_main);

        //Asignamos el label de que hay pendiente de verificar
        TextView tvpendienteverificar = (TextView)findViewById(R.id.tvpendienteverificar) ;
        tvpendienteverificar.setVisibility(View.INVISIBLE);



        //Si viene de una rotación rellenamos los datos con los valores de la rotación
        if (savedInstanceState == null) {
            //Obtenemos los valores de la actividad que nos llama
            Bundle extras = getIntent().getExtras();

            // The caller must pass "idtrabajos" as a String, and parseInt throws
            // NumberFormatException if it is not a number. On recreation the key is read back from
            // the saved state as a String under the same name.
            if (extras != null) {
                //Asignamos la clave
                    fidtrabajos =  Integer.parseInt(extras.getString("idtrabajos")) ;
                }
            else {
                //Mensaje de error
                Utilidades.muestraMensajeToast(this, getResources().getString(R.string.errorparametroentrada) + " Trabajos: 001") ;
            }
        } else {
            //Asignamos la clave
            fidtrabajos =  Integer.parseInt((String) savedInstanceState.getSerializable("idtrabajos"));
        }

        //Cargamos el fragmento
        cargaFragmento() ;
    }

    /**
     * replace removes any fragment already in frame_container, so recreating the activity does not
     * stack a second copy.
     */
    private void cargaFragmento() {
        fragmentoCMD  = frgTrabajosAnteriores.newInstance(fidtrabajos);

        // Usar la clase Fragment Manager
        getFragmentManager().beginTransaction().replace(R.id.frame_container, (Fragment) fragmentoCMD).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Guardamos la clave para la recreación
        if (fidtrabajos != null) {
            outState.putString("idtrabajos", String.valueOf(fidtrabajos));
        }
    }

    @Override
    protected int getIDFrameContainer() {
        return  R.id.frame_container  ;
    }
}
