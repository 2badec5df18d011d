/*
 * Shows a list of intermediaries fetched with remote command 550 and lets the user open, create or
 * act on each one. onCreateView builds the list, a province combo, a search icon and a new-record
 * button. Province changes, filter text, the start hook and successful maintenance results all
 * call ejecutaComando; the activity runs the command and the base class fills the list through
 * crearAdaptador. A long press shows a context menu limited by access rights and by which contact
 * data the row holds, and each option opens a related screen, dialer, mail, map or document list.
 * Request code 8 returns a province choice and 9 returns from maintenance; only these two are
 * handled here.
 */
package com.teltemex.erp.fragmentos.Intermediarios;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadLista;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromDB;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.interfaces.iActividadCMD;

import org.json.JSONObject;

public class frgListaIntermediarios extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener {

	//OPCIONES MENU CONTEXTUAL
	private static final int c_opcion_clientes 			= 0;
	private static final int c_opcion_oportunidades     = 1;
	private static final int c_opcion_recibos           = 2;
	private static final int c_opcion_locales           = 3;
	private static final int c_opcion_presupuestos      = 4;
	private static final int c_opcion_llamar_movil 		= 5;
	private static final int c_opcion_llamar_fijo 		= 6;
	private static final int c_opcion_enviar_correo 	= 7;
	private static final int c_opcion_mapa 			    = 8;
	private static final int c_opcion_tratamientos 		= 9;
    private static final int c_opcion_gestiondocumental = 10;

    private ListView flistaintermediarios;
	/**
	 * Labels for the context menu; each array index is used as the menu item id, so the order of
	 * the array must match the c_opcion constants above.
	 */
	private String[] menuItems;

	/**
	 * Province filter whose selected id is sent as "idprovincias" with every list request.
	 */
	private ComboBoxSelectListFromDB fcomboboxprovincias;

	//region NEW INSTANCE
	public static frgListaIntermediarios newInstance() {
		frgListaIntermediarios fragment = new frgListaIntermediarios();
		return fragment;
	}

	/**
	 * The start flag is turned off here and again before every screen launch from this fragment;
	 * the list is loaded by the combo listener, the filter, the start hook and maintenance results
	 * instead.
	 */
	public frgListaIntermediarios() { setEjecutarComandoInicioEnOnStart(false);
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
	}

	//endregion

	//region onCreateView
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((iActividadCMD)getActivity()).setFiltro("");
		// The activity filter is cleared before inflating, so the first request built in
		// ejecutaComando sends an empty "filtro".
		View v = inflater.inflate(R.layout.fragment_listaintermediarios, container, false);

		flistaintermediarios =  (ListView) v.findViewById(R.id.lvintermediarios);
		flistaintermediarios.setOnItemClickListener(this);

		// The list is handed to the base class as its record view and also registered for the
		// context menu, whose handlers below check for this view's id.
		setRegistros(flistaintermediarios);
		registerForContextMenu(getRegistros()); //Registramos el context menu en la lista

		//region CARGAMOS EL MENU CONTEXTUAL AL MANTENER LA OPCION REGISTRADA EN EL ONCREATEVIEW
		menuItems = getResources().getStringArray(R.array.listaopcionesmenuintermediarios);
		//endregion

		//region CAMPOS SELECT
		DBAdaptador db = DBAdaptador.getInstance();
		// The shared database adapter is opened first because the combo reads its provinces from
		// that database handle.
		db.open(getActivity());

