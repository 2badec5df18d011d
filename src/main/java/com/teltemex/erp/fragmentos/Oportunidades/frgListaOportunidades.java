/*
 * Shows a list of sales opportunities, loaded by sending command "570" through the host activity
 * (which must implement iActividadCMD), and optionally restricted to a client, client local,
 * intermediary and origin object passed as arguments. Filter state kept in fields (assigned-to-me,
 * open/closed/all, a next-visit date range and the activity's text filter) is changed from a popup
 * menu and two date pickers, and each change calls ejecutaComando to reload. Tapping a row opens
 * the maintenance activity in view mode. The context menu opens the client record, the documents
 * list or budget creation, or closes an opportunity: after confirmation it sends command "623",
 * and resultadoComando reloads the list when that result arrives. Maintenance activities started
 * with request codes 5 and 11 trigger a reload on return only when they report estadomto true.
 */
package com.teltemex.erp.fragmentos.Oportunidades;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltemex.components.DateDisplayPicker;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.Comunicador;
import com.teltemex.erp.bdcom.DBAdaptador;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.mainPlagiser;
import com.teltemex.erp.preferencias.Preferencias;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import java.util.Date;

import org.json.JSONObject;

/**
 * Row taps come through onItemClick. The list view, the record list and the start-up load are
 * managed with the inherited setRegistros, getRegistros, getListaRegistros and
 * setEjecutarComandoInicioEnOnStart.
 */
public class frgListaOportunidades extends frgBaseIFragmentoCMDListView implements AdapterView.OnItemClickListener {

	/**
	 * Context menu item ids. They equal indexes into the string array
	 * listaopcionesmenuoportunidades, because onCreateContextMenu adds each array entry with its
	 * index as item id and onContextItemSelected switches on these values.
	 */
	private static final int c_opcion_cliente = 0;
	private static final int c_opcion_gestiondocumental = 1;
	private static final int c_opcion_crear_presupuesto = 2;
	private static final int c_opcion_cerrar = 3;
	private TextView tvintermediariocabecera, tvclientecabecera, tvlocalcabecera;
	/**
	 * Origin entity and object ids, 0 when not given. They are forwarded with every "570" command
	 * and in the new-opportunity intent.
	 */
	private int fidentiadesorigen, fidobjetoorigen;
	/**
	 * Kept boxed so ejecutaComando can call toString on them. A value of 0 means no restriction on
	 * the query and hides the matching header row.
	 */
	private Integer fidintermediarios, fidclientes,fidlocalescliente; 
	private String ftitulointermediario, ftitulocliente,ftitulolocalcliente;
	/**
	 * ffiltrable and flupafiltrable are false when the list is fixed to one client. fasignadosami
	 * true sends the current user's id, so only that user's rows come back.
	 */
	private Boolean ffiltrable, flupafiltrable, fasignadosami;
	private ImageView fiviconomenu;
	private ListView flistaoportunidades;
	private DateDisplayPicker ddpfechaproximavisitadesde, ddpfechaproximavisitahasta;
	private String[] menuItems;	 
	/**
	 * Next-visit range bounds. They are null while the date filter is off and are sent through
	 * contextoApp.getFechaParaParametro.
	 */
	private Date ffechaproximavisitadesde, ffechaproximavisitahasta;
	/**
	 * Set from the popup menu: idabiertos gives 0, idcerrados 1 and idactodas 2. It is sent as the
	 * "cerrado" parameter.
	 */
	private Integer fcerrado;
	/**
	 * Decides whether both date pickers are enabled. While it is false, both dates are kept null.
	 */
	private Boolean ffiltrarfechaproximavisita;


	Button btnnuevoregistro;
	
