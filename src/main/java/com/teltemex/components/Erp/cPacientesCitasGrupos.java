/*
 * Dialog for updating one patient's entry in a group appointment: a title, observations and an
 * attendance switch. newInstance sets the fields. onCreateView shows the window title from
 * tituloventana, fills the two text fields and the switch, and shows the patient name as plain
 * text. Accept reads the title, observations and switch back into the fields, and
 * ejecutaActualziacion sends them with the appointment and patient ids. onFinishProcess reports
 * any error and closes the dialog.
 */
package com.teltemex.components.Erp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.teltemex.components.BaseDialogFragment;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONObject;

public class cPacientesCitasGrupos extends BaseDialogFragment implements View.OnClickListener {

    private ImageButton btncancelar;
    private ImageButton btnaceptar;
    private EditText etobservaciones;
    private EditText ettitulo;
    private String fobservaciones;
    private String ftitulo;
    /**
     * Window title, kept apart from ftitulo, which is the editable title text sent to the server.
     */
    private String ftituloventana;
    private int fidpacientescitasgrupos=-1;
    private int fidclcitas=-1;
    private int fidpacientes=-1;
    private String fpaciente=null;
    /**
     * Attendance as an int: 1 turns the switch on, any other value leaves it off, and accept
     * stores strictly 1 or 0.
     */
    private int fasiste=0;
    private TextView tvpacientes;
    private Switch scasiste;


    public cPacientesCitasGrupos() {
    }
    public void setTituloVentana(String eltitulo){
        ftituloventana=eltitulo;
    }
    public void setObservaciones(String observaciones){
        fobservaciones=observaciones;
    }
    public String getObservaciones(){
        return fobservaciones;
    }
    public void setTitulo(String eltitulo){
        ftitulo=eltitulo;
    }
    public void setIdclcitas(int id){
        fidclcitas=id;
    }
    public void setIdpacientes(int id){
        fidpacientes=id;
    }
    public void setPaciente(String p){
        fpaciente=p;
    }
    public void setAsiste(int asiste){
        fasiste=asiste;
    }
    public void setIdRegistro(int idpacientescitasgrupos){
        fidpacientescitasgrupos=idpacientescitasgrupos;
    }
    /**
     * Example: newInstance(7, 40, 12, name, 1, t, obs, w) opens with the switch on and w as the
     * window title; accepting with the switch turned off sends asiste=0 for appointment 40 and
     * patient 12.
     */
    public static cPacientesCitasGrupos newInstance(int idpacientescitasgrupos, int idclcitas, int idpacientes,String paciente,int asiste,String titulo,
                                                    String observaciones,String tituloventana){
        cPacientesCitasGrupos file = new cPacientesCitasGrupos();
        file.setTitulo(titulo);
        file.setObservaciones(observaciones);
        file.setIdRegistro(idpacientescitasgrupos);
        file.setIdclcitas(idclcitas);
        file.setIdpacientes(idpacientes);
        file.setPaciente(paciente);
        file.setAsiste(asiste);
        file.setTituloVentana(tituloventana);
        return file;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Do all the stuff to initialize your custom view


        final View view = inflater.inflate(R.layout.layout_mto_pacientescitasgrupo, container, false);
        getDialog().setTitle(ftituloventana);
        btncancelar = (ImageButton)view.findViewById(R.id.btncancelar);
        btncancelar.setOnClickListener(this);

        btnaceptar = (ImageButton)view.findViewById(R.id.btnaceptar);
        btnaceptar.setOnClickListener(this);

        etobservaciones = (EditText)view.findViewById(R.id.etobservaciones);
        etobservaciones.setText(fobservaciones);

        ettitulo = (EditText)view.findViewById(R.id.ettitulo);
        ettitulo.setText(ftitulo);

        tvpacientes= (TextView) view.findViewById(R.id.tvpacientes);
        // The patient name is display only and is never read back or sent.
        tvpacientes.setText(fpaciente);

        scasiste=(Switch) view.findViewById(R.id.scasiste);
        scasiste.setChecked(fasiste==1?true:false);

        return view;
    }


    @Override
    protected void onInitProcess() {}


    @Override
    protected void onCancelProcess() {

    }

    @Override
    protected void onProgressUpdateProcess(Integer progress) {

    }

    @Override
    protected void onFinishProcess(JSONObject jsonobject) {
        if (hayErrores()) {
            Utilidades.muestraMensajeToast(getActivity(),contextoApp.getTextoError());
        }
        // dismiss runs after the toast, so the dialog closes even on error.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btncancelar:
                // Cancel sends nothing and leaves the fields as they were.
                setRefrescar(false);
                dismiss();
                break;
            case R.id.btnaceptar:
                fobservaciones=etobservaciones.getText().toString();
                // All three values are read before sending, so the request carries what is on
                // screen at the moment of accept.
                ftitulo=ettitulo.getText().toString();
                if (scasiste.isChecked()){
                    fasiste=1;
                }else{
                    fasiste=0;
                }
                setRefrescar(true);
                ejecutaActualziacion();
                break;
        }

    }
    private void ejecutaActualziacion(){
        prepararComando();
        try {
            addParametroContextoHttp("idclcitas", String.valueOf(fidclcitas));
            // The option is fixed at 3 for every request from this dialog, and it goes to command
            // 506 along with the appointment and patient ids.
            addParametroContextoHttp("opcion","3");
            addParametroContextoHttp("asiste", String.valueOf(fasiste));
            addParametroContextoHttp("idpacientes",String.valueOf(fidpacientes));
            addParametroContextoHttp("titulo", ftitulo);
            addParametroContextoHttp("observaciones", fobservaciones);
            executeCommand("506", true);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