		fcomboboxprovincias = (ComboBoxSelectListFromDB) v.findViewById(R.id.cbprovincias);
		fcomboboxprovincias.open(db.getDb());
		// The combo starts at value 0, which is also what the first request sends as
		// "idprovincias" unless the user picks a province.
		fcomboboxprovincias.setValue(0);
		fcomboboxprovincias.setColorTexto(Color.WHITE);
		fcomboboxprovincias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The keyboard is hidden before reloading so it does not cover the refreshed list;
				// every selection runs a new request with the progress dialog shown.
				Utilidades.escondetecladofragment(view.getContext(), view);
				ejecutaComando(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		ImageView ivbuscarprovincia = (ImageView) v.findViewById(R.id.ivbuscar);
		ivbuscarprovincia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a search screen over column "titulo" of table "provincias"; the chosen id
				// comes back through onActivityResult with request code 8.
				Intent intentbuscar = new Intent(frgListaIntermediarios.this.getActivity(), BuscadorFromDB.class);
				intentbuscar.putExtra("tabla","provincias");
				intentbuscar.putExtra("columna","titulo");
				intentbuscar.putExtra("tituloventana", getResources().getString(R.string.provincia));
				startActivityForResult(intentbuscar, 8);
			}
		});
		//endregion

		//region BTN INSERTAR NUEVO REGISTRO
		Button btnnuevoregistro = (Button) v.findViewById(R.id.btnnuevoregistro);
		btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), actividadMto.class);
				// Maintenance screen option 8 in insert mode; it uses request code 9, the same as
				// viewing a row in onItemClick, so both share the refresh logic in
				// onActivityResult.
				intent.putExtra("opcionmto",   8);
				intent.putExtra("accionmto",   constantes.c_ACCION_MTO_INSERT);
				setEjecutarComandoInicioEnOnStart(false);
				startActivityForResult(intent,9);
			}
		});
		//endregion

		return v;
	}
	//endregion

	//region ON ACTIVITY RESULT
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A province picked in the search screen is copied into the combo; the "id" extra defaults
		// to -1 when absent, and a cancelled search leaves the combo unchanged.
		if(requestCode == 8 && resultCode == Activity.RESULT_OK)
		{
			int itemid = data.getIntExtra("id", -1);
			setEjecutarComandoInicioEnOnStart(false);
			fcomboboxprovincias.setValue(itemid);
		}

		if(requestCode == 9 && resultCode == Activity.RESULT_OK)
		{
			// The list is reloaded only when maintenance reports a change through "estadomto"; a
			// missing extra counts as false, so nothing is reloaded.
			Boolean estadoactualizar = data.getBooleanExtra("estadomto", false);
			if(estadoactualizar == true)
				ejecutaComando(true);
		}

		// Runs for every returning request code, including the child lists launched from the
		// context menu.
		Utilidades.escondeteclado(getActivity());
	}

	//endregion

	//region RESULTADO COMANDO
	@Override
	public void resultadoComando(JSONObject jsondatos) {
		super.resultadoComando(jsondatos);

		// The base class handles the returned data first, then the activity title is reset to the
		// intermediaries title.
		getActivity().setTitle(getResources().getString(R.string.title_activity_intermediarios));
	}
	//endregion

	//region EDITAR, BORRAR, FILTRAR, MAPEAR ....

	@Override
	public Boolean filtrable() {
		return true;
	}

	@Override
	public Boolean lupafiltrable() {
		return true;
	}

	@Override
	public Boolean editable() {
		return false;
	}

	@Override
	public Boolean borrable() {
		return false;
	}

	/**
	 * Any filter change reloads the list, since filtrable always returns true; the text argument
	 * itself is unused here because ejecutaComando reads the filter back from the activity.
	 */
	@Override
	public void filtro(String filtro) {
		if (this.filtrable()) //Filtro el contenido tecleado
			ejecutaComando(true);
	}

	@Override
	public void procesoCancelado() {

	}
	//endregion

	//region EJECUTACOMANDO INICIO .....
	//EJECUTA EL COMANDO INICIO DEL FRAGMENT
	@Override
	protected void ejecutaComandoInicio() {
		// ejecutaComando below must first prepare the activity's command, then add "filtro",
		// "idprovincias" and "topregistros", then run "550" with this fragment as receiver; it
		// reads the province combo, so it only works once onCreateView has run.
		ejecutaComando(true);
	}

	//EJECUTAMOS EL COMANDO 550 PARA RECUPERAR LOS INTERMEDIARIOS DE LA BD.
	protected void ejecutaComando(Boolean mostrarprogreso)
	{
		((iActividadCMD)getActivity()).prepararElComando();
		((iActividadCMD)getActivity()).showProgressDialog(mostrarprogreso);
		((iActividadCMD)getActivity()).addElParametro("filtro", ((iActividadCMD)getActivity()).getFiltro());
		((iActividadCMD)getActivity()).addElParametro("idprovincias", String.valueOf(fcomboboxprovincias.getValueId()));
		((iActividadCMD)getActivity()).addElParametro("topregistros", new Preferencias(getActivity(), false).getTopregistros());
		((iActividadCMD)getActivity()).ejecutaElComando("550", this);
	}
	//endregion

	//region ADAPTADOR CUSTOMIZADO
	@Override
	protected BaseAdapter crearAdaptador() {
		// Row binder over the base class record list, using layout itemlistaintermediarios;
		// setViewComponentes fills one row per record.
		return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistaintermediarios) {
			@Override
			protected void setViewComponentes(CTFieldList item, View v) {
				//------------------------------------------------------
				ImageView ivicono = (ImageView) v.findViewById(R.id.ivIconoIntermediarios);
				// The pending icon needs both conditions: for example usartablatemporal "1" with
				// pendienteverificar "3" gives ic_cliente_pendiente, while "1" with "0", or any
				// usartablatemporal other than "1", gives ic_cliente. Because && short-circuits,
				// pendienteverificar is parsed only when the first test passes, and a non-numeric
				// value there would throw NumberFormatException.
				String strpendiente = item.getField("pendienteverificar").asString();
				if(item.getField("usartablatemporal").asString().equals("1") &&
						Integer.parseInt(strpendiente) > 0){
					ivicono.setImageResource(R.drawable.ic_cliente_pendiente);
				}
				else
					ivicono.setImageResource(R.drawable.ic_cliente);

				//DATOS INTERMEDIARIO
				TextView tvintermediario = (TextView) v.findViewById(R.id.tvintermediario);
				// The heading joins id and name, e.g. id 12 and name "Norte" show as "12 - Norte";
				// its colour is set at the end of this method from the "activo" field.
				tvintermediario.setText(item.getField("idintermediarios").asString() + " - " +
                                        		item.getField("intermediario").asString());
				//------------------------------------------------------

				//DATOS DOMICILIO FISCAL
				TextView tvdireccion = (TextView) v.findViewById(R.id.tvdireccion);
				tvdireccion.setText(item.getField("direccion").asString());

				TextView tvcp = (TextView) v.findViewById(R.id.tvcp);
				tvcp.setText(item.getField("codigopostal").asString());

				TextView tvpoblacion = (TextView) v.findViewById(R.id.tvpoblacion);
				tvpoblacion.setText(item.getField("poblacion").asString());

				TextView tvprovincia = (TextView) v.findViewById(R.id.tvprovincia);
				tvprovincia.setText(item.getField("provincias").asString());

				//Marcamos los registros no activos
				if(item.getField("activo").asInteger() == 0)
					tvintermediario.setTextColor(frgListaIntermediarios.this.getResources().getColor(R.color.gris));
				else
					tvintermediario.setTextColor(frgListaIntermediarios.this.getResources().getColor(R.color.fondoactionbar));
			}

			private int getIcono(Integer anyo) {
				int icono = R.drawable.ic_recibospendientes;
				switch (anyo) {
					case 2:
					case 3:
						icono = R.drawable.ic_reciboscobrados;
						break;
					case 4:
					case 5:
						icono = R.drawable.ic_recibosdevueltos;
						break;

				}
				return icono;
			}

			@Override
			protected int getIdImageView() {
				return 0;
			}

			@Override
			protected int getIdIconToOK() {
				return 0;
			}
		};
	}
	//endregion

	//region ON CONTEXTUAL MENU CLICK ON ITEM : CLIC SOBRE MENU
	//CREAMOS EL MENU CONTEXTUAL
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		//Detectamos sobre que vista se hizo la pulsación larga para el menu
		if (v.getId() == R.id.lvintermediarios) {
			// Recogemos la información del elemento seleccionado en la lista
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

			// Obtenemos el objeto seleccionado
			AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList) flistaintermediarios.getAdapter();
			// The row under the long press is read from the adapter by position, so its contact
			// fields can decide which options to add.
			CTFieldList mtvintermediarios = (CTFieldList) adaptador.getItem(info.position);

			//PARA MOSTRAR EL HEADER
			menu.setHeaderTitle(R.string.opciones);
			// Each label index is tested on its own: five module options need access rights, three
			// contact options need data, the map option needs an address, and index 10 or any
			// other index is always added.
			for (int i = 0; i<menuItems.length; i++) {

				switch (i) {
					case c_opcion_clientes:
						// The access number checked for each module option matches the
						// "opcionlista" value that onContextItemSelected sends when opening it: 6
						// for clients, 9 opportunities, 3 receipts, 7 premises, 14 budgets and 15
						// treatments.
						if(mainPlagiser.tieneAccesoA(6))
							menu.add(R.id.lvintermediarios, i, i, menuItems[i]);
						break;
					case c_opcion_oportunidades:
						if(mainPlagiser.tieneAccesoA(9))
							menu.add(R.id.lvintermediarios, i, i, menuItems[i]);
						break;
					case c_opcion_recibos:
						if(mainPlagiser.tieneAccesoA(3))
							menu.add(R.id.lvintermediarios, i, i, menuItems[i]);
						break;
					case c_opcion_locales:
						if(mainPlagiser.tieneAccesoA(7))
							menu.add(R.id.lvintermediarios, i, i, menuItems[i]);
						break;
                    case c_opcion_presupuestos:
                        if(mainPlagiser.tieneAccesoA(14))
                            menu.add(R.id.lvintermediarios, i, i, menuItems[i]);
                        break;
					case c_opcion_llamar_movil:
						// Call and mail options appear only when the field is non-empty, and their
						// label gets ": " plus the number or address.
						if(mtvintermediarios.getField("telefono2").asString().length() >0)
							menu.add(R.id.lvintermediarios, i, i, menuItems[i] + ": " + mtvintermediarios.getField("telefono2").asString() );
						break;
					case c_opcion_llamar_fijo:
						if(mtvintermediarios.getField("telefono").asString().length() >0)
							menu.add(R.id.lvintermediarios, i, i, menuItems[i] + ": " + mtvintermediarios.getField("telefono").asString() );
						break;
					case c_opcion_enviar_correo:
						if (mtvintermediarios.getField("email").asString().length() > 0)
							menu.add(R.id.lvintermediarios, i, i, menuItems[i] + ": " + mtvintermediarios.getField("email").asString());
						break;
					case c_opcion_mapa:
						// getDireccionMapa always contains its two '+' separators, so a length
						// above 2 means at least one of postcode, town or address added text.
						if (getDireccionMapa(mtvintermediarios).length() > 2)
							menu.add(R.id.lvintermediarios, i, i, menuItems[i]);
						break;
					case c_opcion_tratamientos:
						if(mainPlagiser.tieneAccesoA(15))
							menu.add(R.id.lvintermediarios, i, i, menuItems[i]);
						break;
					// Index 10, the document management option, falls here with no access check.
					default:
						menu.add(R.id.lvintermediarios, i, i, menuItems[i]);
				}
			}
		}
	}


	//CAPTURAMOS LAS OPCIONES DEL MENU CONTEXTUAL
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The group id set when the items were added tells this list's options apart; items from
		// any other menu go to the superclass.
		if(item.getGroupId()==R.id.lvintermediarios){
			// Recogemos la informacion del elemento seleccionado en la lista
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList) flistaintermediarios.getAdapter();
			CTFieldList mintermediario = (CTFieldList) adaptador.getItem(info.position);

			// Item ids are the label indexes, so they match the c_opcion constants directly.
			switch (item.getItemId()) {
				case c_opcion_clientes:
					// Clients take the intermediary in "idobjeto"; premises use "idobjeto2";
					// opportunities, receipts, budgets and treatments pass zeros and empty titles
					// in the first two slots and the intermediary in "idobjeto3".
					Intent intent = new Intent(getActivity(), actividadLista.class);
					intent.putExtra("opcionlista", 6);
					intent.putExtra("idobjeto", mintermediario.getField("idintermediarios").asInteger());
					intent.putExtra("tituloobjeto", mintermediario.getField("intermediario").asString());
					setEjecutarComandoInicioEnOnStart(false);
					startActivityForResult(intent, 10);
					break;

				case c_opcion_oportunidades:
					Intent intenticasp = new Intent(getActivity(), actividadLista.class);
					intenticasp.putExtra("opcionlista", 9);
					intenticasp.putExtra("idobjeto", 0);
					intenticasp.putExtra("tituloobjeto", "");
					intenticasp.putExtra("idobjeto2", 0);
					intenticasp.putExtra("tituloobjeto2", "");
					intenticasp.putExtra("idobjeto3", mintermediario.getField("idintermediarios").asInteger());
					intenticasp.putExtra("tituloobjeto3", mintermediario.getField("intermediario").asString());
					setEjecutarComandoInicioEnOnStart(false);
					startActivityForResult(intenticasp, 12);
					break;

				case c_opcion_recibos:
					Intent intentRecibos = new Intent(getActivity(), actividadLista.class);
					intentRecibos.putExtra("opcionlista", 3);
					intentRecibos.putExtra("idobjeto", 0);
					intentRecibos.putExtra("tituloobjeto", "");
					intentRecibos.putExtra("idobjeto2", 0);
					intentRecibos.putExtra("tituloobjeto2", "");
					intentRecibos.putExtra("idobjeto3", mintermediario.getField("idintermediarios").asInteger());
					intentRecibos.putExtra("tituloobjeto3", mintermediario.getField("intermediario").asString());
					setEjecutarComandoInicioEnOnStart(false);
					startActivityForResult(intentRecibos, 2);
					break;
				case c_opcion_locales:
					Intent intentLocales = new Intent(getActivity(), actividadLista.class);
					intentLocales.putExtra("opcionlista", 7);
					intentLocales.putExtra("idobjeto", 0);
					intentLocales.putExtra("tituloobjeto", "");
					intentLocales.putExtra("idobjeto2", mintermediario.getField("idintermediarios").asInteger());
					intentLocales.putExtra("tituloobjeto2", mintermediario.getField("intermediario").asString());
					setEjecutarComandoInicioEnOnStart(false);
					startActivityForResult(intentLocales, 4);
					break;
				case c_opcion_presupuestos:
					Intent intentPresupuesto = new Intent(getActivity(), actividadLista.class);
					intentPresupuesto.putExtra("opcionlista", 14);
					intentPresupuesto.putExtra("idobjeto", 0);
					intentPresupuesto.putExtra("tituloobjeto", "");
					intentPresupuesto.putExtra("idobjeto2", 0);
					intentPresupuesto.putExtra("tituloobjeto2", "");
					intentPresupuesto.putExtra("idobjeto3", mintermediario.getField("idintermediarios").asInteger());
					intentPresupuesto.putExtra("tituloobjeto3", mintermediario.getField("intermediario").asString());
					setEjecutarComandoInicioEnOnStart(false);
					startActivityForResult(intentPresupuesto, 24);
					break;
				case c_opcion_llamar_movil:
					llamar(mintermediario.getField("telefono2").asString());
					break;
				case c_opcion_llamar_fijo:
					llamar(mintermediario.getField("telefono").asString());
					break;
				case c_opcion_enviar_correo:
					mandarCorreo(mintermediario.getField("email").asString());
					break;
				case c_opcion_mapa:
					verMapa(mintermediario);
					break;
                // Opens the document list with the intermediary's id and name as arguments.
                case c_opcion_gestiondocumental:
                    Utilidades.muestraListaDocumentos(this, 4, mintermediario.getField("idintermediarios").asInteger(),
                            -1, -1, mintermediario.getField("intermediario").asString());
                    break;
				case c_opcion_tratamientos:
					Intent intenttratamiento = new Intent(getActivity(), actividadLista.class);
					intenttratamiento.putExtra("opcionlista", 15);
					intenttratamiento.putExtra("idobjeto", 0);
					intenttratamiento.putExtra("tituloobjeto", "");
					intenttratamiento.putExtra("idobjeto2", 0);
					intenttratamiento.putExtra("tituloobjeto2", "");
					intenttratamiento.putExtra("idobjeto3", mintermediario.getField("idintermediarios").asInteger());
					intenttratamiento.putExtra("tituloobjeto3", mintermediario.getField("intermediario").asString());
					setEjecutarComandoInicioEnOnStart(false);
					startActivityForResult(intenttratamiento, 30);
					break;
			}
			// Returns true for every item in this group, including any id the switch does not
			// match.
			return true;
		}
		return super.onContextItemSelected(item);

	}


	private void llamar(String telef) {
		Utilidades.llamarTelefono(this.getActivity(), telef);
	}

	private void mandarCorreo(String email) {
		// The single address is wrapped in a one-element array.
		String TO[] = {email};
		Utilidades.enviarEmail(this.getActivity(), TO, "");
	}

	private void verMapa(CTFieldList intermediarios) {
		String direccion = getDireccionMapa(intermediarios);
		// The string "null+null+null" results when all three fields are null, because Java
		// concatenation turns each null into "null"; in that case a toast reports an empty address
		// instead of opening the map.
		if (direccion != null && !direccion.equals("null+null+null"))
			Utilidades.muestraMapa(this.getActivity(), Uri.parse("geo:0,0?q=" + Uri.encode(direccion, "+")));
		else{
			Utilidades.muestraMensajeToast(this.getActivity(), getResources().getString(R.string.direccionvacia));
		}
	}

	private void verRuta(CTFieldList intermediarios) {
		String direccion = getDireccionMapa(intermediarios);
		if (direccion!= null && !direccion.equals("null+null+null"))
			Utilidades.muestraMapa(this.getActivity(), Uri.parse("google.navigation:q=" + Uri.encode(direccion, "+")));
		else
			Utilidades.muestraMensajeToast(this.getActivity(), getResources().getString(R.string.direccionvacia));
	}

	public String getDireccionMapa(CTFieldList intermediario) {
		// Joins postcode, town and street with '+' in that order, e.g. "28001+Madrid+Calle Mayor
		// 1", by concatenating the field objects themselves rather than their asString values;
		// verMapa then encodes it keeping '+' unescaped for the geo query.
		String direccion = intermediario.getField("codigopostal") + "+" + intermediario.getField("poblacion") + "+" + intermediario.getField("direccion");
		return direccion;
	}

	//endregion

	//region ON ITEM CLICK EN LISTVIEW
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A plain tap opens maintenance option 8 in view mode for this id, with request code 9, so
		// a reported change there also reloads the list.
		AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList) flistaintermediarios.getAdapter();
		CTFieldList mintermediario = (CTFieldList) adaptador.getItem(position);

		int idintermediario = mintermediario.getField("idintermediarios").asInteger();

		Intent intent = new Intent(getActivity(), actividadMto.class);
		intent.putExtra("opcionmto",   8);
		intent.putExtra("accionmto",   constantes.c_ACCION_MTO_VIEW);
		intent.putExtra("idobjeto",    idintermediario);
		setEjecutarComandoInicioEnOnStart(false);
		startActivityForResult(intent,9);
	}
	//endregion

	//region ACTUALIZA PROGRESO
	//ACTUALIZAMOS EL VALOR DE LA BARRA DE PROGRESO
	@Override
	public void actualizaProgreso(Integer valorprogreso) {

	}
	//endregion

	//region GET NOMBRE TABLA
	@Override
	protected String getNombreTabla() {
		// Table name given to the base class for this list.
		return "intermediarios";
	}
	//endregion
}