	PopupMenu popupmenuficha;
	/**
	 * The keys written here must match those read in onCreate. Titles map as follows: titulo is
	 * the client, titulo2 the local and titulo3 the intermediary.
	 */
	public static frgListaOportunidades newInstance(int identidadesorigen, int idobjetoorigen, int idclientes, String titulo, int idlocalescliente, String titulo2, int idintermediarios, String titulo3)
	{ 	
		frgListaOportunidades fragment = new frgListaOportunidades();
		Bundle args = new Bundle();
		args.putInt("identidadesorigen", identidadesorigen);
		args.putInt("idobjetoorigen", idobjetoorigen);
		args.putInt("idclientes", idclientes);
		args.putString("titulo", titulo);
		args.putInt("idlocalescliente", idlocalescliente);
		args.putString("titulo2", titulo2);
		args.putInt("idintermediarios", idintermediarios);
		args.putString("titulo3", titulo3);
		fragment.setArguments(args);
		// Set on the instance after construction, since the constructor resets both flags to true.
		// onCreate sets them again from the idclientes argument when the fragment is recreated.
		if (idclientes>0) {
			fragment.ffiltrable = false;
			fragment.flupafiltrable = false;	
		}
		return fragment;
	}

	/**
	 * Defaults: no id restriction, text filtering allowed, own rows only, open opportunities only
	 * and no date range.
	 */
	public frgListaOportunidades() {
		super();
		fidentiadesorigen = 0;
		fidobjetoorigen = 0;
		fidintermediarios = 0;
		fidclientes = 0;
		fidlocalescliente = 0;
		ftitulointermediario="";
		ftitulocliente="";
		ftitulolocalcliente="";
		ffiltrable = true;
		flupafiltrable = true;
		fasignadosami = true;
		ffechaproximavisitadesde = null;
		ffechaproximavisitahasta = null;
		fcerrado= 0;
		ffiltrarfechaproximavisita = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the constructor defaults stand. The getInt calls without a default
		// return 0 for a missing key, which leaves that restriction off.
		if (getArguments() != null) 
		{
			fidentiadesorigen = getArguments().getInt("identidadesorigen",0);
			fidobjetoorigen = getArguments().getInt("idobjetoorigen",0);
			fidintermediarios = getArguments().getInt("idintermediarios");
			ftitulointermediario = getArguments().getString("titulo3");
			fidclientes = getArguments().getInt("idclientes");
			// A list fixed to one client takes no text filter, both here and in ejecutaComando.
			if (fidclientes>0) {
				ffiltrable = false;
				flupafiltrable = false;
			}
			ftitulocliente = getArguments().getString("titulo");
			fidlocalescliente = getArguments().getInt("idlocalescliente");
			ftitulolocalcliente = getArguments().getString("titulo2");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((iActividadCMD)getActivity()).setFiltro("");

		View view = inflater.inflate(R.layout.fragment_listaoportunidades, container, false);

		//Obtiene el adaptador equivale a la base de datos.
		DBAdaptador fadaptador = DBAdaptador.getInstance();
		fadaptador.open(getActivity());

		btnnuevoregistro = (Button) view.findViewById(R.id.btnnuevoregistro);

		btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{

				// Insert form for a new opportunity (opcionmto 9), prefilled with the client and
				// the origin pair. Request code 11 lets onActivityResult reload when something was
				// saved.
				Intent intent =  new Intent(getActivity(), actividadMto.class);
				intent.putExtra("opcionmto", 9);	
				intent.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
				intent.putExtra("idobjeto", fidclientes);
				intent.putExtra("titulo", ftitulocliente);
				intent.putExtra("identidadesorigen", fidentiadesorigen);
				intent.putExtra("idobjetoorigen", fidobjetoorigen);
				// Clears the shared Comunicador object, which the budget option fills with a row,
				// before starting an insert.
				Comunicador.setObjeto(null);
				// Turned off before each launch of another activity. On return, reloading is left
				// to onActivityResult, which reloads only when estadomto is true.
				setEjecutarComandoInicioEnOnStart(false);
				startActivityForResult(intent, 11);
			}
		});

