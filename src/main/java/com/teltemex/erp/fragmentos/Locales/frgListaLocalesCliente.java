/*
 * Shows a client's premises as a list loaded from the server with command "530". The query is
 * filtered by the host activity's search text, by a zone chosen in a database-backed combo, and by
 * the client and intermediary ids taken from the fragment arguments. Every server call goes
 * through the host activity, which must implement iActividadCMD: prepararElComando, then
 * addElParametro for each parameter, then ejecutaElComando with this fragment as receiver, and the
 * reply arrives in resultadoComando. Row taps and a long-press menu open related screens with
 * startActivityForResult. onActivityResult reloads the list after a confirmed save, or sends a
 * captured position with command "701", whose reply triggers a reload.
 */
package com.teltemex.erp.fragmentos.Locales;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltemex.components.ComboBoxSelectListFromDB;
import com.teltemex.components.Utilidades;
import com.teltemex.erp.R;
import com.teltemex.erp.actividadesErp.Localizacion.LocalizacionActivity;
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
import com.teltemex.erp.utilidades.contextoApp;
import com.teltemex.interfaces.iActividadCMD;

import org.json.JSONObject;

/**
 * Acts as its own row-tap listener; onCreateView registers it on the list.
 */
public class frgListaLocalesCliente extends frgBaseIFragmentoCMDListView
        implements AdapterView.OnItemClickListener {


  /**
   * Also handed to the base class with setRegistros in onCreateView; the context-menu code and
   * onItemClick reach it again through getRegistros().
   */
  private ListView flista;

  /**
   * Positions in the listaopcionesmenulocalesclientes string array. Each value is used as a menu
   * item id and order, and onContextItemSelected switches on it, so every value must match its
   * label's position in that array.
   */
  private static final int c_opcion_recaudacion=0;
  private static final int c_opcion_recibos_cliente=1;

  private static final int c_opcion_recibos_local  =2;
  private static final int c_opcion_cliente = 3;
  private static final int c_opcion_presupuestos = 4;
  private static final int c_opcion_pedidos = 5;
  private static final int c_opcion_albaranes = 6;
  private static final int c_opcion_facturas = 7;
  private static final int c_opcion_llamar_movil = 8;
  private static final int c_opcion_llamar_fijo = 9;
  private static final int c_opcion_enviar_correo = 10;
  private static final int c_opcion_mapa = 11;
  private static final int c_opcion_capturar_localizacion = 12;
  private static final int c_opcion_tratamientos = 13;
  private static final int c_opcion_intermediario = 14;
  private static final int c_opcion_gestiondocumental = 15;

  /**
   * Filled in onCreateView. onCreateContextMenu loops over this array's full length, so the
   * array's size decides how many indexes are considered.
   */
  private String[] menuItems;
  /**
   * Zone selector. Its getValueId() is sent as idzonas on every load, and the zone search screen
   * writes its chosen id back into it.
   */
  private ComboBoxSelectListFromDB fcomboboxzonas;

  private TextView tvclientecabecera;
  /**
   * 0 means no fixed client, and profile type 3 forces -1. A value above 0 shows the client
   * header, hides the client line in each row and turns both filter flags off.
   */
  private Integer fidclientes=0;
  private String ftitulocliente="";

  private TextView tvintermediariocabecera;
  /**
   * A value above 0 shows the intermediary header; the value is sent as idintermediarios on every
   * load.
   */
  private Integer fidintermediarios=0;
  private String ftitulointermediario="";

  /**
   * Returned by filtrable() and lupafiltrable(). newInstance sets both to false when the final
   * client id is above 0.
   */
  private Boolean ffiltrable=true;
  private Boolean flupafiltrable=true;

  Button btnnuevoregistro;

  /**
   * Clears the base class's start-up command flag. The same flag is cleared again before most
   * child screens are launched; the base class decides what the flag changes.
   */
  public frgListaLocalesCliente() {
    setEjecutarComandoInicioEnOnStart(false);
  }

  /**
   * Builds the fragment with both id/title pairs in its arguments. For profile types 2 and 3, the
   * client values passed in are replaced before they are stored.
   */
  public static frgListaLocalesCliente newInstance(int idcliente,
                                                   String titulocliente,
                                                   int idintermediario,
                                                   String tituloinstermediario
                                                   ) {
    frgListaLocalesCliente fragment = new frgListaLocalesCliente();

    // Profile type 2 always uses the id and title held in contextoApp, and type 3 always stores -1
    // and an empty title. Any other type keeps the caller's values.
    switch (contextoApp.getIdtiposperfilweb()) {
      case 2:
        idcliente = contextoApp.get_Id();
        titulocliente = contextoApp.get_Titulo();
        break;
      case 3:
        idcliente = -1;
        titulocliente = "";
        break;
    }

    Bundle args = new Bundle();
    args.putInt("idclientes", idcliente);
    args.putString("titulo", titulocliente);

    args.putInt("idintermediarios", idintermediario);
    args.putString("titulo2", tituloinstermediario);

    fragment.setArguments(args);

    // These flags are set on the new instance, not in the arguments bundle. For example, profile
    // type 2 with a context id of 15 gives idclientes 15, so both flags become false.
    if (idcliente > 0) {
      fragment.ffiltrable=false;
      fragment.flupafiltrable=false;
    }

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      fidintermediarios = getArguments().getInt("idintermediarios");
      ftitulointermediario = getArguments().getString("titulo2");
      fidclientes = getArguments().getInt("idclientes");
      ftitulocliente = getArguments().getString("titulo");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // The cast fails with ClassCastException unless the host implements iActividadCMD. Clearing
    // the filter means each new view starts its first query with an empty search text.
    iActividadCMD actividadPrincipal = ((iActividadCMD) getActivity());
    actividadPrincipal.setFiltro("");

    View view = inflater.inflate(R.layout.fragment_listalocalesclientes,
        container, false);

    LinearLayout layoutcliente = (LinearLayout)
            view.findViewById(R.id.layoutcliente);

    tvclientecabecera = (TextView) view.findViewById(R.id.tvclientecabecera);

    btnnuevoregistro = (Button) view.findViewById(R.id.btnnuevoregistro);
    // Opens the premises screen (opcionmto 7) in insert mode for the current client. Request code
    // 6 shares its handling with onItemClick, so a confirmed save reloads the list.
    btnnuevoregistro.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), actividadMto.class);
        intent.putExtra("opcionmto", 7);
        intent.putExtra("accionmto", constantes.c_ACCION_MTO_INSERT);
        intent.putExtra("idobjeto", fidclientes);
        intent.putExtra("titulo", ftitulocliente);
        setEjecutarComandoInicioEnOnStart(false);
        startActivityForResult(intent, 6);
      }
    });

    LinearLayout layoutintermediario = (LinearLayout)
            view.findViewById(R.id.layoutintermediario);

    tvintermediariocabecera = (TextView) view.findViewById(R.id.tvintermediariocabecera);

    // Each header is shown only for a positive id, so the placeholders 0 and -1 both hide it.
    if (fidintermediarios>0) {
      layoutintermediario.setVisibility(View.VISIBLE);
      tvintermediariocabecera.setText("Intermediario: (" + fidintermediarios + ") - " + ftitulointermediario);

    } else {
      layoutintermediario.setVisibility(View.GONE);
    }

    if (fidclientes>0) {
      layoutcliente.setVisibility(View.VISIBLE);
      tvclientecabecera.setText("Cliente: (" + fidclientes + ") - " + ftitulocliente);
    } else {
      layoutcliente.setVisibility(View.GONE);
    }

    flista = (ListView) view.findViewById(R.id.lvlista);
    flista.setOnItemClickListener(this);

    // The context menu is registered on the list view, and onCreateContextMenu only builds entries
    // when the view's id is lvlista.
    setRegistros(flista);
    registerForContextMenu(getRegistros());

    menuItems = getResources().getStringArray(R.array.listaopcionesmenulocalesclientes);

    fcomboboxzonas = (ComboBoxSelectListFromDB) view.findViewById(R.id.cbzonas);

    // Profile type 2 gets no zone row and no new-record button, and it loads at once. The zone
    // combo is not opened on this path.
    if (contextoApp.getIdtiposperfilweb() == 2) {
      LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.idllzona);
      linearLayout.setVisibility(View.GONE);
      btnnuevoregistro.setVisibility(View.GONE);
      ejecutaComando(true);
    } else{
      // The shared adapter must be open before the combo reads its list from getDb().
      DBAdaptador dbAdaptador = DBAdaptador.getInstance();
      dbAdaptador.open(getActivity());

      fcomboboxzonas.open(dbAdaptador.getDb());

      // Starts on zone id 0 with white text. Each later selection hides the keyboard and reloads
      // the list with a blocking progress dialog.
      fcomboboxzonas.setValue(0);
      fcomboboxzonas.setColorTexto(Color.WHITE);

      fcomboboxzonas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

          Utilidades.escondetecladofragment(view.getContext(), view);

          ejecutaComando(true);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
      });
    }

    ImageView ivbuscar = (ImageView) view.findViewById(R.id.ivbuscar);
    // Opens the generic database search over the titulo column of the zonas table, with request
    // code 1. The chosen id comes back through onActivityResult.
    ivbuscar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), BuscadorFromDB.class);
        intent.putExtra("tabla", "zonas");
        intent.putExtra("columna", "titulo");
        intent.putExtra("tituloventana", getResources().getString(R.string.zona));
        startActivityForResult(intent, 1);
      }
    });

    return view;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Writing the picked id into the combo is how the chosen zone reaches the next query, because
    // ejecutaComando reads getValueId().
    if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
      int id = data.getIntExtra("id", -1);
      setEjecutarComandoInicioEnOnStart(false);
      fcomboboxzonas.setValue(id);
    }

    // The child screen reports whether it saved in estadomto, which defaults to false. The list is
    // reloaded only when that value is true.
    if ((requestCode == 6) && (resultCode == Activity.RESULT_OK)) {
      Boolean estado = data.getBooleanExtra("estadomto", false);
      if (estado) {
        ejecutaComando(true);
      }
    }

    if (resultCode == Activity.RESULT_OK) {
      // Needs a real entity id plus at least one of: an object id, a nonzero longitude, or a
      // nonzero latitude. For example, identidades 2, idobjeto 40 and both coordinates 0.0 is sent
      // with command "701". identidades 2, idobjeto -1 and both coordinates 0.0 only shows the
      // incorrect-location toast.
      if (requestCode == 37) {
          Double longitud = data.getDoubleExtra("longitud",0);
          Double latitud = data.getDoubleExtra("latitud",0);
          int identidad = data.getIntExtra("identidades",-1);
          int idobjeto = data.getIntExtra("idobjeto",-1);
          if ((identidad != -1) && ((idobjeto != -1) || (longitud!=0.0) || (latitud!=0.0))) {
            ejecutacomandoActualizarLongitudLatitud(identidad, idobjeto, longitud, latitud);
          } else Utilidades.muestraMensajeToast(getActivity(),
                  getString(R.string.datoslocalizacionincorrectos));
      }
    }

    // Runs for every result, whatever its code or status.
    Utilidades.escondeteclado(getActivity());

  };

  /**
   * Sends the position with command "701", converting each value with String.valueOf, so a
   * longitude of -3.7 is sent as "-3.7". The reply comes back to resultadoComando, which reloads
   * the list.
   */
  private void ejecutacomandoActualizarLongitudLatitud(int identidad, int idobjeto, Double longintud, Double latitud) {

    ((iActividadCMD) getActivity()).showProgressDialog(false);
    ((iActividadCMD) getActivity()).prepararElComando();

    ((iActividadCMD) getActivity()).addElParametro("identidades", String.valueOf(identidad));
    ((iActividadCMD) getActivity()).addElParametro("idobjeto", String.valueOf(idobjeto));
    ((iActividadCMD) getActivity()).addElParametro("longitud", String.valueOf(longintud));
    ((iActividadCMD) getActivity()).addElParametro("latitud", String.valueOf(latitud));
    ((iActividadCMD) getActivity()).ejecutaElComando("701", this);
  }

  @Override
  public void resultadoComando(JSONObject datos) {
    if (contextoApp.getHayJSON()) {
      String comando = contextoApp.getComandoEntrada();
      switch (comando) {
        // After a position update the list is reloaded with false passed to showProgressDialog.
        case "701": {
          ejecutaComando(false);
        }
        break;
        // Any other reply, including the "530" list load, goes to the base class first. The
        // activity title is set after that.
        default: {
          super.resultadoComando(datos);

          Activity actividadPrincipal = getActivity();
          actividadPrincipal.setTitle(getResources().getString(R.string.title_activity_locales_clientes));
        }
      }
    }
  }

  @Override
  public Boolean filtrable() {
    return ffiltrable;
  }

  @Override
  public Boolean lupafiltrable() {
    return flupafiltrable;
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
  public void filtro(String filtro) {
    if (filtrable()) {
      ejecutaComando(true);
    }
  }

  @Override
  protected void ejecutaComandoInicio() {
    ejecutaComando(true);
  }

  @Override
  protected String getNombreTabla() {
    return "localescliente";
  }

  /**
   * Loads the list with command "530". prepararElComando runs first so the parameters added
   * afterwards belong to this command. bloquea is passed straight to showProgressDialog.
   */
  protected void ejecutaComando(Boolean bloquea) {
    iActividadCMD actividadPrincipal = ((iActividadCMD) getActivity());

    actividadPrincipal.prepararElComando();
    actividadPrincipal.showProgressDialog(bloquea);

    actividadPrincipal.addElParametro("filtro",
            actividadPrincipal.getFiltro());
    actividadPrincipal.addElParametro("idzonas",
            String.valueOf(fcomboboxzonas.getValueId()));
    // The row limit comes from the app preferences on every call, so a changed setting applies on
    // the next load.
    Preferencias preferencias = new Preferencias(getActivity(), false);
    actividadPrincipal.addElParametro("topregistros",
            preferencias.getTopregistros());

    // Sent as text, for example "0" with no fixed client or "-1" for profile type 3.
    actividadPrincipal.addElParametro("idclientes",
        fidclientes.toString());

    actividadPrincipal.addElParametro("idintermediarios",
            fidintermediarios.toString());

    actividadPrincipal.ejecutaElComando("530", this);
  }

  @Override
  public void procesoCancelado() {

  }

  @Override
  public void actualizaProgreso(Integer percent) {

  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    if (v.getId() == R.id.lvlista) {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList) getRegistros().getAdapter();
      CTFieldList registro = (CTFieldList) adaptador.getItem(info.position);

      menu.setHeaderTitle(R.string.opciones);

      // Each entry uses lvlista as its group, and the index as both item id and order.
      // onContextItemSelected relies on that group to tell these items apart from other menus.
      for (int i = 0; i < menuItems.length; i++) {
        switch (i) {
          case c_opcion_recaudacion: {
            // Each access number checked here matches the opcionlista or opcionmto its handler
            // opens; for example, 27 guards the entry that opens list option 27.
            if (mainPlagiser.tieneAccesoA(27)) {
              menu.add(R.id.lvlista, i, i, menuItems[i]);
            }
          }
          break;
          case c_opcion_recibos_cliente:
          case c_opcion_recibos_local: {
            if (mainPlagiser.tieneAccesoA(3)) {
              menu.add(R.id.lvlista, i, i, menuItems[i]);
            }
          }
          break;
          case c_opcion_cliente: {
            // Profile type 2 never sees the client, document-type, treatment or intermediary
            // entries, whatever its access rights.
            if (contextoApp.getIdtiposperfilweb() != 2) {
              if (mainPlagiser.tieneAccesoA(6)) {
                menu.add(R.id.lvlista, i, i, menuItems[i]);
              }
            }
          }
          break;
          case c_opcion_presupuestos: {
            if (contextoApp.getIdtiposperfilweb() != 2) {
              if (mainPlagiser.tieneAccesoA(14)) {
                menu.add(R.id.lvlista, i, i, menuItems[i]);
              }
            }
          }
          break;
          case c_opcion_pedidos: {
            if (contextoApp.getIdtiposperfilweb() != 2) {
              if (mainPlagiser.tieneAccesoA(19)) {
                menu.add(R.id.lvlista, i, i, menuItems[i]);
              }
            }
          }
          break;
          case c_opcion_albaranes: {
            if (contextoApp.getIdtiposperfilweb() != 2) {
              if (mainPlagiser.tieneAccesoA(20)) {
                menu.add(R.id.lvlista, i, i, menuItems[i]);
              }
            }
          }
          break;
          case c_opcion_facturas: {
            if (contextoApp.getIdtiposperfilweb() != 2) {
              if (mainPlagiser.tieneAccesoA(21)) {
                menu.add(R.id.lvlista, i, i, menuItems[i]);
              }
            }
          }
          break;
          case c_opcion_llamar_movil: {
            // The three contact entries appear only when their field is non-empty, and each label
            // ends with the number or address it will use.
            if (registro.getField("movil").asString().length() > 0) {
              menu.add(R.id.lvlista, i, i, menuItems[i] + ": " + registro.getField("movil").asString());
            }
          }
          break;
          case c_opcion_llamar_fijo: {
            if (registro.getField("telefono").asString().length() > 0) {
              menu.add(R.id.lvlista, i, i, menuItems[i] + ": " + registro.getField("telefono").asString());
            }
          }
          break;
          case c_opcion_enviar_correo: {
            if (registro.getField("email").asString().length() > 0) {
              menu.add(R.id.lvlista, i, i, menuItems[i] + ": " + registro.getField("email").asString());
            }
          }
          break;
          case c_opcion_mapa: {
            // getDireccionMapa always contains two '+' separators, so a length above 2 needs at
            // least one character from the three address fields.
            if (getDireccionMapa(registro).length() > 2) {
              menu.add(R.id.lvlista, i, i, menuItems[i]);
            }
          }
          break;
          case c_opcion_tratamientos: {
            if (contextoApp.getIdtiposperfilweb() != 2) {
              if (mainPlagiser.tieneAccesoA(15)) {
                menu.add(R.id.lvlista, i, i, menuItems[i]);
              }
            }
          }
          break;
          case c_opcion_intermediario: {
            if (contextoApp.getIdtiposperfilweb() != 2) {
              if (mainPlagiser.tieneAccesoA(8)) {
                menu.add(R.id.lvlista, i, i, menuItems[i]);
              }
            }
          }
          break;
          // Indexes without a case of their own, such as location capture and document management,
          // are always added.
          default: {
            menu.add(R.id.lvlista, i, i, menuItems[i]);
          }
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {

    // Items from any other group go to the superclass.
    if (item.getGroupId() == R.id.lvlista) {

      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      AdaptadorTableFieldList adaptador = (AdaptadorTableFieldList) getRegistros().getAdapter();
      CTFieldList registro = (CTFieldList) adaptador.getItem(info.position);

      switch (item.getItemId()) {
        // Opens list option 27 for the client and this premises, with the third object reset to 0
        // and an empty title. Its request code is the option index, 0.
        case c_opcion_recaudacion: {
          Intent intent = new Intent(getActivity(), actividadLista.class);

          intent.putExtra("opcionlista", 27);

          intent.putExtra("idobjeto",
                  registro.getField("idclientes").asInteger());
          intent.putExtra("tituloobjeto",
                  registro.getField("cliente").asString());

          intent.putExtra("idobjeto2",
                  registro.getField("idlocalescliente").asInteger());
          intent.putExtra("tituloobjeto2",
                  registro.getField("titulo").asString());

          intent.putExtra("idobjeto3",
                  0);
          intent.putExtra("tituloobjeto3",
                  "");

          setEjecutarComandoInicioEnOnStart(false);
          startActivityForResult(intent, c_opcion_recaudacion);
        }
        break;
        // Same receipt list as the next case, but the second object is 0 with an empty title. The
        // list therefore covers the whole client rather than one premises.
        case c_opcion_recibos_cliente: {
          Intent intent = new Intent(getActivity(), actividadLista.class);

          intent.putExtra("opcionlista", 3);

          intent.putExtra("idobjeto",
              registro.getField("idclientes").asInteger());
          intent.putExtra("tituloobjeto",
              registro.getField("cliente").asString());

          intent.putExtra("idobjeto2",
                  0);
          intent.putExtra("tituloobjeto2",
                  "");

          setEjecutarComandoInicioEnOnStart(false);
          startActivityForResult(intent, 2);
        }
        break;
        // Receipt list limited to this premises: idobjeto2 carries idlocalescliente and
        // tituloobjeto2 carries the premises title.
        case c_opcion_recibos_local: {
          Intent intent = new Intent(getActivity(), actividadLista.class);

          intent.putExtra("opcionlista", 3);

          intent.putExtra("idobjeto",
                  registro.getField("idclientes").asInteger());
          intent.putExtra("tituloobjeto",
                  registro.getField("cliente").asString());

          intent.putExtra("idobjeto2",
                  registro.getField("idlocalescliente").asInteger());
          intent.putExtra("tituloobjeto2",
                  registro.getField("titulo").asString());

          setEjecutarComandoInicioEnOnStart(false);
          startActivityForResult(intent, 3);
        }
        break;
        // Opens the client record (opcionmto 6) in view mode, using the row's idclientes.
        case c_opcion_cliente: {
          int idselect = registro.getField("idclientes").asInteger();
          int accionmto = constantes.c_ACCION_MTO_VIEW;

          Intent intent = new Intent(getActivity(), actividadMto.class);

          intent.putExtra("opcionmto", 6);
          intent.putExtra("accionmto", accionmto);

          intent.putExtra("idobjeto", idselect);

          setEjecutarComandoInicioEnOnStart(false);
          startActivityForResult(intent, 5);
        }
        break;
        // The next document lists differ only in opcionlista (14, 19, 20, 21) and request code;
        // each one passes the client, the premises and an empty third object.
        case c_opcion_presupuestos: {
          Intent intent = new Intent(getActivity(), actividadLista.class);
          intent.putExtra("opcionlista", 14);
          intent.putExtra("idobjeto",
              registro.getField("idclientes").asInteger());
          intent.putExtra("tituloobjeto",
              registro.getField("cliente").asString());

          intent.putExtra("idobjeto2",
              registro.getField("idlocalescliente").asInteger());
          intent.putExtra("tituloobjeto2",
              registro.getField("titulo").asString());

          intent.putExtra("idobjeto3",
                  0);
          intent.putExtra("tituloobjeto3",
                  "");

          setEjecutarComandoInicioEnOnStart(false);
          startActivityForResult(intent, 24);
        }
        break;
        case c_opcion_pedidos: {
          Intent intent = new Intent(getActivity(), actividadLista.class);
          intent.putExtra("opcionlista", 19);
          intent.putExtra("idobjeto",
                  registro.getField("idclientes").asInteger());
          intent.putExtra("tituloobjeto",
                  registro.getField("cliente").asString());

          intent.putExtra("idobjeto2",
                  registro.getField("idlocalescliente").asInteger());
          intent.putExtra("tituloobjeto2",
                  registro.getField("titulo").asString());

          intent.putExtra("idobjeto3",
                  0);
          intent.putExtra("tituloobjeto3",
                  "");

          setEjecutarComandoInicioEnOnStart(false);
          startActivityForResult(intent, 34);
        }
        break;
        case c_opcion_albaranes: {
          Intent intent = new Intent(getActivity(), actividadLista.class);
          intent.putExtra("opcionlista", 20);
          intent.putExtra("idobjeto",
              registro.getField("idclientes").asInteger());
          intent.putExtra("tituloobjeto",
              registro.getField("cliente").asString());

          intent.putExtra("idobjeto2",
              registro.getField("idlocalescliente").asInteger());
          intent.putExtra("tituloobjeto2",
              registro.getField("titulo").asString());

          intent.putExtra("idobjeto3",
                  0);
          intent.putExtra("tituloobjeto3",
                  "");

          setEjecutarComandoInicioEnOnStart(false);
          startActivityForResult(intent, 24);
        }
        break;
        case c_opcion_facturas: {
          Intent intent = new Intent(getActivity(), actividadLista.class);
          intent.putExtra("opcionlista", 21);
          intent.putExtra("idobjeto",
              registro.getField("idclientes").asInteger());
          intent.putExtra("tituloobjeto",
              registro.getField("cliente").asString());

          intent.putExtra("idobjeto2",
              registro.getField("idlocalescliente").asInteger());
          intent.putExtra("tituloobjeto2",
              registro.getField("titulo").asString());

          intent.putExtra("idobjeto3",
                  0);
          intent.putExtra("tituloobjeto3",
                  "");

          setEjecutarComandoInicioEnOnStart(false);
          startActivityForResult(intent, 35);
        }
        break;
        // Both call entries use the same field they showed in the menu label.
        case c_opcion_llamar_movil: {
          llamar(registro.getField("movil").asString());
        }
        break;
        case c_opcion_llamar_fijo: {
          llamar(registro.getField("telefono").asString());
        }
        break;
        case c_opcion_enviar_correo: {
          mandarCorreo(registro.getField("email").asString());
        }
        break;
        case c_opcion_mapa: {
          verMapa(registro);
        }
        break;
        // Starts location capture for entity 2 and this premises. The result returns with request
        // code 37 to onActivityResult.
        case c_opcion_capturar_localizacion: {
          setEjecutarComandoInicioEnOnStart(false);
          capturaLocalizacion(2, registro.getField("idlocalescliente").asInteger() );
        }
        break;
        case c_opcion_tratamientos: {
          Intent intent = new Intent(getActivity(), actividadLista.class);
          intent.putExtra("opcionlista", 15);
          intent.putExtra("idobjeto",
                  registro.getField("idclientes").asInteger());
          intent.putExtra("tituloobjeto",
                  registro.getField("cliente").asString());

          intent.putExtra("idobjeto2",
                  registro.getField("idlocalescliente").asInteger());
          intent.putExtra("tituloobjeto2",
                  registro.getField("titulo").asString());

          intent.putExtra("idobjeto3",
                  0);
          intent.putExtra("tituloobjeto3",
                  "");

          setEjecutarComandoInicioEnOnStart(false);
          startActivityForResult(intent, 30);
        }
        break;
        case c_opcion_intermediario: {
          int idintermediario=0;
          int accionmto = constantes.c_ACCION_MTO_VIEW;

          // A premises with no intermediary, or a tag that cannot be read, shows a message and the
          // screen is not opened.
          try {
            idintermediario = Integer.parseInt
            (Utilidades.idTagTovalue(registro.getField("idintermediarios").asString()));
          } catch (Exception e) {}
          if (idintermediario <= 0) {
            Utilidades.muestraMensajeToast(getActivity(), getString(R.string.intermediario) + ": " + getString(R.string.nohaydatos));
            return true;
          }

          // Opens the intermediary record (opcionmto 8) in view mode, with request code 9.
          Intent intent = new Intent(getActivity(), actividadMto.class);

          intent.putExtra("opcionmto", 8);
          intent.putExtra("accionmto", accionmto);

          intent.putExtra("idobjeto", idintermediario);

          startActivityForResult(intent, 9);
        }
        break;
        case c_opcion_gestiondocumental: {
          // Shows documents for entity 2, the same entity value used for location capture, keyed
          // by this premises' id and titled with its name.
          Utilidades.muestraListaDocumentos(this, 2,
                  registro.getField("idlocalescliente").asInteger(), -1, -1,
                  registro.getField("titulo").asString());
        }
        break;
      }
      return true;
    }

    return super.onContextItemSelected(item);
  }

  /**
   * Launches the location screen with request code 37. onActivityResult expects identidades,
   * idobjeto, longitud and latitud extras back from it.
   */
  private void capturaLocalizacion(int identidad, int idobjeto) {
    Intent lanzador = new Intent(getActivity(), LocalizacionActivity.class);

    lanzador.putExtra("identidades", identidad);
    lanzador.putExtra("idobjeto", idobjeto);

    startActivityForResult(lanzador, 37);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    AdaptadorTableFieldList adapter = (AdaptadorTableFieldList) getRegistros().getAdapter();
    CTFieldList registro = (CTFieldList) adapter.getItem(position);
    int _id = registro.getField("idlocalescliente").asInteger();

    Intent intent = new Intent(getActivity(), actividadMto.class);
    intent.putExtra("opcionmto", 7);
    intent.putExtra("accionmto", constantes.c_ACCION_MTO_VIEW);
    intent.putExtra("idobjeto", _id);

    setEjecutarComandoInicioEnOnStart(false);
    startActivityForResult(intent, 6);
  }

  @Override
  protected BaseAdapter crearAdaptador() {
    return new AdaptadorTableFieldList(
            this.getActivity(), getListaRegistros(), R.layout.itemlistalocalesclientes) {
      // Fills one row from its record's fields: client line, status icon, premises name, address
      // parts, zone and name colours.
      protected void setViewComponentes(CTFieldList registro, View itemView) {

        TextView tvclientes = (TextView) itemView.findViewById(R.id.tvclientes);

        // With a fixed client the header already shows it, so the per-row client line is hidden.
        if (fidclientes>0) {
          tvclientes.setVisibility(View.GONE);
        } else{
          tvclientes.setVisibility(View.VISIBLE);
          tvclientes.setText(registro.getField("idclientes").asString() + " - "
                  + registro.getField("cliente").asString());

          // The first matching test sets the colour. For example, a client that is both inactive
          // (activo2 0) and blocked (bloqueado2 1) is shown grey, not red.
          if (registro.getField("activo2").asInteger() == 0) {
            tvclientes.setTextColor(getResources().getColor(R.color.gris));
          } else if (registro.getField("bloqueado2").asInteger() == 1) {
            tvclientes.setTextColor(getResources().getColor(R.color.rojo));
          } else if (registro.getField("atencion2").asInteger() == 1) {
            tvclientes.setTextColor(getResources().getColor(R.color.fondoboton));
          } else {
            tvclientes.setTextColor(getResources().getColor(R.color.fondoactionbar));
          }
        }

        ImageView ivicono = (ImageView) itemView.findViewById(R.id.ivIconoClientesLocales);

        // The pending icon needs usartablatemporal equal to "1" and a pendienteverificar count
        // above 0. Because && stops early, the count is parsed only when the flag is "1". A count
        // that is not a whole number throws NumberFormatException.
        String pendienteVerificar = registro.getField("pendienteverificar").asString();
        if (registro.getField("usartablatemporal").asString().equals("1")
                && Integer.parseInt(pendienteVerificar) > 0 ) {
          ivicono.setImageResource(R.drawable.ic_edificio_pendiente);
        } else {
          ivicono.setImageResource(R.drawable.ic_edificio);
        }

        TextView tvlocal = (TextView) itemView.findViewById(R.id.tvlocal);
        tvlocal.setText(registro.getField("idlocalescliente").asString() + " - "
            + registro.getField("titulo").asString());

        TextView tvdireccion = (TextView) itemView.findViewById(R.id.tvdireccion);
        tvdireccion.setText(registro.getField("direccion").asString());

        TextView tvcp = (TextView) itemView.findViewById(R.id.tvcp);
        tvcp.setText(registro.getField("codigopostal").asString());

        TextView tvpoblacion = (TextView) itemView.findViewById(R.id.tvpoblacion);
        tvpoblacion.setText(registro.getField("poblacion").asString());

        TextView tvzona = (TextView) itemView.findViewById(R.id.tvzona);
        tvzona.setText(registro.getField("zonas").asString());

        // The premises name uses its own fields, activo and atencion, apart from the client's.
        // Inactive wins over attention.
        int activo = registro.getField("activo").asInteger();
        if (activo == 0) {
          tvlocal.setTextColor(getResources().getColor(R.color.gris));
        } else if (registro.getField("atencion").asInteger() == 1) {
          tvlocal.setTextColor(getResources().getColor(R.color.fondoboton));
        } else {
          tvlocal.setTextColor(getResources().getColor(R.color.fondoactionbar));
        }
      }

      private int getIcono(Integer tipo) {
        switch (tipo) {
          case 2:
          case 3:
            return R.drawable.ic_reciboscobrados;

          case 4:
          case 5:
            return R.drawable.ic_recibosdevueltos;

          default:
            return R.drawable.ic_recibospendientes;
        }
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

  private void llamar(String telef) {
    Utilidades.llamarTelefono(getActivity(), telef);
  }

  /**
   * Wraps the single address in the array that enviarEmail takes.
   */
  private void mandarCorreo(String email) {
    String[] to = {email};
    Utilidades.enviarEmail(getActivity(), to, "");
  }

  private void verMapa(CTFieldList registro) {
    // Passes both the stored coordinates and the address parts, so the map helper receives
    // whatever the record holds.
    Utilidades.muestraMapaGoogle(getActivity(),
            registro.getField("titulo").asString(),
            registro.getField("longitud").asString(),
            registro.getField("latitud").asString(),
            registro.getField("direccion").asString(),
            registro.getField("poblacion").asString(),
            registro.getField("codigopostal").asString(),
            "");
  }

  private void verRuta(CTFieldList registro) {
    String direccion = getDireccionMapa(registro);

    if ((direccion != null) && !direccion.equals("null+null+null")) {
      String tipo = "google.navigation:";
      Utilidades.muestraMapa(getActivity(), Uri.parse(tipo + "q=" + direccion));
    } else {
      Utilidades.muestraMensajeToast(getActivity(),
              getResources().getString(R.string.direccionvacia));
    }
  }

  /**
   * Joins postal code, town and address in that order with '+', using each field object's string
   * form. onCreateContextMenu uses the result's length to decide whether to show the map entry.
   */
  public String getDireccionMapa(CTFieldList registro) {
    return registro.getField("codigopostal") + "+"
            + registro.getField("poblacion") + "+"
            + registro.getField("direccion");
  }


}
