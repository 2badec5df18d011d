/*
 * Administration utilities screen with two buttons. The first reads the company id from the
 * preferences and opens a document list through Utilidades.muestraListaDocumentos. The second
 * opens the document-management objects list, and only exists when tieneAccesoA(18) returns true.
 * The class extends frgBaseIFragmentoCMDListView but turns off its list behaviour: it returns no
 * table name and no adapter, reports every capability as false, and keeps the start command
 * disabled. The filter, cancel and progress callbacks do nothing.
 */
package com.teltemex.erp.fragmentos.Utilidades;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.preferencias.Preferencias;

public class frgUtilidadesAdministracion extends  frgBaseIFragmentoCMDListView {

    private Button btngestiondocumental;
    private Button btnobjetos;

    public frgUtilidadesAdministracion() {
        // Required empty public constructor
        super();
        // Turns off the base class's start command for this screen; onStart sets the flag again.
        setEjecutarComandoInicioEnOnStart(false);
    }

    public static frgUtilidadesAdministracion newInstance() {
        return new frgUtilidadesAdministracion();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_utilidades_administracion, container, false);


        btngestiondocumental = (Button)v.findViewById(R.id.btngestiondocumental);
        btngestiondocumental.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Preferences are read at click time, so the current company id is used;
                // Integer.parseInt throws NumberFormatException if the stored id is not numeric.
                Preferencias p = new Preferencias(getActivity(),false);
                // Passes the fixed value 32, the company id, -1 twice and the empresa string as
                // the title, in this order.
                Utilidades.muestraListaDocumentos(frgUtilidadesAdministracion.this,
                                                  32,
                                                  Integer.parseInt(p.getIdEmpresa()),
                                                  -1,
                                                  -1,
                                                  frgUtilidadesAdministracion.this.getString(R.string.empresa));

            }
        });

        btnobjetos = (Button)v.findViewById(R.id.btnobjetos);
        // The access check runs once, when the view is built; without access no listener is
        // attached.
        if (mainPlagiser.tieneAccesoA(18)) {

            btnobjetos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utilidades.muestraListaGDObjetos(frgUtilidadesAdministracion.this,
            								 frgUtilidadesAdministracion.this.getString(R.string.objetosgestiondocumental));

                }
            });
        }else{
            // GONE also frees the button's layout space, unlike INVISIBLE.
            btnobjetos.setVisibility(View.GONE);
        }


        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        // Sets the flag again just before super.onStart, so it is false when the base class's
        // onStart runs.
        setEjecutarComandoInicioEnOnStart(false);

        super.onStart();

    }

    @Override
    protected String getNombreTabla() {
        // Returning null here and from crearAdaptador leaves the base class with no table and no
        // adapter to load.
        return null;
    }

    @Override
    protected BaseAdapter crearAdaptador() {
        return null;
    }

    /**
     * All four capability flags are false, so the screen offers no filtering, search, editing or
     * deletion.
     */
    @Override
    public Boolean filtrable() {
        return false;
    }

    @Override
    public Boolean lupafiltrable() {
        return false;
    }

    @Override
    public Boolean editable() {
        return false;
    }

    @Override
    public Boolean borrable(){
        return false;
    }

    @Override
    public void filtro(String cadena_filtro) {

    }

    @Override
    public void procesoCancelado() {

    }

    @Override
    public void actualizaProgreso(Integer codigo){

    }

}
