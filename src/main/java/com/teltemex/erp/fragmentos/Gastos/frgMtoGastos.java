/*
 * Maintains one expense record that the hosting actividadMto owns, with fRegistroMto as this
 * fragment's cached reference to it. In insert mode the fragment builds a new CGasto at once; in
 * any other mode it asks for the record with command 605 and builds the view when the reply
 * reaches resultadoComando. Saving and deleting send 601, 602 or 603, chosen from the record's
 * action mode, and the reply returns to the same resultadoComando. The single tab hosts
 * frgMtoGastosGeneral, which copies its controls into the record and validates them before
 * anything is sent.
 */
package com.teltemex.erp.fragmentos.Gastos;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltemex.components.Utilidades;
import com.teltemex.erp.AgoraERP;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.httpHandler;
import com.teltemex.erp.bdcom.tablas.Gastos.CGasto;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMD;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;
import com.teltemex.interfaces.iFragmentoMto;

import org.json.JSONObject;

/**
 * Mantenimiento de gastos e ingresos (opción 11 de actividadMto). Contiene la pestaña general
 * frgMtoGastosGeneral. Comandos: 605 lee el gasto, 601 lo inserta, 602 lo modifica y 603 lo borra.
 */
public class frgMtoGastos extends frgBaseIFragmentoCMD implements iFragmentoMto {

	/**
	 * Points at the activity's record. Whenever the activity's record is replaced, assignRegistro
	 * must run again, or this field keeps the old object.
	 */
	protected CGasto fRegistroMto;

	/**
	 * Action read from the arguments. It is applied again to each record a 605 reply creates,
	 * because a record built from data does not get this mode itself.
	 */
	private int faccionMto;
	/**
	 * -1 when inserting, otherwise the expense id. It is sent as idgastos with 605 and is written
	 * back into a pending insert that comes back with id -1.
	 */
	private int fidregistro;
	private int fidusuarios;
	private String ftitulousuario = "";

	/**
	 * Both flags are cleared when the loaded expense has verificado = 1 or the reply carries code
	 * 23. The activity then re-reads them through resetMenu.
	 */
	private boolean feditable = true;
	private boolean fborrable = false;

	private ActionBar actionBar;
	private ActionBar.Tab tabGeneral;
	private Fragment frgMtoGastosGeneral;
	/**
	 * Shared by the tab and the fragment transaction, so enEdicion can find the general fragment
	 * by this tag.
	 */
	private final String c_TAG_TAB_GENERAL = "GENERAL";

	// ***********************************************************************************************
	// gestión del registro
	// ***********************************************************************************************

	protected void assignRegistro() {
		this.fRegistroMto = getRegistroMto();
	}

	private CGasto getRegistroMto() {
		// Requires the activity to be an actividadMto holding a CGasto or null; any other record
		// type fails the cast.
		return (CGasto) ((actividadMto) getActivity()).getRegistroMto();
	}

	@Override
	public void setAccionMto(int accion) {
		this.fRegistroMto.setAccionMto(accion);
	}

	private boolean modo_insert() {
		// The modo_ checks read the mode stored in the record, not faccionMto. For example,
		// setAccionMto can switch the record to delete mode before borrar sends 603.
		return (this.fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT.intValue());
	}

	private boolean modo_update() {
		return (this.fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_UPDATE.intValue());
	}

	private boolean modo_delete() {
		return (this.fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_DELETE.intValue());
	}

	// ***********************************************************************************************
	// generales del fragmento
	// ***********************************************************************************************

	public frgMtoGastos() {
		super();
	}

