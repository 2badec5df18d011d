/*
 * Edits or creates one vending collection record inside an actividadMto host, which holds the
 * record as a table whose first row is read through getRegistroMto. When not inserting,
 * ejecutaComandoInicio asks the server for the record with command 325, and resultadoComando
 * stores the reply in the host and fills the controls. When inserting, no record is loaded: the
 * local comes from the arguments and the user picks a serial number through a search screen. The
 * collected and failure amounts change only through a calculator dialog, which also recomputes the
 * commission amount. guardar copies the control values into a table and sends it with command 326,
 * whose reply resultadoComando also handles.
 */
package com.teltemex.erp.fragmentos.RecaudacionVending;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.TimeDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.components.cCalculadora;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.bdcom.Comunicador;
import com.teltemex.erp.bdcom.httpHandler;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;
import com.teltemex.interfaces.iFragmentoValidable;

import org.json.JSONObject;

public class frgMtoRecaudacionVending extends frgBaseIFragmentoCMD implements iFragmentoValidable, iFragmentoMto, View.OnClickListener {
	/**
	 * Maintenance mode from the arguments, VIEW if absent; comparing it with INSERT decides the
	 * layout, which search icon works and whether guardar builds a new row or reuses the loaded
	 * one.
	 */
	private int faccionMto;
	/**
	 * -1 while inserting, otherwise the idobjeto argument; sent as idvrecaudacion both when
	 * loading and when saving.
	 */
	private int fidregistro;
	private int fidobjetoorigen;
	private int fidentidadesorigen;
	/**
	 * Local of the visit, set only in onCreate (0 becomes -1) and sent as idlocalescliente on
	 * save.
	 */
	private int fidlocales;
	private String ftitulolocal;

