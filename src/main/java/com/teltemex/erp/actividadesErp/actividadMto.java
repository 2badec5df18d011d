/*
 * Hosts one record-maintenance fragment and drives its view, edit and delete modes from the action
 * bar. onCreate reads the intent extras and cargaFragmento picks a fragment by the numeric option
 * in "opcionmto", sets a provisional title and places the fragment in frame_container. The flags
 * feditando and fborrando are the shared state: habilitaBotonesMenu shows or hides buttons from
 * them, and the menu and back handlers turn them into confirmation dialogs. Those dialogs hand
 * save and delete work to the fragment through iFragmentoMto. devuelveResultado ends the activity,
 * returning "estadomto" and, when set, "idultimoinsertado" to the caller.
 */
package com.teltemex.erp.actividadesErp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.buscador.BuscadorFromWeb;
import com.teltemex.erp.fragmentos.Albaranes.frgMtoAlbaranes;
import com.teltemex.erp.fragmentos.Articulos.frgMtoArticulos;
import com.teltemex.erp.fragmentos.Avisos.frgMtoAvisos;
import com.teltemex.erp.fragmentos.Citas.frgMtoCitas;
import com.teltemex.erp.fragmentos.Clientes.frgMtoClientes;
import com.teltemex.erp.fragmentos.Facturas.frgMtoFacturas;
import com.teltemex.erp.fragmentos.Gastos.frgMtoGastos;
import com.teltemex.erp.fragmentos.Intermediarios.frgMtoIntermediarios;
import com.teltemex.erp.fragmentos.Llamadas.frgMtoLlamadas;
import com.teltemex.erp.fragmentos.Locales.frgMtoLocalesCliente;
import com.teltemex.erp.fragmentos.Oportunidades.frgMtoHstoportunidades;
import com.teltemex.erp.fragmentos.Oportunidades.frgMtoOportunidades;
import com.teltemex.erp.fragmentos.Pedidos.frgMtoPedidos;
import com.teltemex.erp.fragmentos.Presupuestos.frgListaTextosPresupuesto;
import com.teltemex.erp.fragmentos.Presupuestos.frgMtoDetalleventas;
import com.teltemex.erp.fragmentos.Presupuestos.frgMtoPresupuestos;
import com.teltemex.erp.fragmentos.RecaudacionVending.frgMtoRecaudacionVending;
import com.teltemex.erp.fragmentos.Tratamientos.frgMtoTratamientos;
import com.teltemex.erp.fragmentos.Trcostesvehiculo.frgMtoTrcostesvehiculo;
import com.teltemex.erp.fragmentos.frgErrorComunicacion;
import com.teltemex.erp.fragmentos.recibos.frgMtoRecibos;
import com.teltemex.erp.utilidades.constantes;
import com.teltemex.interfaces.iFragmentoMto;
import com.teltemex.interfaces.iFragmentoValidable;

import java.util.ArrayList;

public class actividadMto extends actividadBaseFragmentos
{

    private GestureDetectorCompat gestureDetectorCompat;
    /**
     * Ids list taken from the "flista" extra; only the articles fragment receives it, and others
     * can read it through getListaArrayIds.
     */
    ArrayList<String> flistaarray;
    float x1,x2;
    float y1, y2;
    TextView tvpendienteverificar;
	private Menu menu;
    /**
     * Record object that fragments can store and read through setRegistroMto/getRegistroMto;
     * cargaFragmento clears it when the action is insert.
     */
    private Object fRegistroMto;
	/**
	 * Numeric option from "opcionmto" that selects the fragment in cargaFragmento; a value with no
	 * case leaves fragmentoCMD null.
	 */
	private int fopcion;
	/**
	 * Current maintenance action: starts from "accionmto" (view by default), becomes update on
	 * Editar and delete on a confirmed delete, and each change is also pushed to the fragment.
	 */
	private Integer faccionmto;
	private int fidobjeto;
	private String ftitulo;
	private int fidobjeto2;
	private String ftitulo2;
	private int fidobjetoOrigen;
	private int fidentiadadesOrigen;