	/**
	 * idobjeto es el usuario al insertar y el id del gasto en los demás modos.
	 */
	public static frgMtoGastos newInstance(int idobjeto, String titulo, int faccion) {
		// The arguments survive the fragment being recreated, and onCreate reads them back.
		frgMtoGastos f = new frgMtoGastos();

		Bundle args = new Bundle();
		args.putInt("accionmto", faccion);
		args.putInt("idobjeto", idobjeto);
		args.putString("titulo", titulo);

		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before the mode is known. Outside insert mode the record may still be null here; it
		// is only dereferenced after a 605 reply.
		assignRegistro();
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			// If the action is missing, the fragment falls back to view mode and loads with 605.
			faccionMto = getArguments().getInt("accionmto", constantes.c_ACCION_MTO_VIEW);

			// Al insertar no se carga nada: se crea el gasto nuevo con el usuario recibido.
			if (faccionMto == constantes.c_ACCION_MTO_INSERT) {
				// Nothing is read from the service for a new record, so the start-up command is
				// turned off.
				setEjecutarComandoInicioEnOnStart(false);

				fidregistro = -1;

				fidusuarios = getArguments().getInt("idobjeto");
				// A user id of 0 becomes -1, which validadatos treats as not selected. Saving with
				// idobjeto 0 therefore reports the user as required.
				if (fidusuarios == 0) {
					fidusuarios = -1;
				}
				ftitulousuario = getArguments().getString("titulo");
				if (ftitulousuario == null) {
					ftitulousuario = "";
				}

				((actividadMto) getActivity()).setRegistroMto(new CGasto(AgoraERP.getAppContext(), fidusuarios, ftitulousuario));
				// Se vuelve a tomar el registro nuevo antes de fijarle el modo.
				assignRegistro();

				// Only possible after the new record has been assigned; before that, this call
				// would change the old record's mode.
				this.setAccionMto(constantes.c_ACCION_MTO_INSERT);
			} else {
				fidregistro = getArguments().getInt("idobjeto");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragmentmto_main, container, false);

		((actividadMto) getActivity()).muestraTvPendienteVerificar(false, "");
		// Al insertar la vista se monta ya; en otro caso al llegar la respuesta del 605.
		if (faccionMto == constantes.c_ACCION_MTO_INSERT) {
			// The view can be built now because the record already exists; outside insert mode
			// this waits for the 605 reply.
			inicializaVista();
			v.clearFocus();
			Utilidades.escondeteclado(getActivity());
		}

		return v;
	}

	// ***********************************************************************************************
	// comandos
	// ***********************************************************************************************