		LinearLayout layoutintermediario = (LinearLayout) view.findViewById(R.id.layoutintermediario);
		tvintermediariocabecera = (TextView) view.findViewById(R.id.tvintermediariocabecera);

		// Each header row is shown only for an id above 0. For example, idclientes 42 with title
		// "Acme" shows "Cliente: (42) - Acme".
		if (fidintermediarios>0) {
			layoutintermediario.setVisibility(View.VISIBLE);
			tvintermediariocabecera.setText(new StringBuilder().append("Intermediario: (").append(fidintermediarios).append(") - ").append(ftitulointermediario).toString());

		}else {
			layoutintermediario.setVisibility(View.GONE);
		}

		LinearLayout layoutcliente = (LinearLayout) view.findViewById(R.id.layoutcliente);
		tvclientecabecera = (TextView) view.findViewById(R.id.tvclientecabecera);

		if (fidclientes>0) {
			layoutcliente.setVisibility(View.VISIBLE);
			tvclientecabecera.setText(new StringBuilder().append("Cliente: (").append(fidclientes).append(") - ").append(ftitulocliente).toString());

		}else {
			layoutcliente.setVisibility(View.GONE);
		}

		LinearLayout layoutlocal = (LinearLayout) view.findViewById(R.id.layoutlocal);
		tvlocalcabecera = (TextView) view.findViewById(R.id.tvlocalcabecera);

		if (fidlocalescliente>0) {
			layoutlocal.setVisibility(View.VISIBLE);
			tvlocalcabecera.setText(new StringBuilder().append("Local: (").append(fidlocalescliente).append(") - ").append(ftitulolocalcliente).toString());

		}else {
			layoutlocal.setVisibility(View.GONE);
		}

		//Obtiene el objeto de la vista del listado de registros.
		flistaoportunidades = (ListView) view.findViewById(R.id.lvoportunidades);
		//Registra el objeto de dicha vista, “lista” en su interfaz.
		flistaoportunidades.setOnItemClickListener(this);
		//obtiene el objeto ListView.
		setRegistros(flistaoportunidades);  
		//Registra sobre el objeto “registros” el menú contextual.
		registerForContextMenu(getRegistros());