	private ActionBar actionBar;
	/**
	 * Set by other code to report detail changes; devuelveResultado ORs it into "estadomto" so
	 * those changes reach the caller even when exiting with false.
	 */
	private boolean fcambiosdetalles                    = false;
	/**
	 * Edit mode flag; with fborrando it decides which menu buttons show and which dialog the home,
	 * save and cancel actions open.
	 */
	private Boolean feditando = false;
	private Boolean fborrando = false;
    /**
     * Stays null unless setUltimoIdInsertado is called; only a non-null value is added to the
     * result intent.
     */
    private Integer idUltimoInsertado                   = null;

    public Object getRegistroMto(){
        return fRegistroMto;
    }
    public  void setRegistroMto( Object obj){
        fRegistroMto = obj;
    }
	public Boolean getEditando(){
		return feditando;
	}
	public Boolean getBorrando(){
		return fborrando;
	}
    public ArrayList<String> getListaArrayIds( ){
        return flistaarray;
    }

	public boolean getCambiosdetalles() { return fcambiosdetalles;}
	public void setCambiosdetalles(boolean datos) { fcambiosdetalles = datos;}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The tabs read fRegistroMto, which is not kept, so cargaFragmento builds them again
		// rather than the system restoring them.
		super.onCreate(null);
		setContentView(R.layout.actividadmto_main);

		// Si viene con datos
		Bundle extras = getIntent().getExtras();
        // Missing int extras read as 0, so a record opened without "idobjeto" gets id 0. The
        // intent is expected to carry an extras bundle, since every read here goes through it.
        fopcion 			= extras.getInt("opcionmto");
		// Without "accionmto" the record opens in view mode, so no insert branch in cargaFragmento
		// runs.
		faccionmto 			= extras.getInt("accionmto", constantes.c_ACCION_MTO_VIEW);
		fidobjeto 			= extras.getInt("idobjeto");
		ftitulo 			= extras.getString("titulo");
		fidobjeto2 			= extras.getInt("idobjeto2");
		ftitulo2 			= extras.getString("titulo2");
		fidentiadadesOrigen = extras.getInt("identidadesorigen");
		fidobjetoOrigen 	= extras.getInt("idobjetoorigen");
        flistaarray         = extras.getStringArrayList("flista");