	@Override
	public void resultadoComando(JSONObject json) {

		Boolean hayerror = false;

		// Without JSON the fragment shows error 0001 and returns a failed result.
		if (contextoApp.getHayJSON()) {
			try {
				hayerror = ((actividadMto) getActivity()).hayErrores();
				// Any exception in this block, including a non-numeric error code, ends in error
				// 0002 and a failed result.
				int fcodigoerror = Integer.parseInt(contextoApp.getError());

				// los codigos 21, 22 y 23 indican registro pendiente de verificar, no un error
				if (hayerror && fcodigoerror != constantes.c_CODIGOERROR_21 && fcodigoerror != constantes.c_CODIGOERROR_22 && fcodigoerror != constantes.c_CODIGOERROR_23) {
					((actividadMto) getActivity()).muestraFragmentoError();

					String mensajeerror = contextoApp.getTextoError() + System.getProperty("line.separator") + httpHandler.getFultimoError();
					Utilidades.muestraMensajeToast(getActivity(), mensajeerror, 2);
					((actividadMto) getActivity()).devuelveResultado(false);
				} else {
					// The incoming command number chooses the branch. 601 to 603 report success
					// and return true to the activity, 605 rebuilds the record, and any other
					// number does nothing.
					switch (Integer.parseInt(contextoApp.getComandoEntrada())) {
						case 601:
						case 602:
						case 603:
							Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.tareaOK), 0);
							((actividadMto) getActivity()).devuelveResultado(true);
							break;

						case 605:
							// With no rows, the title shows no data and error 0004 is raised.
							if (contextoApp.getHayArrayJSon()) {
								((actividadMto) getActivity()).setRegistroMto(new CGasto(contextoApp.getData()));
								// The order matters: the record is placed in the activity, the
								// cache is refreshed, its mode is set, and then inicializaVista
								// reads concepto and the mode from that record.
								assignRegistro();
								setAccionMto(faccionMto);
								inicializaVista();
								// Un gasto verificado (cerrado) no se puede modificar ni borrar.
								if (fRegistroMto.getGasto().getFieldByNameFromIndex(0, "verificado").asInteger().intValue() == 1) {
									feditable = false;
									fborrable = false;
									((actividadMto) getActivity()).resetMenu();
								}
								// Codes 21, 22 and 23 reach this branch even when hayErrores is
								// true. Each one shows its pending message, both in a dialog and
								// in the pending banner.
								if (fcodigoerror == constantes.c_CODIGOERROR_21) {
									// Un alta pendiente puede llegar con id -1: se pone el id pedido.
									if (fRegistroMto.getGasto().getFieldByNameFromIndex(0, "idgastos").asString().equals("-1")) {
										// Keeps the requested id, so that a later 602 or 603 sends
										// a real idgastos instead of -1.
										fRegistroMto.getGasto().getFieldByNameFromIndex(0, "idgastos").setValue(String.valueOf(fidregistro));
									}
									String mensaje = getResources().getString(R.string.pendienteinsert);
									Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), mensaje, 1);
									((actividadMto) getActivity()).muestraTvPendienteVerificar(true, mensaje);
								}
								if (fcodigoerror == constantes.c_CODIGOERROR_22) {
									String mensaje = getResources().getString(R.string.pendienteupdate);
									Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), mensaje, 1);
									((actividadMto) getActivity()).muestraTvPendienteVerificar(true, mensaje);
								}
								if (fcodigoerror == constantes.c_CODIGOERROR_23) {
									// A pending delete blocks editing and deleting, as a verified
									// expense does.
									feditable = false;
									fborrable = false;
									((actividadMto) getActivity()).resetMenu();
									String mensaje = getResources().getString(R.string.pendientedelete);
									Utilidades.muestraVentanaMensaje(getActivity(), getResources().getString(R.string.aviso), mensaje, 1);
									((actividadMto) getActivity()).muestraTvPendienteVerificar(true, mensaje);
								}
							} else {
								((actividadMto) getActivity()).setTitle(getResources().getString(R.string.gasto) + ": " + getResources().getString(R.string.nohaydatos));
								((actividadMto) getActivity()).muestraFragmentoError();
								((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoGastos: error:0004");
							}
							break;

						default:
							break;
					}
				}
			} catch (final Exception e) {
				((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoGastos: error:0002");
				((actividadMto) getActivity()).devuelveResultado(false);
			}
		} else {
			((actividadMto) getActivity()).muestraFragmentoError();
			((actividadMto) getActivity()).showAlertDialog(getResources().getString(R.string.jsonnohaydatos) + " frgMtoGastos: error:0001");
			((actividadMto) getActivity()).devuelveResultado(false);
		}
	}

	/**
	 * Sets the title on every call, but builds the tab only once. A second 605 reply after
	 * recargarDatos therefore only renames the screen.
	 */
	private void inicializaVista() {
		if (modo_insert()) {
			getActivity().setTitle(getResources().getString(R.string.nuevogasto));
		} else {
			getActivity().setTitle(getResources().getString(R.string.gasto) + ": " + getRegistroMto().getGasto().getFieldByNameFromIndex(0, "concepto").asString());
		}

		// La pestaña se crea una sola vez; una recarga solo cambia el título.
		if (actionBar == null) {
			// The action bar switches to tab navigation, and the general fragment is attached
			// through the listener when the tab is added and selected.
			actionBar = getActivity().getActionBar();

			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setStackedBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.fondopestanias, null));
			tabGeneral = actionBar.newTab().setText(getResources().getString(R.string.gasto));
			tabGeneral.setTag(c_TAG_TAB_GENERAL);

			frgMtoGastosGeneral = new frgMtoGastosGeneral();
			tabGeneral.setTabListener(new MtoTabListener(frgMtoGastosGeneral));

			actionBar.addTab(tabGeneral);
		}
	}

	/**
	 * Only sends 605 while the activity holds no record, which is why recargarDatos clears it
	 * first.
	 */
	@Override
	protected void ejecutaComandoInicio() {
		// Solo se pide el gasto si la actividad no tiene registro; recargarDatos lo vacía antes.
		if (getRegistroMto() == null) {
			((iActividadCMD) getActivity()).prepararElComando();
			((iActividadCMD) getActivity()).showProgressDialog(true);
			((iActividadCMD) getActivity()).addElParametro("idgastos", String.valueOf(fidregistro));
			((iActividadCMD) getActivity()).ejecutaElComando("605", this);
		}
	}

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
		// editable and borrable report the flags that the 605 reply may have cleared.
		return this.feditable;
	}

	@Override
	public Boolean borrable() {
		return this.fborrable;
	}

	@Override
	public void cancelaEdicion() {

	}

	@Override
	public Boolean borrar() {
		// Envía el 603 cuando el registro ya está en modo borrado.
		ejecutaComando();
		// Returns true as soon as the command is sent; success or failure arrives later in
		// resultadoComando.
		return true;
	}

	@Override
	public void recargarDatos() {
		((actividadMto) getActivity()).setRegistroMto(null);
		// The record is cleared first, so the null check in ejecutaComandoInicio lets 605 go out;
		// the reply then replaces the record.
		setEjecutarComandoInicioEnOnStart(false);
		ejecutaComandoInicio();
	}

	@Override
	public void filtro(String filtro) {

	}

	@Override
	public void cargarDatosAux(String tipo, Integer id, String titulo, Integer id2, Integer id3, Integer id4, Integer id5) {

	}

	@Override
	public void procesoCancelado() {

	}

	@Override
	public void actualizaProgreso(Integer progreso) {

	}

	/**
	 * La pestaña copia sus controles al registro, se valida y, si todo es correcto, se envía.
	 */
	@Override
	public Boolean guardar() {
		// The message is emptied first, because validadatos only appends to it. saveData must run
		// before validation, which reads the record's fields.
		fRegistroMto.setmsgvalidadatos("");
		((frgMtoGastosGeneral) frgMtoGastosGeneral).saveData();

		validadatos();
		if (fRegistroMto.getmsgvalidadatos().isEmpty()) {
			//ponerlo en los datos SOLO A LA HORA DE GUARDAR
			fRegistroMto.getGasto().getFieldByNameFromIndex(0, "pendienteverificar").setValue("1");
			ejecutaComando();
			return true;
		} else {
			// The dialog shows every failed check at once, one per line.
			Utilidades.muestraVentanaMensaje(getActivity(), "Error validaci\u00f3n", fRegistroMto.getmsgvalidadatos(), 2);
		}
		return false;
	}

	/**
	 * Cada comprobación fallida añade una línea al mensaje de validación del registro. En los id,
	 * "-1" y "" cuentan como no seleccionado.
	 */
	private void validadatos() {
		// Each failure appends one line. For example, an empty cantidad together with
		// idconceptosgastos "-1" gives two lines, so guardar sends nothing.
		if (!((frgMtoGastosGeneral) frgMtoGastosGeneral).validaDatos()) {
			fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.gasto) + " : " + getString(R.string.revisedatosnovalidos) + " \n");
		}

		if (fRegistroMto.getGasto().getFieldByNameFromIndex(0, "cantidad").asString().isEmpty()) {
			fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.cantidad) + " : " + getString(R.string.datoobligatorio) + " \n");
		}

		String idconceptosgastos = fRegistroMto.getGasto().getFieldByNameFromIndex(0, "idconceptosgastos").asString();
		if (idconceptosgastos.equals("-1") || idconceptosgastos.equals("")) {
			fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.enconceptode) + " : " + getString(R.string.datoobligatorio) + " \n");
		}

		String idusuarios = fRegistroMto.getGasto().getFieldByNameFromIndex(0, "idusuarios").asString();
		if (idusuarios.equals("-1") || idusuarios.equals("")) {
			fRegistroMto.setmsgvalidadatos(fRegistroMto.getmsgvalidadatos() + getString(R.string.usuario) + " : " + getString(R.string.datoobligatorio) + " \n");
		}
	}

	/**
	 * El comando sigue el modo del registro: insertar 601, modificar 602 y borrar 603.
	 */
	private void ejecutaComando() {
		((actividadMto) getActivity()).prepararComando();
		((actividadMto) getActivity()).ctxhttp.setShowProgresssdialog(true);

		try {
			((actividadMto) getActivity()).addParametroContextoHttp("idgastos", fRegistroMto.getGasto().getFieldByNameFromIndex(0, "idgastos").asString());
			((actividadMto) getActivity()).addParametroContextoHttp("json", fRegistroMto.getJSONString());
		} catch (Exception e) {
			// If building the parameters fails, a toast shows the error, but the command below is
			// still chosen and sent.
			e.printStackTrace();
			Utilidades.muestraMensajeToast(((actividadMto) getActivity()), e.getMessage());
		}

		// Update and delete are checked separately. A record in view mode matches none of the
		// three, and no command is sent.
		if (modo_insert()) {
			((iActividadCMD) getActivity()).showProgressDialog(false);
			((actividadMto) getActivity()).executeCommand("601");
			Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.insertandoregistro), 0);
		} else {
			if (modo_update()) {
				((iActividadCMD) getActivity()).showProgressDialog(false);
				((actividadMto) getActivity()).executeCommand("602");
				Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.modificandoregistro), 0);
			}
			if (modo_delete()) {
				((iActividadCMD) getActivity()).showProgressDialog(false);
				((actividadMto) getActivity()).executeCommand("603");
				Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.borrandoregistro), 0);
			}
		}
	}

	@Override
	public void enEdicion(Boolean editando) {
		// The lookup returns null while the general tab is not attached, and then nothing changes.
		frgMtoGastosGeneral fragmentgeneral = (frgMtoGastosGeneral) getFragmentManager().findFragmentByTag(c_TAG_TAB_GENERAL);

		if (fragmentgeneral != null) {
			fragmentgeneral.habilitaControlesEdicion(editando);
		}
	}

	/**
	 * Ties the tab to one fragment instance. Selecting the tab replaces the container's content
	 * with that fragment; leaving the tab removes it.
	 */
	private class MtoTabListener implements ActionBar.TabListener {

		Fragment fragment;

		public MtoTabListener(Fragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// La etiqueta de la pestaña es la del fragmento, la que busca enEdicion.
			ft.replace(R.id.frame_mto_container, fragment, tab.getTag().toString());
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// The same fragment instance is kept, so selecting the tab again re-adds the object
			// that guardar casts.
			ft.remove(fragment);
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
