/*
 * Lists the premises of the client record held by the host maintenance activity and starts actions
 * on them. The rows are not fetched from a server: ejecutaComando hands the premises table already
 * inside the client record to the base list class, which fills the list through the adapter built
 * in crearAdaptador. Tapping a row opens it read-only, the first button opens a blank one, and
 * both use request code 6; a saved result makes the activity reload its data. A context menu
 * offers call, mail and map actions, each shown only when the row holds the data it needs. The
 * second button sends command 544 to create a premises entry from the client's own details.
 */
package com.teltemex.erp.fragmentos.Clientes;

import android.app.Activity;
import android.content.Intent;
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

import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.actividadMto;
import com.teltemex.erp.bdcom.modelo.CTFieldList;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.bdcom.tablas.clientes.CCliente;
import com.teltemex.erp.bdcom.tablas.clientes.CLocalesCliente;
import com.teltemex.erp.clases.adaptadores.AdaptadorTableFieldList;
import com.teltemex.erp.fragmentos.frgBaseIFragmentoCMDListView;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.interfaces.iActividadCMD;

import org.json.JSONObject;

/**
 * 
 * Contiene la lógica de la lista de locales de un cliente
 * 
 */
public class frgListaClientesLocales extends frgBaseIFragmentoCMDListView implements
AdapterView.OnItemClickListener{
	/**
	 * Nombre de las variables de salvado de estado de la actividad
	 */

	private static final String c_IDCLIENTES = "IDCLIENTES";
	
	/**
	 * Controles de la clase
	 */
	Button btnnuevoregistro;
	Button btnnuevoregistrodireccioncliente;
	
	/**
	 * Campos de trabajo
	 */
	private int fidclientes = 0;
	private String ftitulocliente = "";
	
	TextView tvclientecabecera;
	protected CCliente fRegistroMto;
	
	private ListView flistaclienteslocales;

	/**
	 * Each value is both an index into the listaopcionesmenuclienteslocales string array and the
	 * id of the menu item built from it, so the array order must match these numbers.
	 */
	private static final int c_opcion_llamar_movil = 0;
	private static final int c_opcion_llamar_fijo = 1;
	private static final int c_opcion_enviar_correo = 2;
	private static final int c_opcion_mapa = 3;

	private String[] menuItems;

	/**
	 * Propiedades y métodos
	 */
	private boolean modo_insert() {
		return (fRegistroMto.getAccionMto() == constantes.c_ACCION_MTO_INSERT);
	}

	protected void assignRegistro() {
		fRegistroMto = getRegistroMto();
	}
	
	private CCliente getRegistroMto() {
		return (CCliente) ((actividadMto) getActivity()).getRegistroMto();
	}

	private CTTableFieldList getRegistroMto_Locales() {
		return ((CCliente) ((actividadMto) getActivity()).getRegistroMto()).getLocalescliente();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before anything reads fRegistroMto, since modo_insert dereferences it.
		assignRegistro();
				
		super.onCreate(savedInstanceState);
		
		// Integer.parseInt throws if idclientes in row 0 is not a plain integer string;
		// ftitulocliente is only read here, so later changes to the title are not picked up.
		fidclientes = Integer.parseInt(getRegistroMto().getCliente().getFieldByNameFromIndex(0, "idclientes").asString());
		ftitulocliente = getRegistroMto().getCliente().getFieldByNameFromIndex(0, "titulo").asString();
		
		Bundle args = getArguments();
		// Bundle.getInt returns 0 when the key is absent, so arguments without idclientes reset
		// the id to 0, and the second button then does nothing.
		if (args != null)
			fidclientes = args.getInt("idclientes");

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_listaclienteslocales, container, false);
		
		tvclientecabecera = (TextView) v.findViewById(R.id.tvclientecabecera);
		flistaclienteslocales= (ListView) v.findViewById(R.id.lvclienteslocales);
		flistaclienteslocales.setOnItemClickListener(this);
		
		// asigno el listview al fragmento:
		setRegistros(flistaclienteslocales);
		// Registering the list makes a long press call onCreateContextMenu with the list as the
		// view, which it matches by id.
		registerForContextMenu(getRegistros());

		menuItems = getResources().getStringArray(R.array.listaopcionesmenuclienteslocales);
		
		btnnuevoregistro = (Button) v.findViewById(R.id.btnnuevoregistro); 
		btnnuevoregistro.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent nuevoregistro = new Intent(getActivity(), actividadMto.class);
			    nuevoregistro.putExtra("opcionmto", 7);
			    nuevoregistro.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
			    nuevoregistro.putExtra("idobjeto", fidclientes);
			    nuevoregistro.putExtra("titulo", ftitulocliente);
			    
			    //ya se ejecutó en el resultado la carga de datos
			    setEjecutarComandoInicioEnOnStart(false);
			    // Request code 6 is the one onActivityResult checks.
			    startActivityForResult(nuevoregistro, 6);
			}
		});

		btnnuevoregistrodireccioncliente = (Button) v.findViewById(R.id.btnnuevoregistrodireccioncliente); 
		btnnuevoregistrodireccioncliente.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The argument and the guard inside both come from fidclientes, so the idclientes
				// parameter sent always equals the id checked.
				ejecutaComandoNuevoLocalIgualCliente(fidclientes);

			}
		});

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		cargaRegistroMto();
	}

	
	public void cargaRegistroMto() {
		if (modo_insert())
			tvclientecabecera.setText(getResources().getString(R.string.nuevocliente));
		else {
			if (((actividadMto) getActivity()).getRegistroMto()!=null)
				tvclientecabecera.setText(getRegistroMto().getCliente().getFieldByNameFromIndex(0, 
																						"idclientes").asString() + " - " + 
										  getRegistroMto().getCliente().getFieldByNameFromIndex(0, 
								 																"titulo").asString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK reply whose estadomto extra is true triggers a reload; a cancelled or
		// unsaved return leaves the list as it was.
		if (requestCode == 6) {
			if (resultCode == Activity.RESULT_OK) {
				
				Boolean grabado =data.getBooleanExtra("estadomto", false);
				if (grabado)
					((actividadMto)getActivity()).recargarDatos();
			}
		}
	}
	
	@Override
	public void resultadoComando(JSONObject json) {
		super.resultadoComando(json);
	}

	protected void ejecutaComandoNuevoLocalIgualCliente(int idclientes) {
		// No command is sent while the client id is 0 or negative.
		if (fidclientes > 0) {
			CLocalesCliente lc = new CLocalesCliente(getActivity(), fidclientes, ftitulocliente);

			((iActividadCMD) getActivity()).prepararElComando();
			((iActividadCMD) getActivity()).addElParametro("json",
					lc.getJSONString());
			((iActividadCMD) getActivity()).addElParametro("idclientes",
					String.valueOf(idclientes));
			((iActividadCMD) getActivity()).ejecutaElComando(
					"544", null);
		}
	}

	@Override
	public Boolean filtrable() {
		//mostrar o no mostrar la opción de filtrar
		return true;
	}
	@Override
	public Boolean lupafiltrable() {
		//mostrar o no mostrar la lupa de filtrar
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
	@Override
	public void filtro(String criterios) {
		// filtrable always returns true here, so any filter request reloads from the in-memory
		// table without showing progress; the criteria text is not used in this method.
		if (filtrable()) ejecutaComando(false);
	}
	@Override
	protected String   getNombreTabla() { return "localescliente"; }
	
	@Override
	protected void ejecutaComandoInicio() {
		ejecutaComando(true);
	}
	/**
	 * The progress flag is ignored; the list always comes straight from the premises table of the
	 * client record.
	 */
	protected void ejecutaComando(Boolean mostrarprogreso) {   
		super.simularResultadoComando(getRegistroMto_Locales());
	}
	
	
	//crear el menú contextual
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.lvclienteslocales) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	
			AdaptadorTableFieldList adapter = (AdaptadorTableFieldList)getRegistros().getAdapter();
			CTFieldList registro = (CTFieldList) adapter.getItem(info.position);
			
			menu.setHeaderTitle(R.string.opciones);
	
			// Options 0 to 3 are added only when the row has the matching data, and any further
			// array entries are always added; order equals index.
			for (int i = 0; i < menuItems.length; i++) {
				if (i == c_opcion_llamar_movil) {
					if (registro.getField("movil").asString().length()>0)
						menu.add(R.id.lvclienteslocales, i, i, menuItems[i] + ": "+registro.getField("movil").asString());
				}
				else if ( i == c_opcion_llamar_fijo) {
					if (registro.getField("telefono").asString().length()>0)
						menu.add(R.id.lvclienteslocales, i, i, menuItems[i] + ": "+registro.getField("telefono").asString());
				}
				else if ( i == c_opcion_enviar_correo) {
					if (registro.getField("email").asString().length()>0)
						menu.add(R.id.lvclienteslocales, i, i, menuItems[i] + ": "+registro.getField("email").asString());
				}
				else if ( i == c_opcion_mapa) {
					// The address joins three parts with two plus signs, so with all three empty
					// it is "++" of length 2 and the map option is hidden; any non-empty part
					// makes it longer.
					if (getDireccionMapa(registro).length()>2)
						menu.add(R.id.lvclienteslocales, i, i, menuItems[i]);
				}
				else 	
					menu.add(R.id.lvclienteslocales, i, i, menuItems[i]);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The group id set in onCreateContextMenu tells this fragment's items apart from others,
		// which go to the base class.
		if (item.getGroupId() == R.id.lvclienteslocales) {
	
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			AdaptadorTableFieldList adapter = (AdaptadorTableFieldList)getRegistros().getAdapter();
			CTFieldList registro = (CTFieldList) adapter.getItem(info.position);
			
			int optionIndex = item.getItemId();
			// Ids above 3 match no case and are consumed without action.
			switch (optionIndex) {
				case c_opcion_llamar_movil:
					llamar(registro.getField("movil").asString());
					break;
				case c_opcion_llamar_fijo:
					llamar(registro.getField("telefono").asString());
					break;
				case c_opcion_enviar_correo:
					mandarCorreo(registro.getField("email").asString());
					break;
				case c_opcion_mapa:
					verMapa(registro);
					break;
					
			}
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> o, View v, int position, long id) {
		AdaptadorTableFieldList adapter = (AdaptadorTableFieldList)getRegistros().getAdapter();
		CTFieldList registro = (CTFieldList) adapter.getItem(position);
		// Opens the tapped premises in view mode by its idlocalescliente, with the same request
		// code and reload handling as a new record.
		int idlocalescliente= registro.getField("idlocalescliente").asInteger(); 
		
		// creo el nuevo intent a lanzar
		Intent i = new Intent(getActivity(), actividadMto.class);
		// proporciono la opcion de mantenimiento que quiero lanzar 
		i.putExtra("opcionmto", 7);
        i.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
        i.putExtra("idobjeto", idlocalescliente);
	    //ya se ejecutó en el resultado la carga de datos
	    setEjecutarComandoInicioEnOnStart(false);
	    // lanzo el activity de mantenimiento y recojo el estado al retornar
		startActivityForResult(i, 6);
	}
	

	@Override
	protected BaseAdapter crearAdaptador() {
		return new AdaptadorTableFieldList(getActivity(), getListaRegistros(), R.layout.itemlistaclienteslocales){

			@Override
			protected void setViewComponentes(CTFieldList registro, View v) {
				
				//icono cliente local: miramos si es local temporal pendiente
				ImageView iv = (ImageView)v.findViewById(R.id.ivIconoClientesLocales);
				
				// Integer.parseInt is reached only when usartablatemporal is "1", because &&
				// short-circuits; then the pending icon needs pendienteverificar above 0.
				String str_pendienteverificar = registro.getField("pendienteverificar").asString();
				//HABILITACIÓN DEL ICONO PENDIENTE
				if (registro.getField("usartablatemporal").asString().equals("1") && (Integer.parseInt(str_pendienteverificar)>0)) {
					iv.setImageResource(R.drawable.ic_edificio_pendiente);
				}
				else
					iv.setImageResource(R.drawable.ic_edificio);
				
				TextView tvlocal = (TextView)v.findViewById(R.id.tvlocal);
				tvlocal.setText(registro.getField("idlocalescliente").asString() + " - " +
								 registro.getField("titulo").asString());
    
				TextView tvdireccion = (TextView)v.findViewById(R.id.tvdireccion);
				tvdireccion.setText(registro.getField("direccion").asString());

				TextView tvcp = (TextView)v.findViewById(R.id.tvcp);
				tvcp.setText(registro.getField("codigopostal").asString());

				TextView tvpoblacion = (TextView)v.findViewById(R.id.tvpoblacion);
				tvpoblacion.setText(registro.getField("poblacion").asString());
	
	
				TextView tvzonas= (TextView)v.findViewById(R.id.tvzona);
				tvzonas.setText(registro.getField("zonas").asString());
				
				// Inactive premises are grey whatever atencion holds; active ones use fondoboton
				// when atencion is 1 and fondoactionbar otherwise.
				if (registro.getField("activo").asInteger() == 0) 
				{
					tvlocal.setTextColor(frgListaClientesLocales.this.getResources().getColor(R.color.gris));
				}
				else {
					if (registro.getField("atencion").asInteger() == 1) 
					{
						tvlocal.setTextColor(frgListaClientesLocales.this.getResources().getColor(R.color.fondoboton));
					}
					else
						tvlocal.setTextColor(frgListaClientesLocales.this.getResources().getColor(R.color.fondoactionbar));	
				}
					
			}
	
			// Maps a collection state to a receipt icon: 2 or 3 collected, 4 or 5 returned, any
			// other value pending.
			private int getIcono(Integer estadocobro) {
				int icono;
				switch (estadocobro) {
					case 2:
					case 3: //cobrado
						icono = R.drawable.ic_reciboscobrados;
						break;
					case 4: //impagado
					case 5: //devuelto
						icono = R.drawable.ic_recibosdevueltos;
						break;
					default:
					    icono = R.drawable.ic_recibospendientes;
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


	private void llamar(String sTlf) {
		Utilidades.llamarTelefono(getActivity(),sTlf);
	}

	private void mandarCorreo(String sCorreo) {
		// A one-address recipient array with an empty subject.
		String to[] = { sCorreo };
		Utilidades.enviarEmail(getActivity(), to, "");
	}

	private void verMapa(CTFieldList registro) {
		String direccion = getDireccionMapa(registro);
		
		// The literal "null+null+null" is what getDireccionMapa produces when all three fields
		// turn into the text null, so that case shows the empty-address message.
		if ((direccion != null) && (!direccion.equals("null+null+null")) ) {
			// Encoding with "+" allowed keeps the plus signs as separators while the rest of the
			// address is escaped; geo:0,0 with q asks for a search by that text.
			Utilidades.muestraMapa(getActivity(), Uri.parse("geo:0,0?q=" + Uri.encode(direccion, "+")));
		}
		else
			Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.direccionvacia));
	}
	
	private void verRuta(CTFieldList registro ) {
		String direccion = getDireccionMapa(registro);
		
		if ((direccion != null) && (!direccion.equals("null+null+null"))) {
			// Same check as verMapa, but the URI asks for navigation to the address instead of a
			// map search.
			Utilidades.muestraMapa(getActivity(), Uri.parse("google.navigation:q=" + Uri.encode(direccion, "+")));
		}
		else
			Utilidades.muestraMensajeToast(getActivity(), getResources().getString(R.string.direccionvacia));
	}

	public String getDireccionMapa(CTFieldList registro) {
		// Order is postal code, town, street; the fields are joined through string concatenation,
		// not asString, so each one goes in as its text form.
		return registro.getField("codigopostal") + "+" + registro.getField("poblacion") + "+"+registro.getField("direccion");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {		
		super.onSaveInstanceState(outState);
	}

	@Override
	public void procesoCancelado() {
		
	}

	@Override
	public void actualizaProgreso(Integer id_mensaje) {
		
	}

	public void saveData() {
		
	}
}