		// Show the Up button in the action bar.
		actionBar = getActionBar();
		// android.R.id.home presses from this Up button are handled in onOptionsItemSelected and
		// go through the same exit checks as Cancelar.
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Runs after all fields are read because each case uses them. The status TextView is
		// looked up only afterwards, so muestraTvPendienteVerificar works only once onCreate has
		// finished.
		cargaFragmento(extras);
		tvpendienteverificar = (TextView) findViewById(R.id.tvpendienteverificar);
	}
	/**
	 * Sets the text in both cases, so hiding the view also replaces its old message.
	 */
	public void muestraTvPendienteVerificar( boolean mostrar, String mensaje){
		tvpendienteverificar.setText(mensaje);
		if( mostrar ){
			tvpendienteverificar.setVisibility(View.VISIBLE);
		}else {
			tvpendienteverificar.setVisibility(View.GONE);
		}
	}
	/**
	 * Swaps the error fragment into the same container; fragmentoCMD keeps pointing at the
	 * previous fragment, so menu visibility and actions still query that object.
	 */
	public void muestraFragmentoError(){
		frgErrorComunicacion fr = new frgErrorComunicacion();
		// Insertamos el fragmento que acabamos de crear
		getFragmentManager().beginTransaction().replace(R.id.frame_container, fr).commit();
	}
	/**
	 * Each case follows the same pattern: a title of the form "<type> : (<id>) <loading>", e.g. id
	 * 42 for a receipt gives "<recibo> : (42) <cargando>". On insert it is replaced by a "new"
	 * title, edit mode is switched on and the menu is rebuilt. Then the fragment is built from the
	 * fields that type needs.
	 */
	private void cargaFragmento(Bundle extras) {
        // Cleared first so an unknown option is detected by the null check after the switch.
        fragmentoCMD = null;
		if (faccionmto == constantes.c_ACCION_MTO_INSERT){
            setRegistroMto( null );}
		switch (fopcion) { // Cargo el fragmento correspondiente a la opcion numerica seleccionada
			case 3: // Recibos
				setTitle(getResources().getString(R.string.recibo) 	+ " : ("+Integer.toString(fidobjeto)+") " + getResources().getString(R.string.cargando));
				fragmentoCMD = frgMtoRecibos.newInstance(fidobjeto,faccionmto);
				break;

			case 6: // Clientes
				setTitle(getResources().getString(R.string.cliente) 	+ " : ("+Integer.toString(fidobjeto)+") " + getResources().getString(R.string.cargando));
				if ( faccionmto == constantes.c_ACCION_MTO_INSERT){
					setTitle( getResources().getString(R.string.nuevocliente));
					feditando = true;
					ponerComponentesEnEdicion( feditando );
					// Rebuilds the options menu so Grabar and Cancelar show and Editar and Borrar
					// hide for a new record.
					invalidateOptionsMenu();
				}
				fragmentoCMD = frgMtoClientes.newInstance(fidobjeto, ftitulo,faccionmto);
				break;
			case 7: // Locales
				setTitle(getResources().getString(R.string.local) + " : (" + Integer.toString(fidobjeto) + ") " + getResources().getString(R.string.cargando));
				if (faccionmto == constantes.c_ACCION_MTO_INSERT) {
					setTitle( getResources().getString(R.string.nuevolocal));
					feditando = true;
					ponerComponentesEnEdicion( feditando );
					invalidateOptionsMenu();
				}
				fragmentoCMD = frgMtoLocalesCliente.newInstance(fidobjeto, ftitulo,faccionmto);
				break;
			case 8: // Intermediarios
				setTitle(getResources().getString(R.string.intermediario) 	+ " : ("+Integer.toString(fidobjeto)+") " + getResources().getString(R.string.cargando));
				if ( faccionmto == constantes.c_ACCION_MTO_INSERT){
					setTitle( getResources().getString(R.string.nuevointermediario));
					feditando = true;
					ponerComponentesEnEdicion( feditando );
					invalidateOptionsMenu();
				}
				fragmentoCMD = frgMtoIntermediarios.newInstance(fidobjeto,faccionmto);
				break;
			case 9: // Oportunidades
				setTitle(getResources().getString(R.string.oportunidad) 	+ " : ("+Integer.toString(fidobjeto)+") " + getResources().getString(R.string.cargando));
				if ( faccionmto == constantes.c_ACCION_MTO_INSERT){
					setTitle( getResources().getString(R.string.nuevaoportunidad));
					feditando = true;
					ponerComponentesEnEdicion( feditando );
					invalidateOptionsMenu();
				}
				fragmentoCMD = frgMtoOportunidades.newInstance(fidentiadadesOrigen, fidobjetoOrigen, fidobjeto, ftitulo,faccionmto);
				break;
			case 10: // Notas a las oportunidades
				setTitle(getResources().getString(R.string.nota) 	+ " : ("+Integer.toString(fidobjeto)+") " + getResources().getString(R.string.cargando));
				if ( faccionmto == constantes.c_ACCION_MTO_INSERT){
					setTitle( getResources().getString(R.string.nuevanota));
					feditando = true;
					ponerComponentesEnEdicion( feditando );
					invalidateOptionsMenu();
				}
				fragmentoCMD = frgMtoHstoportunidades.newInstance(fidobjeto, ftitulo,faccionmto);
				break;
			case 11: // Gastos varios
				setTitle(getResources().getString(R.string.gasto) 	+ " : ("+Integer.toString(fidobjeto)+") " + getResources().getString(R.string.cargando));
				if ( faccionmto == constantes.c_ACCION_MTO_INSERT){
					setTitle( getResources().getString(R.string.nuevogasto));
					feditando = true;
					ponerComponentesEnEdicion( feditando );
					invalidateOptionsMenu();
				}
				fragmentoCMD = frgMtoGastos.newInstance(fidobjeto, ftitulo,faccionmto);
				break;
			case 12: // Gastos de vehiculo
				setTitle(getResources().getString(R.string.costedevehiculo) + " : (" + Integer.toString(fidobjeto) + ") " + getResources().getString(R.string.cargando));
				if (faccionmto == constantes.c_ACCION_MTO_INSERT) {
					// On insert the title depends on the incoming titulo: if it equals the
					// refuelling string the title is "new refuelling", otherwise "new vehicle
					// cost". titulo must therefore be non-null here.
					if ( ftitulo.equals(getResources().getString(R.string.repostaje)) ){
						setTitle(getResources().getString(R.string.nuevorepostaje));
					}else {
						setTitle(getResources().getString(R.string.nuevocostevehiculo));
					}
					feditando = true;
					ponerComponentesEnEdicion(feditando);
					invalidateOptionsMenu();
				}
				fragmentoCMD = frgMtoTrcostesvehiculo.newInstance(fidobjeto, ftitulo, faccionmto);
				break;
			case 13: // Avisos
				setTitle(getResources().getString(R.string.aviso) 	+ " : ("+Integer.toString(fidobjeto)+") " + getResources().getString(R.string.cargando));
				if ( faccionmto == constantes.c_ACCION_MTO_INSERT){
					setTitle( getResources().getString(R.string.nuevoaviso));
					feditando = true;
					ponerComponentesEnEdicion( feditando );
					invalidateOptionsMenu();
				}
				// Unlike the other types, the notices fragment also gets idobjeto2, passed ahead
				// of idobjeto.
				fragmentoCMD = frgMtoAvisos.newInstance(fidobjeto2, fidobjeto, ftitulo,faccionmto);
				break;
			case 14: // Llamadas
				setTitle(getResources().getString(R.string.llamada) 	+ " : ("+Integer.toString(fidobjeto)+") " + getResources().getString(R.string.cargando));
				if ( faccionmto == constantes.c_ACCION_MTO_INSERT){
					setTitle( getResources().getString(R.string.nuevallamada));
					feditando = true;
					ponerComponentesEnEdicion( feditando );
					invalidateOptionsMenu();
				}
				fragmentoCMD = frgMtoLlamadas.newInstance(fidobjeto,faccionmto);
				break;
			case 16: // Articulos
				setTitle(getResources().getString(R.string.articulo) 	+ " : ("+Integer.toString(fidobjeto)+") " + getResources().getString(R.string.cargando));
				if ( faccionmto == constantes.c_ACCION_MTO_INSERT){
					setTitle( getResources().getString(R.string.nuevoarticulo));
					feditando = true;
					ponerComponentesEnEdicion( feditando );
					invalidateOptionsMenu();
				}
                fragmentoCMD = frgMtoArticulos.newInstance(fidobjeto, ftitulo, faccionmto, flistaarray);
				break;
			case 17: // Presupuestos
				setTitle(getResources().getString(R.string.presupuestocliente) + " : (" + Integer.toString(fidobjeto) + ") " + getResources().getString(R.string.cargando));
				if (faccionmto == constantes.c_ACCION_MTO_INSERT) {
					setTitle( getResources().getString(R.string.nuevopresupuestocliente));
					feditando = true;
					ponerComponentesEnEdicion( feditando );
					invalidateOptionsMenu();
				}
				// Quotes also receive address data straight from the extras; absent strings arrive
				// as null and absent province or country ids as 0.
				fragmentoCMD = frgMtoPresupuestos.newInstance(fidobjeto, ftitulo, fidobjeto2, ftitulo2, faccionmto, fidentiadadesOrigen, fidobjetoOrigen, extras.getString("direccion"), extras.getString("poblacion"), extras.getString("codigopostal"), extras.getInt("idprovincias"), extras.getInt("idpaises"), extras.getString("provincias"), extras.getString("paises"));
				break;
			case 18: // Líneas de detalle de presupuesto
                // The search type travels as an enum ordinal and is turned back into the constant
                // by indexing values(). Without the extra it falls back to eNULO, and an ordinal
                // outside the enum range throws.
                BuscadorFromWeb.eTipoBusquedaArticulos tipobusquedaarticulos = BuscadorFromWeb.eTipoBusquedaArticulos.values()[ extras.getInt(BuscadorFromWeb.c_TIPOBUSQUEDA, BuscadorFromWeb.eTipoBusquedaArticulos.eNULO.ordinal())];
				setTitle(getResources().getString(R.string.detalleventas) + " : (" + Integer.toString(fidobjeto) + ") " + getResources().getString(R.string.cargando));
				if (faccionmto == constantes.c_ACCION_MTO_INSERT) {
					setTitle( getResources().getString(R.string.nuevodetalleventas));
					feditando = true;
					ponerComponentesEnEdicion( feditando );
					invalidateOptionsMenu();
				}
				fragmentoCMD = frgMtoDetalleventas.newInstance(extras.getString("tabla"), fidobjeto, ftitulo, faccionmto, tipobusquedaarticulos.ordinal());
				break;
			case 19: // Tratamientos
				setTitle(getResources().getString(R.string.tratamientos) 	+ " : ("+Integer.toString(fidobjeto)+") " + getResources().getString(R.string.cargando));
				if ( faccionmto == constantes.c_ACCION_MTO_INSERT){
					setTitle( getResources().getString(R.string.nuevotratamiento));
					feditando = true;
					ponerComponentesEnEdicion( feditando );
					invalidateOptionsMenu();
				}
				fragmentoCMD = frgMtoTratamientos.newInstance(fidobjeto, ftitulo, fidobjeto2, ftitulo2, faccionmto);
				break;
			case 20: // Pedidos
				setTitle(getResources().getString(R.string.pedidoscliente) 	+ " : ("+Integer.toString(fidobjeto)+") " + getResources().getString(R.string.cargando));
				if ( faccionmto == constantes.c_ACCION_MTO_INSERT){
					setTitle( getResources().getString(R.string.nuevopedidocliente));
					feditando = true;
					ponerComponentesEnEdicion( feditando );
					invalidateOptionsMenu();
				}
				fragmentoCMD = frgMtoPedidos.newInstance(fidobjeto, ftitulo, fidobjeto2, ftitulo2, faccionmto, fidentiadadesOrigen, fidobjetoOrigen );
				break;
			case 21: // Albaranes
				setTitle(getResources().getString(R.string.title_activity_albaranes_clientes) 	+ " : ("+Integer.toString(fidobjeto)+") " + getResources().getString(R.string.cargando));
				if ( faccionmto == constantes.c_ACCION_MTO_INSERT){
					setTitle( getResources().getString(R.string.nuevoalbarancliente));
					feditando = true;
					ponerComponentesEnEdicion( feditando );
					invalidateOptionsMenu();
				}
				fragmentoCMD = frgMtoAlbaranes.newInstance(fidobjeto, ftitulo, fidobjeto2, ftitulo2, faccionmto, fidentiadadesOrigen, fidobjetoOrigen );
				break;
			case 22: // Facturas
				setTitle(getResources().getString(R.string.title_activity_facturas_clientes) 	+ " : ("+Integer.toString(fidobjeto)+") " + getResources().getString(R.string.cargando));
				if ( faccionmto == constantes.c_ACCION_MTO_INSERT){
					setTitle( getResources().getString(R.string.nuevafacturacliente));
					feditando = true;
					ponerComponentesEnEdicion( feditando );
					invalidateOptionsMenu();
				}
				fragmentoCMD = frgMtoFacturas.newInstance(fidobjeto, ftitulo, fidobjeto2, ftitulo2, faccionmto, fidentiadadesOrigen, fidobjetoOrigen );
				break;
			case 23: // Citas
				setTitle(getResources().getString(R.string.citas) 	+ " : ("+Integer.toString(fidobjeto)+") " + getResources().getString(R.string.cargando));
				if ( faccionmto == constantes.c_ACCION_MTO_INSERT){
					setTitle( getResources().getString(R.string.nuevo));
					feditando = true;
					ponerComponentesEnEdicion( feditando );
					invalidateOptionsMenu();
				}
				fragmentoCMD = frgMtoCitas.newInstance(fidobjeto,faccionmto, extras.getBoolean("mtosolover",false));
				break;
			case 24: // Textos de los presupuestos
				// Quote texts have no insert branch; the title always shows the id and titulo
				// together, e.g. "(5 Text)".
				setTitle(getResources().getString(R.string.textos) 	+ " : ("+Integer.toString(fidobjeto)+ " " + ftitulo + ") " + getResources().getString(R.string.cargando));
				fragmentoCMD = frgListaTextosPresupuesto.newInstance(fidobjeto, ftitulo);
				break;
			case 25: // Recaudacionvending
				// Vending collection titles skip the "(id) loading" form: "new" plus the
				// collection word on insert, the bare word otherwise.
				if ( faccionmto == constantes.c_ACCION_MTO_INSERT){
					setTitle( getString(R.string.nuevo) + " " + getString(R.string.recaudacion));
					feditando = true;
					ponerComponentesEnEdicion( feditando );
					invalidateOptionsMenu();
				}else {
					setTitle( getString(R.string.recaudacion));
				}
				fragmentoCMD = frgMtoRecaudacionVending.newInstance(fidobjeto, ftitulo,faccionmto, fidentiadadesOrigen, fidobjetoOrigen, fidobjeto2, ftitulo2);
				break;

			default:
				break;
		}
		// replace rather than add, so the container holds only this fragment.
		if ( fragmentoCMD != null ){
        	// El fragmento seleccionado se inserta en la capa
			getFragmentManager().beginTransaction().replace(R.id.frame_container, (Fragment)fragmentoCMD).commit();
        }else {
            // The log and alert include the option number, e.g. option 99 ends the message with
            // "Tipo: 99"; no fragment is shown and setMenu inflates nothing.
            String alerta = "actividadMto - No hay tipo de registro asociado y no se ha creado el fragmento > Tipo: " + String.valueOf(fopcion);
            Log.e("Fragmentos", alerta);
            showAlertDialog(alerta);
        }
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menupasado)
	{
		// Kept so setMenu can inflate into it; each invalidateOptionsMenu call comes back here
		// with a fresh menu.
		menu = menupasado;
		setMenu();
		return super.onCreateOptionsMenu(menupasado);
	}

    /**
     * Public hook so fragments can ask for button visibility to be recomputed after they change
     * what editable() or borrable() return.
     */
    public void resetMenu(){
        invalidateOptionsMenu();
    }

	public void setMenu()
	{
        // Without a fragment the menu stays empty, because habilitaBotonesMenu would need
        // fragmentoCMD to answer editable() and borrable().
        if ( fragmentoCMD != null )
        {
            getMenuInflater().inflate(R.menu.actividadmto_menu, menu);
            habilitaBotonesMenu(menu);
        }
	}

    /**
     * Answers false when no fragment was created, otherwise whatever the fragment reports.
     */
    public Boolean editable(){
        if ( fragmentoCMD != null )
        { return fragmentoCMD.editable();
        }else { return false;}
    }
    public Boolean borrable(){
        if ( fragmentoCMD != null )
        {   return fragmentoCMD.borrable();
        }else { return false;}
    }
    /**
     * Grabar and Cancelar show only in edit or delete mode, and Editar and Borrar only outside
     * both modes and when the fragment allows it. For example, with feditando true the menu shows
     * Cancelar and Grabar and hides Editar and Borrar.
     */
    protected void habilitaBotonesMenu(Menu menu)
	{
		menu.findItem(R.id.action_cancelar).setVisible(feditando || fborrando);
		menu.findItem(R.id.action_grabar).setVisible(feditando || fborrando);
		menu.findItem(R.id.action_editar).setVisible( !(feditando || fborrando) && fragmentoCMD.editable() );
		menu.findItem(R.id.action_borrar).setVisible( !(feditando || fborrando) && fragmentoCMD.borrable() );
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				//Pregunto si quiere salir con cambios posteriores sin confirmar
				if (getEditando()) {
					preguntaSalirsingrabar();
				}else if (getBorrando()){
					preguntaSalirsinborrar();
				}else {
					devuelveResultado(false);
				}
				return true;
			case R.id.action_grabar:
				// Outside both modes Grabar does nothing, since neither branch runs.
				if (getEditando()){
					preguntaSalirYgrabar();
				}else if(getBorrando()){
					preguntaSalirYborrar();
				}
				return true;
			case R.id.action_editar:
				// The fragment is told about the update action before enEdicion runs, so it is
				// already in update mode when it unlocks its fields.
				faccionmto = constantes.c_ACCION_MTO_UPDATE;
				if (fragmentoCMD instanceof iFragmentoMto) {
				   	((iFragmentoMto)fragmentoCMD).setAccionMto( faccionmto );
				}
				feditando = true;
				// Clearing fborrando keeps the two modes from being active together.
				fborrando = false;
				ponerComponentesEnEdicion( feditando );
				invalidateOptionsMenu();

				return true;
			case R.id.action_cancelar:
				if ( getEditando() ){
					preguntaSalirsingrabar();
				}else if ( getBorrando() ){
					preguntaSalirsinborrar();
				}
				return true;
			case R.id.action_borrar:
				feditando = false;
				// The delete confirmation opens at once; the menu is not rebuilt here, so the
				// visible buttons stay as they were.
				fborrando = true;
				preguntaSalirYborrar();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * These fragment-forwarding methods do nothing when the fragment does not implement
	 * iFragmentoMto.
	 */
	public void recargarDatos( ){
		if (fragmentoCMD instanceof iFragmentoMto){
			(( iFragmentoMto) fragmentoCMD).recargarDatos(  );
		}
	}

	/**
	 * Passes auxiliary data (a type tag, ids and a title) unchanged to the fragment.
	 */
	public void cargarDatosAux( String tipo, Integer id, String titulo, Integer id2, Integer id3, Integer id4, Integer id5 ){
		if (fragmentoCMD instanceof iFragmentoMto){
			(( iFragmentoMto) fragmentoCMD).cargarDatosAux( tipo, id, titulo, id2, id3, id4, id5 );
		}
	}

	private void guardar(){
		if (fragmentoCMD instanceof iFragmentoMto){
			((iFragmentoMto)fragmentoCMD).guardar();
		}
	}

	private void borrar(){
		if (fragmentoCMD instanceof iFragmentoMto){
			((iFragmentoMto)fragmentoCMD).borrar();
		}
	}
	protected void ponerComponentesEnEdicion( Boolean botonpulsado ){

		if (fragmentoCMD instanceof iFragmentoMto){
			((iFragmentoMto)fragmentoCMD).enEdicion( botonpulsado );
		}
	}
	protected void cancelaEdicion(){
		if (fragmentoCMD instanceof iFragmentoMto){
			((iFragmentoMto)fragmentoCMD).cancelaEdicion();
		}
	}
    /**
     * Exit for other code: returns cambiosportablet as the change flag without asking the user.
     */
    public void salirsiosi(Boolean cambiosportablet){
        devuelveResultado(cambiosportablet);
    }
    /**
     * Must be called before devuelveResultado for the id to be included in the result.
     */
    public void setUltimoIdInsertado( Integer idUltimoInsertado ){
        this.idUltimoInsertado = idUltimoInsertado;
    }

	/**
	 * "estadomto" is true when either the argument or fcambiosdetalles is true; e.g.
	 * devuelveResultado(false) after setCambiosdetalles(true) still reports true. The result code
	 * is always RESULT_OK, even when nothing changed.
	 */
	public void devuelveResultado(Boolean cambiosportablet){
		Intent returnIntent = new Intent();
		returnIntent.putExtra("estadomto",cambiosportablet || getCambiosdetalles() );
        if ( idUltimoInsertado != null ){
            returnIntent.putExtra("idultimoinsertado",idUltimoInsertado);
        }
		setResult(Activity.RESULT_OK,returnIntent);
		finish();
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back always goes through the edit check; in delete mode getEditando() is false, so back
        // exits at once with no prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            preguntaSalirsingrabar();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
	//Si estamos editando pregunto si quiere salir sin grabar
	private void preguntaSalirsingrabar(){
		if ( getEditando() ){
			// Only confirming exits and discards edits; the negative button just closes the dialog
			// and leaves edit mode on.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_cancel);
			builder.setTitle(getResources().getString(R.string.quieresalirsinguardar));
			builder.setPositiveButton(getResources().getString(R.string.salir), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					devuelveResultado(false);
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.show();
		}else{
			devuelveResultado(false);
		}
	}
    /**
     * Fragments that do not implement iFragmentoValidable always pass validation.
     */
    protected boolean sonValidosLosDatos(){
        if (fragmentoCMD instanceof iFragmentoValidable){
            return ((iFragmentoValidable)fragmentoCMD).sonValidosLosDatos();
        }else {
            return true;
        }
    }
	private void preguntaSalirYgrabar(){
        // Invalid data stops here silently, with no dialog and no save.
        if ( sonValidosLosDatos() ){
            if ( getEditando() ){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.ic_save);
                builder.setTitle(getResources().getString(R.string.quieresaliryguardar));

                builder.setPositiveButton(getResources().getString(R.string.guardar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only asks the fragment to save; this method does not finish the activity
                        // or call devuelveResultado itself.
                        guardar();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }else {
                // Reached when Grabar is used in delete mode through home, which exits without
                // saving.
                devuelveResultado(false);
            }
        }
    }
	private void preguntaSalirsinborrar(){
		if (getBorrando()){
			// Asks before leaving with a delete pending; declining keeps delete mode.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_cancel);
			builder.setTitle(getResources().getString(R.string.quieresalirsinborrar));
			builder.setPositiveButton(getResources().getString(R.string.salir), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					devuelveResultado(false);
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.show();
		}else{
			devuelveResultado( false );
		}
	}
	private void preguntaSalirYborrar(){
		if (getBorrando()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_borrar);
			builder.setTitle(getResources().getString(R.string.quieresaliryborrar));
			builder.setPositiveButton(getResources().getString(R.string.borrar), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The delete action is recorded here and passed to the fragment before
					// borrar(), so the fragment knows which operation it is completing.
					faccionmto = constantes.c_ACCION_MTO_DELETE;
					if (fragmentoCMD instanceof iFragmentoMto){
						((iFragmentoMto) fragmentoCMD).setAccionMto( faccionmto );
					}
					borrar();

				}
			});
			builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Declining leaves both modes off, returning the screen to plain view mode.
					fborrando = false;
					feditando = false;
				}
			});
			builder.show();

		}else{
			// Without delete mode active there is nothing to confirm, so the activity exits with
			// no change reported.
			devuelveResultado( false );
		}
	}
    /**
     * Gives the base class the same container that cargaFragmento and muestraFragmentoError
     * replace into.
     */
    @Override
    protected int getIDFrameContainer(){return R.id.frame_container;
    }
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // A fling is treated as a left swipe when it ends at a smaller x than it started;
            // other directions show nothing but are still reported as handled.
            if (event2.getX() < event1.getX()) {
                Toast.makeText(getBaseContext(), "Swipe left - startActivity()", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

    }
}