		//Crea un array de los elementos de menú.
		menuItems = getResources().getStringArray(R.array.listaopcionesmenuoportunidades);
		// popupmenuficha is built by configuraMenu further down in this same method, so it exists
		// before the icon can be tapped.
		fiviconomenu = (ImageView) view.findViewById(R.id.iviconomenu);
		fiviconomenu.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				popupmenuficha.show();

			}
		});

		//configuramos el menu en el widgt PopupMenu.
		configuraMenu();


		ddpfechaproximavisitadesde = (DateDisplayPicker) view.findViewById(R.id.idfechaproximavisitadesde);

		// Picking a date stores it in the field and reloads at once with the progress dialog
		// shown.
		ddpfechaproximavisitadesde.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
			@Override
			public void onDateDisplayPickerChange(View view, Date date, String dateasstring,
					int year, int month, int day) {
				ffechaproximavisitadesde  = date;
				ejecutaComando(true);

			}
		});

		// Restores the pickers from the fields, which keep their values while this fragment
		// instance lives, and enables them only when the date filter is on.
		ddpfechaproximavisitadesde.setDate(ffechaproximavisitadesde);
		ddpfechaproximavisitadesde.setEnabled(ffiltrarfechaproximavisita);



		ddpfechaproximavisitahasta = (DateDisplayPicker) view.findViewById(R.id.idfechaproximavisitahasta);

		ddpfechaproximavisitahasta.setonDateDisplayPickerChange(new DateDisplayPicker.IDateDisplayPickerChange() {
			@Override
			public void onDateDisplayPickerChange(View view, Date date, String dateasstring,
					int year, int month, int day) {
				ffechaproximavisitahasta  = date;
				ejecutaComando(true);
			}
		});

		ddpfechaproximavisitahasta.setDate(ffechaproximavisitahasta);
		ddpfechaproximavisitahasta.setEnabled(ffiltrarfechaproximavisita);

		return view;
	}

	/**
	 * Items are handled by group id, then by item id. Every group that is handled ends with a
	 * reload through ejecutaComando(true).
	 */
	protected void configuraMenu()
	{
		// Creating the instance of PopupMenu
		popupmenuficha = new PopupMenu(getActivity(), fiviconomenu);
		//Inflating the Popup using xml file
		popupmenuficha.getMenuInflater().inflate(R.menu.menu_popup_oportunidades, popupmenuficha.getMenu());

		//Crea un Interfaz para gestionar la selección del item del menu.
		popupmenuficha.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {


				switch (item.getGroupId()) {
				case R.id.idmenugrupoasignadosa:
					switch (item.getItemId()) {
					case R.id.idasignadosami:

						// Unchecking is allowed only when contextoApp.getSololosmios() is 0.
						// Otherwise the item stays checked and fasignadosami stays true, yet the
						// list is still reloaded.
						if (item.isChecked()) {
							//Si solo tiene los suyos, siempre los suyos.
							if(contextoApp.getSololosmios()==0) {
								item.setChecked(false);
								fasignadosami=false;
							}

						} else {
							item.setChecked(true);
							fasignadosami=true;
						}

						break;
					}

					ejecutaComando(true);
					break; // end of idmenugrupoasignadosa handling...

				case R.id.idmenugrupocerradosabiertos:

					// Flips the tapped item's check state, then maps its item id to fcerrado.
					if (item.isChecked()) item.setChecked(false);
					else item.setChecked(true);

					switch (item.getItemId()) {
					case R.id.idabiertos:
						fcerrado=0;
						break;
					case R.id.idcerrados:
						fcerrado=1;
						break;
					case R.id.idactodas:
						fcerrado=2;
						break;
					}

					ejecutaComando(true);

					break; // end of idmenugrupocerradosabiertos handling...

				case R.id.idmenugrupofechaproximavisita:
					switch (item.getItemId()) {
					case R.id.idproximavisita:
						// Turning the date filter off clears both dates and disables the pickers,
						// so the next "570" command carries no range.
						if (item.isChecked()){
							item.setChecked(false);	
							ffiltrarfechaproximavisita=false;
							ffechaproximavisitadesde = null;
							ddpfechaproximavisitadesde.setDate(null);
							ddpfechaproximavisitadesde.setEnabled(ffiltrarfechaproximavisita);
							ffechaproximavisitahasta = null;
							ddpfechaproximavisitahasta.setDate(null);
							ddpfechaproximavisitahasta.setEnabled(ffiltrarfechaproximavisita);
						}else {
							item.setChecked(true);
							ffiltrarfechaproximavisita=true;
							//Pone como fecha desde la de hoy y como fecha hasta la de dentro de un mes,
							//los pone en los campos correspondientes.
							//Con lo que solo efectuará un comando, que cargara los datos correspondientes.
							ffechaproximavisitadesde = new Date();
							ddpfechaproximavisitadesde.setDate(ffechaproximavisitadesde);
							ddpfechaproximavisitadesde.setEnabled(ffiltrarfechaproximavisita);

							// The upper bound is one month after today, so turning the filter on
							// gives a range that runs from today to one month ahead.
							ffechaproximavisitahasta = Utilidades.sumarRestarMesesFecha(new Date(),1);
							ddpfechaproximavisitahasta.setDate(ffechaproximavisitahasta);
							ddpfechaproximavisitahasta.setEnabled(ffiltrarfechaproximavisita);
						}


						break;
					}

					ejecutaComando(true);
					break;

				} 

				return true;
			}
		});
	}

	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);


		// Request 5 comes back from the client record and request 11 from opportunity insert or
		// view. Request 23, used by the budget option, has no branch here, so no reload follows
		// it.
		if (requestCode == 5)
		{
			if (resultCode == Activity.RESULT_OK)
			{	
				if (data.getBooleanExtra("estadomto", false))
				{
					ejecutaComando(true);
				}				
			}

		}		

		if (requestCode == 11)
		{
			if (resultCode == Activity.RESULT_OK)
			{	
				if (data.getBooleanExtra("estadomto", false))
				{
					ejecutaComando(true);
				}				
			}

		}

	}


	/**
	 * A result for command "623" (closing) is not passed to the base class; it triggers a fresh
	 * "570" load instead. Every other result goes to super. The activity title is reset after each
	 * result.
	 */
	@Override
	public void resultadoComando(JSONObject resultado)
	{		
		if (contextoApp.getHayJSON()) {
			switch (contextoApp.getComandoEntrada())
			{
			case "623":
				ejecutaComando(true);
				break;
			default:
				super.resultadoComando(resultado);
				break;
			}
		}else {
			super.resultadoComando(resultado);
		}

		getActivity().setTitle(getResources().getString(R.string.title_activity_oportunidades));
	}

	@Override
	public Boolean filtrable() 
	{
		return ffiltrable;
	}

	@Override
	public Boolean lupafiltrable() {
		return flupafiltrable;
	}

	/**
	 * Both editable and borrable report false for this list.
	 */
	@Override
	public Boolean editable() {
		return false;
	}

	@Override
	public Boolean borrable() 
	{
		return false;
	}

	/**
	 * The text itself is not used here: ejecutaComando reads it back from the activity with
	 * getFiltro. When the list is fixed to one client, text changes cause no reload.
	 */
	@Override
	public void filtro(String filtro) {
		if (filtrable()) {
			ejecutaComando(true);
		}
	}

	/**
	 * Binds each CTFieldList row to itemlistaoportunidades, hiding columns that the current
	 * restriction makes redundant.
	 */
	@Override
	protected BaseAdapter crearAdaptador()
	{			
		return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistaoportunidades)
		{			
			@Override			
			protected void setViewComponentes(CTFieldList registro, View layout)
			{
				//Crea un objeto TextView. 				
				TextView nombre = (TextView) layout.findViewById(R.id.tvclientes);

				// The client column is hidden when the list is fixed to one client, because the
				// header already shows that client.
				if (fidclientes>0) {
					nombre.setVisibility(View.GONE);
				}else {
					nombre.setVisibility(View.VISIBLE);
					nombre.setText(new StringBuilder().append(registro.getField("idclientes").asString()).append(" - ").append(registro.getField("clientes").asString()).toString());
				}

				//Crea un objeto TextView. 				
				TextView cvusuarios = (TextView) layout.findViewById(R.id.tvusuarios);
				// The user column is shown only when all users' rows are listed.
				if (fasignadosami) {
					cvusuarios.setVisibility(View.GONE);
				}else {
					cvusuarios.setVisibility(View.VISIBLE);
					cvusuarios.setText(new StringBuilder().append(registro.getField("idusuarios").asString()).append(" - ").append(registro.getField("usuarios").asString()).toString());
				}

				ImageView tvoportunidades = (ImageView) layout.findViewById(R.id.ivIconoOportunidades);

				String spendienteverificar = registro.getField("pendienteverificar").asString();

				// The pending icon needs both conditions: usartablatemporal reads "1" and
				// pendienteverificar parses to a number above 0. Any other case gets the plain
				// icon.
				if(registro.getField("usartablatemporal").asString().equals("1")) {
					if(Integer.parseInt(spendienteverificar)>0) {
						tvoportunidades.setImageResource(R.drawable.ic_oportunidad_pendiente);
					} else {
						tvoportunidades.setImageResource(R.drawable.ic_oportunidad);
					}
				} else {
					tvoportunidades.setImageResource(R.drawable.ic_oportunidad);
				}


				//Crea un objeto TextView. 				
				TextView codigo = (TextView) layout.findViewById(R.id.tvoportunidades);
				// Optional fields are appended only when the row has them. For example, id 17,
				// titulo "Title", localizacion "Norte" and tiposoportunidad "Obra" give "17 -
				// Title > Norte> Obra".
				String ranking = "";
				if (registro.findField("localizacion")) {
					ranking = ranking + "> " + registro.getField("localizacion").asString();
				}
				if (registro.findField("tiposoportunidad")) {
					ranking = ranking + "> " + registro.getField("tiposoportunidad").asString();
				}
				codigo.setText(new StringBuilder().append(registro.getField("idoportunidades").asString()).append(" - ").append(registro.getField("titulo").asString()).append(" ").append(ranking).toString());



				//Crea un objeto TextView. 	
				TextView nombrecomercial = (TextView) layout.findViewById(R.id.tvfase);
				nombrecomercial.setText(registro.getField("etapasoportunidad").asString()
						);

				//Crea un objeto TextView. 				
				TextView poblacion = (TextView) layout.findViewById(R.id.tvpersonacontacto);
				poblacion.setText(registro.getField("personacontacto").asString());


				//Crea un objeto TextView. 				
				TextView proximopaso = (TextView) layout.findViewById(R.id.tvproximopaso);
				proximopaso.setText(registro.getField("proximopaso").asString());

				//Crea un objeto TextView. 			
				TextView fechavisita = (TextView) layout.findViewById(R.id.tvvisita);
				fechavisita.setText(registro.getField("fechavisita").asDateString(getActivity()));

				//Crea un objeto TextView. 			
				TextView fechaproximavisita = (TextView) layout.findViewById(R.id.tvproxima);
				fechaproximavisita.setText(registro.getField("fechaproximavisita").asDateString(getActivity()));


				ImageView cbcerrado = (ImageView) layout.findViewById(R.id.cbcerrado);
				// The checked image is shown only when the cerrado field's text is exactly "1".
				if (registro.getField("cerrado").toString().equals("1")) {

					cbcerrado.setImageResource(R.drawable.ic_checked);
				}else {
					cbcerrado.setImageResource(R.drawable.ic_unchecked);
				}

				//Crea un objeto TextView.
				TextView tvcantidad = (TextView) layout.findViewById(R.id.tvcantidad);
				// The amount is formatted by Utilidades.mostrarDatoDecimal, then a euro sign is
				// appended.
				tvcantidad.setText(Utilidades.mostrarDatoDecimal(registro.getField("cantidad").asString())+" €");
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

	//Evento que crea el menú contextual.
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{	 
		//Reconoce "lvoportunidades" como uno de los campos o el menú contextual
		if (v.getId() == R.id.lvoportunidades) {

			// Items 0, 2 and 3 are added only when mainPlagiser.tieneAccesoA grants codes 6, 14
			// and 14 respectively. Any other index is always added. The group is the list's id,
			// which onContextItemSelected checks.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			//Crea un título para el menú, este sale al principio del menú.
			menu.setHeaderTitle(R.string.opciones);
			//Se añaden las opciones del menú a través del listado de constantes.
			for (int i = 0; i<menuItems.length; i++) 
			{
				if (i==c_opcion_cliente) {
					if (mainPlagiser.tieneAccesoA(6)==true) {
						//Añadir la opción del menú.
						menu.add(R.id.lvoportunidades, i, i, menuItems[i]);
					}

				}else if (i==c_opcion_crear_presupuesto) {
					if (mainPlagiser.tieneAccesoA(14)==true) {
						//Añadir la opción del menú.
						menu.add(R.id.lvoportunidades, i, i, menuItems[i]);	
					}	
				}else if (i==c_opcion_cerrar) {
					if (mainPlagiser.tieneAccesoA(14)==true) {
						//Añadir la opción del menú.
						menu.add(R.id.lvoportunidades, i, i, menuItems[i]);	
					} 
				}else {
					//Añadir la opción del menú.
					menu.add(R.id.lvoportunidades, i, i, menuItems[i]);
				}

			}
		}
	} 

	//Evento que captura el elemento del menú contextual seleccionado.
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		// Only items from this list's group are handled here. Anything else goes to super.
		if (item.getGroupId() == R.id.lvoportunidades) 
		{	 
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			AdaptadorTableFieldList ladaptador = (AdaptadorTableFieldList) getRegistros().getAdapter();
			// The row is looked up in the current adapter at the position that was long-pressed.
			CTFieldList registro = (CTFieldList) ladaptador.getItem(info.position);


			int id = item.getItemId();

			switch (id) 
			{			

			case c_opcion_cliente:
				//Llamar Ficha cliente.
				//Obtiene el identificador del registro.
				int idclientes = registro.getField("idclientes").asInteger();
				Intent intent1 =  new Intent(getActivity(), actividadMto.class);
				intent1.putExtra("opcionmto", 6);

				intent1.putExtra("idobjeto", idclientes);
				setEjecutarComandoInicioEnOnStart(false);
				startActivityForResult(intent1, 5);
				break;

			case c_opcion_crear_presupuesto:

				// Budget insert form (opcionmto 17) prefilled with the row's client and address
				// fields. The whole row is also placed in Comunicador before the activity starts.
				int idclientespresupuesto = registro.getField("idclientes").asInteger();
				String ntitulo = registro.getField("clientes").asString();


				Intent intent =  new Intent(getActivity(), actividadMto.class);
				intent.putExtra("opcionmto", 17);	
				intent.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
				intent.putExtra("idobjeto", idclientespresupuesto);
				intent.putExtra("titulo", ntitulo);
				int idobjetocrear = registro.getField("idoportunidades").asInteger();
				// The origin pair (opportunities entity, opportunity id) ties the new budget to this
				// opportunity.
				intent.putExtra("identidadesorigen", constantes.c_ENTIDAD_OPORTUNIDADES);
				intent.putExtra("idobjetoorigen", idobjetocrear);

				intent.putExtra("direccion", registro.getField("direccion").asString());
				intent.putExtra("poblacion", registro.getField("poblacion").asString());
				intent.putExtra("codigopostal", registro.getField("codigopostal").asString());
				intent.putExtra("idprovincias", registro.getField("idprovincias").asInteger());
				intent.putExtra("idpaises", registro.getField("idpaises").asInteger());
				intent.putExtra("provincias", registro.getField("provincias").asString());
				intent.putExtra("paises", registro.getField("paises").asString());

				setEjecutarComandoInicioEnOnStart(false);
				Comunicador.setObjeto((CTFieldList)registro);
				startActivityForResult(intent, 23);

				break;
			case c_opcion_gestiondocumental:

				//IdObjeto.
				int idobjeto = registro.getField("idoportunidades").asInteger();
				//Nombre del objeto.
				String proyecto = registro.getField("titulo").asString();
				// Shows documents stored under the opportunities entity for this opportunity id,
				// with -1 for both sub-entity and sub-object and the title passed as the name.
				int idsubentidad = -1;
				int idsubobjeto = -1;
				Utilidades.muestraListaDocumentos(this,
						constantes.c_ENTIDAD_OPORTUNIDADES,
						idobjeto, idsubentidad,idsubobjeto, proyecto);


				break;	

			case c_opcion_cerrar:

				// Closing does not happen here; it waits for the confirmation dialog built in
				// ejecutaComandoCerrarOportunidad.
				String titulooportunidad =  registro.getField("titulo").asString();
				int idoportundiad = registro.getField("idoportunidades").asInteger();
				ejecutaComandoCerrarOportunidad(idoportundiad, titulooportunidad);

				break;	
			}
			return true;
		} 

		return super.onContextItemSelected(item);
	} 

	/**
	 * A tap opens the opportunity in view mode (opcionmto 9) with request code 11. The reload rule
	 * is the same as for an insert.
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {


		AdaptadorTableFieldList ladaptador = (AdaptadorTableFieldList) getRegistros().getAdapter();  
		CTFieldList registro = (CTFieldList) ladaptador.getItem(position);


		//Obtiene el identificador del registro.
		int idoportunidades = registro.getField("idoportunidades").asInteger();
		Intent intent =  new Intent(getActivity(), actividadMto.class);
		intent.putExtra("opcionmto", 9);

		intent.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
		intent.putExtra("idobjeto", idoportunidades);
		setEjecutarComandoInicioEnOnStart(false);
		startActivityForResult(intent, 11);
	}


	/**
	 * The first load uses the same path as any filter change, with the progress dialog shown.
	 */
	@Override
	protected void ejecutaComandoInicio() {
		ejecutaComando(true);
	}

	/**
	 * Builds a fresh parameter list on each call, so the order is prepararElComando, then the
	 * parameters, then ejecutaElComando; the answer comes back through resultadoComando.
	 * idusuarios is the current user's id, or "0" when all users' rows are wanted. topregistros is
	 * read from Preferencias on every call.
	 */
	protected void ejecutaComando(Boolean mostrardialogo) {
		((iActividadCMD)getActivity()).prepararElComando();

		((iActividadCMD)getActivity()).showProgressDialog(mostrardialogo);
		((iActividadCMD)getActivity()).addElParametro("fechainicio", contextoApp.getFechaParaParametro(ffechaproximavisitadesde));
		((iActividadCMD)getActivity()).addElParametro("fechafinal", contextoApp.getFechaParaParametro(ffechaproximavisitahasta));

		if (filtrable()) ((iActividadCMD)getActivity()).addElParametro("filtro", ((iActividadCMD)getActivity()).getFiltro());
		((iActividadCMD)getActivity()).addElParametro("idintermediarios", fidintermediarios.toString());
		((iActividadCMD)getActivity()).addElParametro("idclientes", fidclientes.toString());
		((iActividadCMD)getActivity()).addElParametro("idlocalescliente", fidlocalescliente.toString());

		if (fasignadosami) {
			String idusuarios = contextoApp.getIdusuarios().toString(); 
			((iActividadCMD)getActivity()).addElParametro("idusuarios", idusuarios);
		}else {
			((iActividadCMD)getActivity()).addElParametro("idusuarios", "0");
		}
		((iActividadCMD)getActivity()).addElParametro("cerrado", fcerrado.toString());
		((iActividadCMD)getActivity()).addElParametro("topregistros", new Preferencias(getActivity(), false).getTopregistros());

		((iActividadCMD)getActivity()).addElParametro("identidadesorigen", String.valueOf(fidentiadesorigen));
		((iActividadCMD)getActivity()).addElParametro("idobjetoorigen", String.valueOf(fidobjetoorigen));

		((iActividadCMD)getActivity()).ejecutaElComando("570", this);
	}

	/**
	 * identificador is final so the confirm button's listener can send it. The title is shown as
	 * the dialog message.
	 */
	private void ejecutaComandoCerrarOportunidad(final int identificador, String titulo) {
		//Diálogo de confirmación para cerrar la oportunidad.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.cerrarnotificacion)
		.setMessage(titulo)
		.setNegativeButton(R.string.cancelar,  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();

			}
		})  
		.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A fresh parameter list, so only the id goes with 623 (not the last 570's fields).
				((iActividadCMD)getActivity()).prepararElComando();
				((iActividadCMD)getActivity()).addElParametro("id", String.valueOf(identificador));
				((iActividadCMD) getActivity()).ejecutaElComando("623", frgListaOportunidades.this);


			}
		});
		builder.show();


	}
	/**
	 * Cancelling and progress updates need no handling in this list.
	 */
	@Override
	public void procesoCancelado() {
	}
	@Override
	public void actualizaProgreso(Integer progreso) {
	}

	/**
	 * Table name handed to the base class for this list's records.
	 */
	@Override
	protected String getNombreTabla() {

		return  "oportunidades";
	}

}