	/**
	 * The recaudado and fallos fields, not the text boxes, are what setDatosEnRegistroMto saves;
	 * fimporte only holds the last value from calculaimportes for display.
	 */
	Double fimporterecaudado=0.0,fimportefallos=0.0,fimporte=0.0;
	/**
	 * 0 until a serial number is loaded or picked; sonValidosLosDatos rejects anything below 1.
	 */
	int fidnumeroseries=0;
	private EditText ettitulo;
	private EditText etlocalescliente;
	private EditText etproveedor;
	private EditText etobservaciones;
	private DateDisplayPicker dddfecha;
	private TimeDisplayPicker tphora;
	private EditText etimporterecaudado;
	private EditText etfallos;
	private EditText etcomision;
	private EditText etimporte;
	private ImageButton btnimporterecaudado;
	private ImageButton btnfallos;
	private TextView tvnumeroserie;
	private EditText etnumeroserie;
	private ImageView ivbuscarlocalescliente;
	private ImageView ivbuscarnumeroserie;
	/**
	 * Request codes that onActivityResult uses to tell which search screen returned.
	 */
	private final int c_buscarLocales=1;
	private final int c_buscarNumeroSerie=2;
	/**
	 * Returned by editable() and borrable(); not reassigned within this class.
	 */
	private boolean feditable=true;
	private boolean fborrable=false;
	/**
	 * Commission rate loaded from the record and used by calculaimportes; stays 0.00 when
	 * inserting, since nothing is loaded.
	 */
	private Double fcomision=0.00;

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
		return feditable;
	}

	@Override
	public Boolean borrable() {
		return fborrable;
	}

	@Override
	public Boolean borrar() {
		return true;
	}

	public frgMtoRecaudacionVending() {
		// Required empty public constructor
	}

	/**
	 * Returns the first row of the host's table, or null while the host has no record (before
	 * command 325 answers, or during an insert before saving); a non-null table is assumed to have
	 * at least one row.
	 */
	private CTFieldList getRegistroMto() {
		CTFieldList registro=null;
		CTTableFieldList tabla=(CTTableFieldList)((actividadMto)getActivity()).getRegistroMto();
		if (tabla!=null) {
			registro=(CTFieldList)tabla.getFields().get(0);
		}
		return registro;
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param idobjeto Id del registro a mostrar
	 * @param titulo tituto del registro
	 * @param accionmto accion de mantenimiento(INSERT,EDIT,VIEW,...)
	 * @param identiadadesOrigen identidades desde donde se llama. Ej:vcliente
	 * @param idobjetoOrigen id del origen (idvcliente)
	 * @param idlocalescliente id del local visita
	 * @param titulolocalescliente titulo del local de visita
	 * @return A new instance of fragment frgMtoRecaudacionVending.
	 */
	public static frgMtoRecaudacionVending newInstance(int idobjeto,String titulo,Integer accionmto,int identiadadesOrigen,int idobjetoOrigen,int idlocalescliente,String titulolocalescliente) {
		// The local of the visit travels under the keys idobjeto2 and titulo2, which onCreate
		// reads back.
		frgMtoRecaudacionVending fragment = new frgMtoRecaudacionVending();
		Bundle args = new Bundle();
		args.putInt("accionmto",accionmto);
		args.putInt("idobjeto", idobjeto);
		args.putString("titulo", titulo);
		args.putInt("identidadesorigen",identiadadesOrigen);
		args.putInt("idobjetoorigen",idobjetoOrigen);
		args.putInt("idobjeto2", idlocalescliente);
		args.putString("titulo2", titulolocalescliente);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			faccionMto = getArguments().getInt("accionmto", constantes.c_ACCION_MTO_VIEW.intValue());
			fidentidadesorigen=getArguments().getInt("identidadesorigen",0);
			fidobjetoorigen=getArguments().getInt("idobjetoorigen",0);
			// Set to -1 first so an insert keeps -1; only the else branch reads idobjeto.
			fidregistro=-1;
			fidlocales=getArguments().getInt("idobjeto2");
			// getInt returns 0 when the key is missing, so 0 is treated as no local and stored as
			// -1.
			if (fidlocales==0) {
				fidlocales=-1;
			}
			ftitulolocal =getArguments().getString("titulo2");
			// An insert has no stored record to fetch, so the start-time load command is turned
			// off.
			if (faccionMto==constantes.c_ACCION_MTO_INSERT.intValue()) {
				setEjecutarComandoInicioEnOnStart(false);
				Comunicador.getObjeto();
				setAccionMto(constantes.c_ACCION_MTO_INSERT);
			}
			else {
				fidregistro = getArguments().getInt("idobjeto");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.mto_recaudacion_vending, container, false);
		((actividadMto)getActivity()).muestraTvPendienteVerificar(false,"");
		ettitulo=(EditText)v.findViewById(R.id.ettitulo);
		etlocalescliente=(EditText)v.findViewById(R.id.etlocalescliente);
		etproveedor=(EditText)v.findViewById(R.id.etproveedor);
		etnumeroserie=(EditText)v.findViewById(R.id.etnumeroserie);
		dddfecha=(DateDisplayPicker)v.findViewById(R.id.dddfecha);
    	tphora=(TimeDisplayPicker)v.findViewById(R.id.tphora);
		etimporterecaudado=(EditText)v.findViewById(R.id.etimporterecaudado);
		etfallos=(EditText)v.findViewById(R.id.etfallos);
		etcomision=(EditText)v.findViewById(R.id.etcomision);
		etimporte=(EditText)v.findViewById(R.id.etimporte);
		etobservaciones=(EditText)v.findViewById(R.id.etobservaciones);
		btnimporterecaudado=(ImageButton)v.findViewById(R.id.btnimporterecaudado);
		btnimporterecaudado.setOnClickListener(this);
		btnfallos=(ImageButton)v.findViewById(R.id.btnfallos);
		btnfallos.setOnClickListener(this);
		tvnumeroserie=(TextView)v.findViewById(R.id.tvnumeroserie);
		ivbuscarlocalescliente=(ImageView)v.findViewById(R.id.ivbuscarlocalescliente);
		ivbuscarlocalescliente.setOnClickListener(this);
		ivbuscarnumeroserie=(ImageView)v.findViewById(R.id.ivbuscarnumeroserie);
		// Must run after every control above is found, because it touches them all; it also reads
		// faccionMto, already set in onCreate.
		habilitaControlesEdicion(((actividadMto)getActivity()).getEditando());

		LinearLayout llfilanumeroserie=(LinearLayout)v.findViewById(R.id.llfilanumeroserie);
		// Inserting shows the serial-number picker row, hides title, provider, commission and
		// serial label rows, and presets the local from the arguments; only in this mode does the
		// serial search icon get a click listener.
		if (faccionMto==constantes.c_ACCION_MTO_INSERT.intValue()) {
			v.clearFocus();
			Utilidades.escondeteclado(getActivity());
			llfilanumeroserie.setVisibility(View.VISIBLE);
			v.findViewById(R.id.idtrcomisionliquidacion).setVisibility(View.GONE);
			v.findViewById(R.id.idtrlabelcomisionliquidacion).setVisibility(View.GONE);
			v.findViewById(R.id.tvlabelnumeroserie).setVisibility(View.GONE);
			v.findViewById(R.id.tvnumeroserie).setVisibility(View.GONE);
			v.findViewById(R.id.tvtitulo).setVisibility(View.GONE);
			ettitulo.setVisibility(View.GONE);
			v.findViewById(R.id.tvproveedores).setVisibility(View.GONE);
			etproveedor.setVisibility(View.GONE);
			etlocalescliente.setText(ftitulolocal);
			etlocalescliente.setTag(fidlocales);
			ivbuscarnumeroserie.setOnClickListener(this);
		}
		else {
			llfilanumeroserie.setVisibility(View.GONE);
		}
		return v;
	}

	private void buscarLocalesCliente() {
		// Filters locals by the provider id in etproveedor's tag, which only asignaDatosControles
		// sets; habilitaControlesEdicion always hides the icon that calls this.
		setEjecutarComandoInicioEnOnStart(false);  //cuando cerremos el buscador no ejecutar el comando de inicio
		Intent i = new Intent(getActivity(), BuscadorFromWeb.class);
		i.putExtra("tabla", "localescliente");
		i.putExtra("columna", "titulo");
		i.putExtra("columna2", "idproveedores");
		i.putExtra("columna2valor", Utilidades.idTagTovalue(etproveedor.getTag().toString()));
		i.putExtra("busquedarapida", false);
		i.putExtra("cargardatosalinicio", true);
		i.putExtra("admitenull", true);
		i.putExtra("mostraropciontodos", false);
		i.putExtra("tituloventana",getResources().getString(R.string.local));
		startActivityForResult(i, c_buscarLocales);
	}

	private void buscarNumeroSerie() {
		setEjecutarComandoInicioEnOnStart(false);  //cuando cerremos el buscador no ejecutar el comando de inicio
		Intent i = new Intent(getActivity(), BuscadorFromWeb.class);
		i.putExtra("tabla", "numeroseries");
		i.putExtra("columna", "titulo");
		i.putExtra("columna2", "idlocalescliente");
		// Filters serial numbers by the local id in etlocalescliente's tag; when inserting,
		// onCreateView sets that tag from fidlocales, so it is -1 when no local was passed.
		i.putExtra("columna2valor", Utilidades.idTagTovalue(etlocalescliente.getTag().toString()));
		i.putExtra("busquedarapida", false);
		i.putExtra("cargardatosalinicio", true);
		i.putExtra("admitenull", true);
		i.putExtra("mostraropciontodos",false);
		i.putExtra("tituloventana",getResources().getString(R.string.numerodeserie));
		startActivityForResult(i, c_buscarNumeroSerie);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		int id;
		String titulo;
		// Cancelled searches change nothing, but the keyboard is still hidden below; a result
		// without an id gives -1.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode==c_buscarLocales) {
				id=data.getIntExtra("id",-1);
				etlocalescliente.setTag(id);
				titulo=data.getStringExtra("titulo");
				etlocalescliente.setText(titulo);
				if (getRegistroMto()!=null) {
					// The record is updated only if one is loaded; during an insert the host holds
					// none, so the tag and fidnumeroseries are what carry the choice to guardar.
					getRegistroMto().getField("idlocalescliente").setValue(String.valueOf(id));
				}
			}
			else if (requestCode==c_buscarNumeroSerie) {
				id=data.getIntExtra("id",-1);
				etnumeroserie.setTag(id);
				// This field, not the tag, is what validation checks and setDatosEnRegistroMto
				// saves.
				fidnumeroseries=id;
				titulo=data.getStringExtra("titulo");
				etnumeroserie.setText(titulo);
				if (getRegistroMto()!=null) {
					getRegistroMto().getField("idnumeroseries").setValue(String.valueOf(id));
				}
			}
		}
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void ejecutaComandoInicio() {
		// Fetches only when the host holds no record yet, so returning to the fragment does not
		// overwrite a loaded or half-edited record.
		if (getRegistroMto()==null) {
			Log.v("debug", "ejecutaComandoInicio");
			((iActividadCMD) getActivity()).prepararElComando();
			((iActividadCMD) getActivity()).showProgressDialog(true);
			((iActividadCMD) getActivity()).addElParametro("idvrecaudacion", String.valueOf(fidregistro));
			((iActividadCMD) getActivity()).addElParametro("opcion", String.valueOf(102));
			((iActividadCMD) getActivity()).addElParametro("subopcion", String.valueOf(204));
			((iActividadCMD) getActivity()).ejecutaElComando("325", this);
		}
	}

	@Override
	public void resultadoComando(JSONObject json) {
		// Without JSON the request failed; the else branch at the end shows error 0001 and reports
		// failure to the host.
		if (contextoApp.getHayJSON()) {  //si no hay json ha habido error
			try {
				Boolean control = ((actividadMto) getActivity()).hayErrores();
				int idcodigoerror=Integer.parseInt(contextoApp.getError());
				// Error codes 21, 22 and 23 are not fatal here: they fall through to the
				// per-command handling, where for 326 the error text is shown instead of closing
				// the screen.
				if (control && idcodigoerror != constantes.c_CODIGOERROR_21.intValue() && idcodigoerror != constantes.c_CODIGOERROR_22.intValue() && idcodigoerror != constantes.c_CODIGOERROR_23.intValue()) {
					((actividadMto) getActivity()).muestraFragmentoError();
					String cadena = contextoApp.getTextoError() + System.getProperty("line.separator") + httpHandler.getFultimoError();
					Utilidades.muestraMensajeToast(getActivity(), cadena, 2);
					((actividadMto) getActivity()).devuelveResultado(false);
				} else {
					// Both the load (325) and save (326) replies arrive here; the answering
					// command decides the branch.
					switch (Integer.parseInt(contextoApp.getComandoEntrada())) {
						case 325:
							if (contextoApp.getHayArrayJSon()) {
								// Only the first row of the reply is used; it becomes the host's
								// record before the controls are filled from it.
								JSONObject obj = contextoApp.getData().getJSONObject(0);
								((actividadMto) getActivity()).setRegistroMto(new CTTableFieldList("vrecaudacion",null,obj));
								setAccionMto(faccionMto);
								asignaDatosControles();
							} else {
								getActivity().setTitle(getResources().getString(R.string.recaudacion) + ": " + getResources().getString(R.string.nohaydatos));
								((actividadMto) getActivity()).muestraFragmentoError();
								((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoRecaudacionVending: error:0004");
							}
							break;
						case 326:
							// control is only true here when the error code was 21, 22 or 23;
							// otherwise the save succeeded and the host is told so.
							if (control) {
								((actividadMto) getActivity()).showAlertDialog(contextoApp.getError());
							} else {
								((actividadMto) getActivity()).devuelveResultado(true);
							}
							break;
					}
				}
			}
			catch(Exception e) {
				((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos)+ " frgMtoRecaudacionVending: error:0002");
				((actividadMto)getActivity()).devuelveResultado(false);
			}
		} else {
			((actividadMto)getActivity()).muestraFragmentoError();
			((actividadMto)getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos)+ " frgMtoRecaudacionVending: error:0001");
			((actividadMto)getActivity()).devuelveResultado(false);
		}
	}

	/**
	 * Called from inside resultadoComando's try, so a missing field or an amount that does not
	 * parse as a number ends in error 0002 and a failed result.
	 */
	private void asignaDatosControles() {
		CTFieldList registro=getRegistroMto();
		if (registro!=null) {

			ettitulo.setText(registro.getField("titulo").asString());
			etproveedor.setText(registro.getField("proveedores").asString());
			etproveedor.setTag(registro.getField("idproveedores").asString());
			dddfecha.setDate(registro.getField("fecha").asDate());
			tphora.setTime(registro.getField("hora").asTimeString());
			etlocalescliente.setText(registro.getField("localescliente").asString());
			// Tags keep the ids as strings; buscarLocalesCliente and buscarNumeroSerie read these
			// ids through Utilidades.idTagTovalue.
			etlocalescliente.setTag(registro.getField("idlocalescliente").asString());
			etnumeroserie.setText(registro.getField("numeroseries").asString());
			etnumeroserie.setTag(registro.getField("idnumeroseries").asString());
			fidnumeroseries=registro.getField("idnumeroseries").asInteger();

			// Each amount is also copied into its field, so the calculator opens with the loaded
			// value and a save without changes writes the same value back.
			Double valor=Double.parseDouble(registro.getField("importerecaudado").asString());
			etimporterecaudado.setText(Utilidades.mostrarDatoDecimal(valor.toString()));
			fimporterecaudado=valor;

			valor=Double.parseDouble(registro.getField("importefallos").asString());
			etfallos.setText(Utilidades.mostrarDatoDecimal(valor.toString()));
			fimportefallos=valor;

			valor=Double.parseDouble(registro.getField("comision").asString());
			etcomision.setText(Utilidades.mostrarDatoDecimal(valor.toString()));
			fcomision=valor;

			// The stored commission amount is shown as loaded; it is recomputed only after a
			// calculator value is accepted.
			valor=Double.parseDouble(registro.getField("importecomision").asString());
			etimporte.setText(Utilidades.mostrarDatoDecimal(valor.toString()));

			etobservaciones.setText(registro.getField("observaciones").asString());
			tvnumeroserie.setText(registro.getField("numeroserie").asString());
		}
	}

	/**
	 * Amounts are edited only through the calculator buttons, so only those buttons are enabled
	 * here. The local search icon is always hidden, and the serial search icon shows only when
	 * inserting and editing.
	 */
	public void habilitaControlesEdicion(Boolean editando) {
		dddfecha.setEnabled(editando);
		tphora.setEnabled(editando);
		etobservaciones.setEnabled(editando);
		btnfallos.setEnabled(editando);
		btnimporterecaudado.setEnabled(editando);

		ivbuscarlocalescliente.setVisibility(View.GONE);
		if (faccionMto==constantes.c_ACCION_MTO_INSERT.intValue()) {
			if (editando) {
				ivbuscarnumeroserie.setVisibility(View.VISIBLE);
			}
			else {
				ivbuscarnumeroserie.setVisibility(View.GONE);
			}
		}
		else {
			ivbuscarnumeroserie.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes into row 0 only the values this screen can change; the amounts come from the
	 * calculator fields, not the text boxes. In an insert, fidnumeroseries 0 would be written as
	 * "0", but validation blocks that.
	 */
	protected void setDatosEnRegistroMto(CTTableFieldList tabla) {
		tabla.get(0).getField("fecha").setValue(dddfecha.getDateAsISO());
		tabla.get(0).getField("hora").setValue(tphora.getTime());
		tabla.get(0).getField("observaciones").setValue(etobservaciones.getText().toString());
		tabla.get(0).getField("idnumeroseries").setValue(String.valueOf(fidnumeroseries));
		tabla.get(0).getField("importerecaudado").setValue(String.valueOf(fimporterecaudado));
		tabla.get(0).getField("importefallos").setValue(String.valueOf(fimportefallos));
	}

	@Override
	public boolean sonValidosLosDatos() {
		// For example, a new record with no serial picked keeps 0 and fails; a loaded record with
		// idnumeroseries 7 passes.
		if (fidnumeroseries<1) {
			((actividadMto)getActivity()).showAlertDialog(getString(R.string.numerodeserie)+" "+getString(R.string.debecontenervalor));
			return false;
		}
		return true;
	}

	/**
	 * Always returns true at once; the real outcome arrives later in resultadoComando under
	 * command 326.
	 */
	@Override
	public Boolean guardar() {
		//construir en el formato de la entidad para enviarle al web service
		CTTableFieldList tabla=null;
		if (faccionMto==constantes.c_ACCION_MTO_INSERT.intValue()){
			tabla=getDatosParaInsert();
		}
		else {
			// Editing reuses the host's loaded record, so fields this screen does not change are
			// sent back as loaded.
			tabla=(CTTableFieldList)((actividadMto)getActivity()).getRegistroMto();
		}
		setDatosEnRegistroMto(tabla);
		ejecutaComandoGuardar(fidregistro,tabla);
		return true;
	}


	/**
	 * The parameter hides the field of the same name; guardar passes that field, so they hold the
	 * same value.
	 */
	private void ejecutaComandoGuardar(int fidregistro,CTTableFieldList tabla) {
		//Envio del comando al servidor para guardar los datos
		Log.v("debug","ejecutaComandoInicio");
		((iActividadCMD)getActivity()).prepararElComando();
		((iActividadCMD)getActivity()).showProgressDialog(true);
		((iActividadCMD)getActivity()).addElParametro("idvrecaudacion", String.valueOf(fidregistro));
		((iActividadCMD)getActivity()).addElParametro("idlocalescliente", String.valueOf(fidlocales));
		// The origin object is sent as a task item only when one was given (greater than 0).
		if (fidobjetoorigen>0) {
			((iActividadCMD) getActivity()).addElParametro("iditemslistatareas", String.valueOf(fidobjetoorigen));
		}
		((iActividadCMD)getActivity()).addElParametro("json", tabla.getJSON().toString() );
		((iActividadCMD)getActivity()).ejecutaElComando("326",this);
	}


	/**
	 * Builds a one-row table with null values for setDatosEnRegistroMto to fill; the origin entity
	 * and object are added only when an origin was given, and the local is not a field here but
	 * goes as a separate parameter in ejecutaComandoGuardar.
	 */
	protected CTTableFieldList getDatosParaInsert() {
		CTTableFieldList tabla=new CTTableFieldList("vrecaudacion");
		CTFieldList registro=new CTFieldList(tabla);
		registro.addField("idnumeroseries", CTField.typedata.ftinteger,null);
		if (fidentidadesorigen>0) {
			registro.addField("identidades", CTField.typedata.ftinteger,String.valueOf(fidentidadesorigen));
			registro.addField("idobjeto", CTField.typedata.ftinteger,String.valueOf(fidobjetoorigen));
		}
		registro.addField("observaciones", CTField.typedata.ftstring,  null);
		registro.addField("fecha", CTField.typedata.ftdate,null);
		registro.addField("hora", CTField.typedata.fttime, null);
		registro.addField("importerecaudado", CTField.typedata.ftfloat,null);
		registro.addField("importefallos", CTField.typedata.ftfloat, null);
		tabla.add(registro);
		return tabla;
	}

	@Override
	public void cargarDatosAux(String tipo, Integer id, String titulo, Integer id2,Integer id3,Integer id4,Integer id5) {

	}

	@Override
	public void recargarDatos() {

	}

	@Override
	public void filtro(String filtro) {

	}

	@Override
	public void enEdicion(Boolean editando) {
		// The argument is ignored: entering edit mode always enables the controls.
		habilitaControlesEdicion(true);
	}

	@Override
	public void cancelaEdicion() {
		habilitaControlesEdicion(false);
	}

	@Override
	public void setAccionMto(int op) {

	}

	@Override
	public void actualizaProgreso(Integer progress) {

	}

	@Override
	public void procesoCancelado() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnimporterecaudado:
				ejecutaCalculadoraControl(v.getId(),getString(R.string.recaudacion),fimporterecaudado);
				break;
			case R.id.btnfallos:
				ejecutaCalculadoraControl(v.getId(),getString(R.string.fallos),fimportefallos);
				break;
			case R.id.ivbuscarlocalescliente:
				buscarLocalesCliente();
				break;
			case R.id.ivbuscarnumeroserie:
				buscarNumeroSerie();
				break;
		}
	}

	/**
	 * Does nothing unless the host is editing. Any open calculator with the same tag is removed
	 * first, so only one shows at a time; idcontrol comes back to the listener to tell which
	 * amount was edited.
	 */
	private void ejecutaCalculadoraControl(final int idcontrol,String titulo,Double valor) {
		if (!((actividadMto) getActivity()).getEditando()) {
			return;
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialogcalculadora");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		cCalculadora calc=cCalculadora.newInstance(idcontrol,titulo,valor);
		//seteamos el listener para los eventos del dialog
        calc.setIDialogFragmentCalculadora(new cCalculadora.IDialogFragmentCalculadora() {
			@Override
			public void manejadorDialogFragmentCalculadoraClose(DialogInterface dialog,int id, boolean aceptado, Double valor) {
				// Cancelling changes nothing; accepting updates the text box, the field and, if
				// loaded, the record, then recomputes the commission amount.
				if (aceptado) {
					String cadena = Utilidades.mostrarDatoDecimal("" + valor);
					switch (id) {
						case R.id.btnimporterecaudado:
							etimporterecaudado.setText(cadena);
							fimporterecaudado=valor;
							if (getRegistroMto()!=null) {
								getRegistroMto().getField("importerecaudado").setValue(String.valueOf(fimporterecaudado));
							}
							break;
						case R.id.btnfallos:
							etfallos.setText(cadena);
							fimportefallos=valor;
							if (getRegistroMto()!=null) {
								getRegistroMto().getField("importefallos").setValue(String.valueOf(fimportefallos));
							}
							break;
					}
					calculaimportes();
				}
			}
		});
		calc.show(ft,"dialogcalculadora");

	}

	private void calculaimportes() {
		// The commission is applied to the net amount: for example, 100.0 collected and 10.0 in
		// failures passes 90.0 with fcomision, which is 0.00 during an insert.
		fimporte= cCalculadora.Devuelve_importe_de_comision((fimporterecaudado-fimportefallos),fcomision);
		etimporte.setText(Utilidades.mostrarDatoDecimal("" + fimporte));
	}
}
