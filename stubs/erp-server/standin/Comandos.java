/*
 * Maps each command number to a Cmd, built fluently in definir() when the constructor runs, and
 * ejecutar() dispatches on its Op to a handler that reads or changes the in-memory rows of Tablas
 * and wraps them in a Respuesta of the form [{key: rows}], with settings or new ids in
 * [{"extras":[{...}]}]. Rows leave through vista(), which adds the title of each linked idX row,
 * and conColumnas(), which adds the caller's columns. Filters pass a row that lacks their column,
 * and rows carrying idempresa are kept to the request's company. Several handlers read p.usuario,
 * so it must be set before the call.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The command table of the stand-in: command number -> one generic operation on one table, with
 * the request fields that filter it. Written from the app's callers (see COMANDOS.md). Each
 * operation reads or changes the tables in memory and builds the reply from them.
 */
final class Comandos {

    /** Generic operations. */
    enum Op {
        LOGIN, EMPRESAS, AUXILIARES, ACCESO_CODIGO,
        LISTA, BUSCAR, LEER, GUARDAR, BORRAR,
        ACTUALIZAR, INSERTAR, BORRAR_DONDE,
        MTO_SUBOPCION, MTO_OPCION, REGISTRO_SUBOPCION,
        FIRMA, UBICACION, HERMANOS, TRASPASAR,
        NOTIFICACIONES, TAREA, GRUPO_CITA,
        DOCUMENTOS, DOCUMENTO, SUBIR, VERSION, DESCARGAR, INFORME
    }

    /** Request fields that are the envelope, not data of the record. */
    static final Set<String> SISTEMA = new HashSet<>(Arrays.asList(
            "cmd", "numerotelefono", "nombreusuario", "claveusuario", "numeroterminal", "idempresa",
            "tituloempresa", "tiporespuesta", "idioma", "servidoragedum", "guidperfiles", "a", "json",
            "subopcion", "opcion", "topregistros", "filtro", "orden", "tabla", "columna", "columna2",
            "columna2valor", "columnasAmostrar", "condicion", "tipodocumento", "tipo", "todos", "fichero",
            "nombrefichero", "imagen", "idtabla", "codigo", "claveterminal"));

    /** Tables sent by 300/308 to be copied into the app's SQLite (those present in the data). */
    static final List<String> AUXILIARES = Arrays.asList(
            "actividades", "agentes", "agrarticulos", "almacenes", "apartados", "articulos", "bichos",
            "cajapagoscobros", "cajas", "conceptosgastos", "dddconceptos", "dddincidencias", "deparusr",
            "detpropiedadart", "docpago", "estadoalbacli", "estadofactcli", "estadollamadas", "estadopedidos", "estadopresucli",
            "estadorecibosclientes", "etapasoportunidad", "familias", "formapagos", "intermediarios",
            "medioseguimiento", "motivoseguimiento", "nosconocenpor", "paises", "propiedadart", "proyectos",
            "provincias", "resultadoseguimiento", "series", "situacioncobro", "sucursales", "tamanioempresa",
            "tipoavisos", "tipoclientes", "tipollamadas", "tipollamador", "tiposgasto", "tiposoportunidad",
            "transportistas", "trestpoblacional", "trmedidascorrectoras", "trmetodoestimacion",
            "trpuntoscriticos", "trtipocoste", "trvehiculos", "undmedidas", "usuarios", "usuariosweb", "zonas");

    /** Columns every sales document list reads: the recipients its report dialog offers. */
    private static final String[] DESTINATARIOS = {"emailclientes=clientes.email", "nombreemailclientes=clientes.titulo",
            "emailintermediarios=intermediarios.email", "nombreemailintermediarios=intermediarios.titulo", "emailagentes=agentes.email",
            "nombreemailagentes=agentes.titulo"};

    /** Recipients the works list's report dialogs offer: the customer, its premises, and the customer's intermediary and agent. */
    private static final String[] DESTINATARIOS_TRABAJO = {"emailclientes=clientes.email", "nombreemailclientes=clientes.titulo",
            "emaillocalescliente=localescliente.email", "nombreemaillocalescliente=localescliente.titulo",
            "idintermediarios=clientes.idintermediarios", "emailintermediarios=intermediarios.email",
            "nombreemailintermediarios=intermediarios.titulo", "idagentes=clientes.idagentes", "emailagentes=agentes.email",
            "nombreemailagentes=agentes.titulo"};
    private static final String[] EMAILS_TRABAJO = {"emailclientes", "nombreemailclientes", "emaillocalescliente",
            "nombreemaillocalescliente", "emailintermediarios", "nombreemailintermediarios", "emailagentes", "nombreemailagentes"};

    /** Columns a sales document's maintenance reads from its customer. */
    private static final String[] DEL_CLIENTE = {"usartablatemporal", "idgrupoclientes=clientes.idgrupoclientes",
            "descuentodoccli=clientes.descuentodoccli", "preciomayorista=clientes.preciomayorista"};

    /** Company settings the quotes lists read from the extras. */
    private static final String[] EXTRAS_PRESUPUESTOS = {"diascaducapresuclic", "tipocostearticulo", "activadtocomercial",
            "inpuestosincluidos", "activadtoclidetven", "tituloclientecontado"};

    /** Columns the appointments list and form read: the customer, the type's configuracion (3 = group), the patient's contact. */
    private static final String[] DE_LA_CITA = {"idclientes", "clientes=clientes.titulo", "emailclientes=clientes.email",
            "pacientes=pacientes.titulo", "configuracion=cltipocita.configuracion",
            "personacontacto=pacientes.personacontacto", "telefono=pacientes.telefono", "movil=pacientes.movil", "emailpacientes=pacientes.email",
            "direccion=pacientes.direccion", "codigopostal=pacientes.codigopostal", "poblacion=pacientes.poblacion",
            "provincias=pacientes.provincias", "paises=pacientes.paises"};

    /** Columns cSeleccionarArticuloDetalle reads from the article a row links (idarticulos), with its properties' titles. */
    private static final String[] DEL_ARTICULO_DETALLE = {"titulo=articulos.titulo", "undmedidas=articulos.undmedidas",
            "numerosdeserie=articulos.numerosdeserie", "paralotes=articulos.paralotes", "idpropiedadart1=articulos.idpropiedadart1",
            "idpropiedadart2=articulos.idpropiedadart2", "propiedadart1=propiedadart.titulo", "propiedadart2=propiedadart.titulo"};

    /** Number columns CArticulo types on every article it reads (665, 666). */
    private static final String[] NUMEROS_ARTICULO = {"pvp", "pvpbase", "pvpminimo", "iva", "importetasas", "idtasas"};

    static final String TEXTO_OK = "El servicio est\u00e1 activo...";

    // ================================================================== request / reply

    static final class Peticion {
        final Map<String, String> campos = new LinkedHashMap<>();
        byte[] fichero;
        String nombreFichero;
        Map<String, Object> usuario;

        String get(String k) {
            String v = campos.get(k);
            return v == null ? "" : v;
        }

        boolean tiene(String k) {
            return !Tablas.vacio(campos.get(k));
        }
    }

    static final class Respuesta {
        int error = 1;
        String texto = TEXTO_OK;
        List<Object> data;
        List<Object> extras;
        Integer ndat;
        byte[] fichero;
        String tipoFichero;

        static Respuesta error(int codigo, String texto) {
            Respuesta r = new Respuesta();
            r.error = codigo;
            r.texto = texto;
            return r;
        }
    }

    // ================================================================== command description

    static final class Filtro {
        enum Tipo { IGUAL, TEXTO, DESDE, HASTA, DIA }
        Tipo tipo;
        String campo;
        String columna;
        Set<String> todos;          // values meaning "all"; null: empty/0/-1 mean all
        Map<String, String> especiales = new LinkedHashMap<>(); // value -> "!x" (not x)

        String describir() {
            switch (tipo) {
                case TEXTO: return "filtro~texto";
                case DESDE: return campo + "<=" + columna;
                case HASTA: return columna + "<=" + campo;
                case DIA: return campo + "=dia(" + columna + ")";
                default:
                    String s = campo.equals(columna) ? campo : campo + "=" + columna;
                    if (todos != null) s += " (todos:" + String.join("/", todos) + ")";
                    for (Map.Entry<String, String> e : especiales.entrySet()) s += " (" + e.getKey() + ":" + e.getValue() + ")";
                    return s;
            }
        }
    }

    static final class Cmd {
        String num;
        Op op;
        String tabla;
        String clave;
        String idCampo;
        String padre;
        String porColumna;
        String llamador = "";
        String nota = "";
        boolean plano;
        boolean reemplaza;
        boolean ordenado;
        boolean respondeLista;
        final List<Filtro> filtros = new ArrayList<>();
        final List<String> hijos = new ArrayList<>();
        final List<String> padres = new ArrayList<>();
        final List<String> tambien = new ArrayList<>();
        final Map<String, Object> fijos = new LinkedHashMap<>();
        final Map<String, String> renombres = new LinkedHashMap<>();
        final Set<String> sin = new HashSet<>();
        final Map<String, String> columnas = new LinkedHashMap<>();
        final Map<String, Object> defectos = new LinkedHashMap<>();
        final List<String> extrasEmpresa = new ArrayList<>();
        String campoMaestra;
        final List<String> deMaestra = new ArrayList<>();

        String clave() { return clave != null ? clave : tabla; }
        String idCampo() { return idCampo != null ? idCampo : Tablas.campoId(tabla); }

        Cmd clave(String c) { clave = c; return this; }
        Cmd id(String c) { idCampo = c; return this; }
        Cmd padre(String t) { padre = t; return this; }
        Cmd por(String col) { porColumna = col; return this; }
        Cmd plano() { plano = true; return this; }
        /** GUARDAR: the child rows sent are all the master's rows of that table (others go). */
        Cmd reemplaza() { reemplaza = true; return this; }
        /** MTO_SUBOPCION rows carry "orden": add appends, modify with request orden=+1/-1 swaps with the neighbour. */
        Cmd ordenado() { ordenado = true; return this; }
        /** INSERTAR/ACTUALIZAR/BORRAR: the reply is the command's list (its LISTA filters) after the change. */
        Cmd respondeLista() { respondeLista = true; return this; }
        Cmd llamador(String l) { llamador = l; return this; }
        Cmd nota(String n) { nota = n; return this; }
        Cmd hijos(String... t) { hijos.addAll(Arrays.asList(t)); return this; }
        Cmd padres(String... t) { padres.addAll(Arrays.asList(t)); return this; }
        Cmd tambien(String... t) { tambien.addAll(Arrays.asList(t)); return this; }
        Cmd fijo(String col, Object v) { fijos.put(col, v); return this; }
        Cmd renombra(String campo, String col) { renombres.put(campo, col); return this; }
        Cmd sin(String... c) { sin.addAll(Arrays.asList(c)); return this; }
        /** Columns the caller reads on every reply row: "a" (null when the row lacks it), "a=b" (column b of the row), "a=t.b" (column b of the row of t the row links by idt), "a=#t" (how many rows of t link to the row). */
        Cmd columnas(String... cs) {
            for (String s : cs) { int i = s.indexOf('='); columnas.put(i < 0 ? s : s.substring(0, i), i < 0 ? s : s.substring(i + 1)); }
            return this;
        }

        /** Columns the caller reads on every reply row, with the value a row that lacks them (or holds null) answers. */
        Cmd defecto(Object valor, String... cs) { for (String col : cs) defectos.put(col, valor); return this; }

        /** Settings the caller reads from the reply's extras: those columns of the request company's empresa row ("" when absent). */
        Cmd extrasEmpresa(String... cs) { extrasEmpresa.addAll(Arrays.asList(cs)); return this; }
        /** LEER: the request field campo names the master table; these columns of the master row (linked by id+master) go on the row when it lacks them. */
        Cmd deMaestra(String campo, String... cs) { campoMaestra = campo; deMaestra.addAll(Arrays.asList(cs)); return this; }

        private Filtro nuevo(Filtro.Tipo t, String campo, String col) {
            Filtro f = new Filtro();
            f.tipo = t;
            f.campo = campo;
            f.columna = col;
            filtros.add(f);
            return f;
        }
        Cmd eq(String... campos) { for (String c : campos) nuevo(Filtro.Tipo.IGUAL, c, c); return this; }
        Cmd eqCol(String campo, String col) { nuevo(Filtro.Tipo.IGUAL, campo, col); return this; }
        /** Code filter where 0 is a real value; the given values mean "all". */
        Cmd estado(String campo, String col, String... todos) {
            Filtro f = nuevo(Filtro.Tipo.IGUAL, campo, col);
            f.todos = new LinkedHashSet<>(Arrays.asList(todos));
            return this;
        }
        /** On the last filter: request value v means column != x. */
        Cmd distinto(String v, String x) { filtros.get(filtros.size() - 1).especiales.put(v, "!" + x); return this; }
        Cmd texto() { nuevo(Filtro.Tipo.TEXTO, "filtro", null); return this; }
        Cmd rango(String col) {
            nuevo(Filtro.Tipo.DESDE, "fechainicio", col);
            nuevo(Filtro.Tipo.HASTA, "fechafinal", col);
            return this;
        }
        Cmd desde(String campo, String col) { nuevo(Filtro.Tipo.DESDE, campo, col); return this; }
        Cmd hasta(String campo, String col) { nuevo(Filtro.Tipo.HASTA, campo, col); return this; }
        Cmd dia(String campo, String col) { nuevo(Filtro.Tipo.DIA, campo, col); return this; }

        List<String> columnasTexto() {
            List<String> l = new ArrayList<>();
            for (Map.Entry<String, String> e : columnas.entrySet()) l.add(e.getKey().equals(e.getValue()) ? e.getKey() : e.getKey() + "=" + e.getValue());
            return l;
        }

        String describirFiltros() {
            List<String> l = new ArrayList<>();
            for (Filtro f : filtros) l.add(f.describir());
            for (Map.Entry<String, Object> e : fijos.entrySet()) l.add(e.getKey() + ":=" + e.getValue());
            for (Map.Entry<String, String> e : renombres.entrySet()) l.add(e.getKey() + "->" + e.getValue());
            return String.join(", ", l);
        }
    }

    final Map<String, Cmd> tabla = new LinkedHashMap<>();
    private final Tablas db;

    Comandos(Tablas db) {
        this.db = db;
        definir();
    }

    private Cmd c(String num, Op op, String t) {
        Cmd c = new Cmd();
        c.num = num;
        c.op = op;
        c.tabla = t;
        tabla.put(num, c);
        return c;
    }

    /** Insert/update/delete/read of one maintenance screen, numbered as the app does. */
    private void mto(String ins, String upd, String del, String leer, String t, String llamador, String... hijos) {
        if (ins != null) c(ins, Op.GUARDAR, t).hijos(hijos).llamador(llamador + " (insertar)");
        if (upd != null) c(upd, Op.GUARDAR, t).hijos(hijos).llamador(llamador + " (modificar)");
        if (del != null) c(del, Op.BORRAR, t).hijos(hijos).llamador(llamador + " (borrar)");
        if (leer != null) c(leer, Op.LEER, t).hijos(hijos).llamador(llamador + " (abrir)");
    }

    // ================================================================== the command table

    private void definir() {
        // --- session
        c("200", Op.LOGIN, "opcionesmovil").llamador("mainPlagiser.ejecutaComando200")
                .nota("user + MD5 password; opciones of the user's perfilweb (perfilwebopcionesmovil)");
        c("201", Op.ACCESO_CODIGO, "usuariosweb").id("idusuariosweb").llamador("cGetDatosAccesoByCodigo")
                .nota("no password: idusuariosweb + guidperfiles of the access code");
        c("202", Op.ACTUALIZAR, "usuariosweb").id("idusuariosweb").fijo("registrado", 1L).llamador("cGetDatosAccesoByCodigo")
                .nota("no password: marks the user registered");
        c("300", Op.AUXILIARES, null).llamador("SplashEmpresas, mainPlagiser (refrescar tablas)");
        c("301", Op.EMPRESAS, "empresa").llamador("SplashEmpresas").nota("companies in usuarioswebempresa");
        c("308", Op.AUXILIARES, null).llamador("MtoTrabajo, actividadDiagnosisCertificado");
        c("335", Op.LEER, "empresa").id("idempresa").llamador("cInformacionEmpresa");

        // --- customers, premises, intermediaries
        c("510", Op.LISTA, "clientes").texto().eq("idzonas", "idintermediarios")
                .columnas("cliente=titulo", "zona=zonas", "usartablatemporal", "pendienteverificar", "latitud", "longitud").llamador("frgListaClientes");
        mto("521", "522", "523", "520", "clientes", "frgMtoClientes", "localescliente", "cuentascliente");
        tabla.get("520").nota("also sent by frgMtoAlbaranes/Pedidos/Facturas/Presupuestos for the chosen customer")
                .columnas("provincias", "paises", "tipoclientes", "intermediarios", "tamanioempresa", "nosconocenpor", "agentes",
                        "formapagos", "zonas", "sucursales", "movil", "usartablatemporal", "pendienteverificar", "cuentascliente=iban");
        c("530", Op.LISTA, "localescliente").texto().eq("idzonas", "idclientes", "idintermediarios")
                .columnas("cliente=clientes.titulo", "activo2=clientes.activo", "bloqueado2=clientes.bloqueado", "atencion2=clientes.atencion",
                        "idintermediarios=clientes.idintermediarios", "zonas", "movil", "latitud", "longitud", "usartablatemporal", "pendienteverificar")
                .llamador("frgListaLocalesCliente");
        mto("541", "542", "543", "540", "localescliente", "frgMtoLocalesCliente");
        tabla.get("540").columnas("clientes", "actividades", "agentes", "paises", "provincias", "zonas");
        c("544", Op.GUARDAR, "localescliente").padre("clientes").llamador("frgListaClientesLocales (nuevo local igual al cliente)")
                .nota("the new premises' empty columns are taken from its customer");
        c("550", Op.LISTA, "intermediarios").texto().eq("idprovincias")
                .columnas("intermediario=titulo", "provincias", "usartablatemporal", "pendienteverificar").llamador("frgListaIntermediarios");
        mto("561", "562", "563", "560", "intermediarios", "frgMtoIntermediarios");
        tabla.get("560").hijos("clientes") // its customers are shown, not owned
                .columnas("provincias", "paises", "cliente=titulo", "zona=zonas", "usartablatemporal", "pendienteverificar");

        // --- sales follow-up
        c("570", Op.LISTA, "oportunidades").texto().rango("fechaproximavisita")
                .eq("idintermediarios", "idclientes", "idlocalescliente", "idusuarios", "identidadesorigen", "idobjetoorigen")
                .estado("cerrado", "cerrado", "2").columnas("usartablatemporal", "clientes", "usuarios", "etapasoportunidad").llamador("frgListaOportunidades");
        mto("581", "582", "583", "580", "oportunidades", "frgMtoOportunidades", "hstoportunidades");
        tabla.get("580").columnas("usartablatemporal", "idcontactoscliente", "contactoscliente"); // also on its hstoportunidades (frgListaOportunidadesNotas)
        mto("591", "592", "593", "590", "hstoportunidades", "frgMtoHstoportunidades");
        mto("631", "632", "633", "635", "llamadas", "frgMtoLlamadas");
        c("620", Op.NOTIFICACIONES, "notificaciones").llamador("frgListaNotificaciones")
                .nota("union of llamadas(9), avisos(10), oportunidades(2), recibos(1); fechainicio, idusuarios, cerrado (2=todos), tiponotificacion (0 todos,1 llamadas,2 avisos,3 enviados,4 recibos,5 oportunidades), filtro; a column its table lacks goes as null");
        c("621", Op.ACTUALIZAR, "llamadas").id("id").fijo("cerrado", 1L).llamador("frgListaNotificaciones (cerrar llamada)");
        c("622", Op.ACTUALIZAR, "avisos").id("id").fijo("cerrado", 1L).llamador("frgListaNotificaciones (cerrar aviso)");
        c("623", Op.ACTUALIZAR, "oportunidades").id("id").fijo("cerrado", 1L).llamador("frgListaNotificaciones, frgListaOportunidades (cerrar)");
        mto("641", "642", "643", "645", "avisos", "frgMtoAvisos", "usravisos");
        tabla.get("645").columnas("usartablatemporal", "pendienteverificar", "cerrado", "usuarios"); // also on its usravisos (frgListaAvisosUsuarios)
        c("651", Op.INSERTAR, "usravisos").llamador("frgListaAvisosUsuarios (anadir usuario)");
        c("653", Op.BORRAR_DONDE, "usravisos").eq("idavisos", "idusuarios").llamador("frgListaAvisosUsuarios (quitar usuario)");
        c("654", Op.INSERTAR, "avisos").fijo("paraverificadores", 1L).llamador("cEnviaAvisoAVerificadores");

        // --- expenses
        c("600", Op.LISTA, "gastos").texto().rango("fecha").eq("idusuarios")
                .estado("gastooingreso", "gastooingreso", "2").estado("cerrado", "verificado", "2").estado("liquidado", "liquidado", "2")
                .columnas("usartablatemporal", "usuarios", "conceptosgastos").llamador("frgListaGastos").nota("'cerrado' is the verificado column the list shows as closed");
        mto("601", "602", "603", "605", "gastos", "frgMtoGastos");
        tabla.get("605").columnas("usuarios", "conceptosgastos", "tiposgasto", "deparusr", "proyectos");
        c("610", Op.LISTA, "trcostesvehiculo").texto().rango("fecha").eq("idusuarios")
                .estado("cerrado", "verificado", "2").estado("generargasto", "generargasto", "2").llamador("frgListaTrcostesvehiculo")
                .columnas("usartablatemporal", "usuarios", "conceptosgastos", "trvehiculos")
                .extrasEmpresa("idconceptosgastos", "conceptosgastos", "idarticulos", "articulos", "idalmacenes", "preciocostesuc")
                .nota("extras: the company's refuelling defaults (concept, article, warehouse, cost price); 'cerrado' is verificado");
        mto("611", "612", "613", "615", "trcostesvehiculo", "frgMtoTrcostesvehiculo");
        tabla.get("615").columnas("usuarios", "conceptosgastos", "trtipocoste", "trvehiculos", "articulos", "almacenes", "proveedores");

        // --- collections
        c("310", Op.LISTA, "recibos").texto().hasta("fecha", "fechavto").fijo("subcontrata", 0L).eq("idusuarios", "idzonas")
                .estado("estados", "idestadorecibos", "11", "12").distinto("10", "2,3").llamador("frgRecibosTrabajos")
                .columnas("usartablatemporal", "clientes", "localescliente", "zonas", "estadorecibos=estadorecibosclientes.titulo");
        c("311", Op.LEER, "recibos").llamador("frgMtoRecibos").columnas("clientes", "estadorecibos=estadorecibosclientes.titulo", "cajapagoscobros", "situacioncobro", "docpago");
        c("313", Op.GUARDAR, "recibos").llamador("frgMtoRecibos (grabar)");
        c("312", Op.LISTA, "recibos").texto().rango("fechavto").fijo("subcontrata", 0L)
                .eq("idintermediarios", "idclientes", "idlocalescliente", "idfactclic").eqCol("idasignadoa", "idusuarios")
                .estado("estados", "idestadorecibos", "11", "12").distinto("10", "2,3").estado("subserie", "subserie", "0")
                .columnas("usartablatemporal", "clientes", "estadorecibos=estadorecibosclientes.titulo").llamador("frgRecibosClientes");
        c("315", Op.LISTA, "recibos").texto().rango("fechavto").fijo("subcontrata", 1L)
                .estado("estados", "idestadorecibos", "11", "12").distinto("10", "2,3").llamador("frgRecibosSubcontratas")
                .columnas("proveedores", "estadorecibos=estadorecibosclientes.titulo");

        // --- articles
        c("660", Op.LISTA, "articulos").texto().eq("idfamilias", "idagrarticulos").estado("idetiquetaarticulo", "idetiquetaarticulo", "0")
                .columnas("articulo=titulo", "referencia", "familias", "agrarticulos", "etiquetaarticulo", "pvp", "usartablatemporal", "pendienteverificar")
                .llamador("frgListaArticulos").nota("'condicion' (SQL text) is ignored");
        mto("661", "662", "663", "665", "articulos", "frgMtoArticulos", "arttipdtoart");
        tabla.get("665").defecto(0L, NUMEROS_ARTICULO).defecto(1L, "unidadescajaventa");
        c("666", Op.LEER, "articulos").hijos("arttipdtoart").llamador("frgMtoDetalleventas (datos del articulo)")
                .columnas("base=pvpbase", "precio=pvp", "basemayorista=pvpbasemayorista", "preciomayorista=pvpmayorista")
                .defecto(0L, NUMEROS_ARTICULO)
                .defecto(0L, "paralotes", "descuentolienafavoritos", "idpropiedadart1", "idpropiedadart2", "preciofavoritocliente",
                        "paraultimoprecio", "hayfavorito", "importefavoritos", "descuentodocfavoritos", "importefavoritoconiva",
                        "pvpbasemayorista", "pvpmayorista", "base", "precio", "basemayorista", "preciomayorista", "idtarifas", "tipovariacion",
                        "porcentaje", "lineal", "pvpuntoverde", "idtipoimpuestosventas", "recargo", "idapartados",
                        "costeeuros", "costepromedio", "preciorealcompra", "precioultimacompra", "garantia", "comisionable", "cambiardescventas",
                        "idgrupoclientes")
                .defecto(1L, "unidadescajaventa", "activo")
                .defecto("", "referencia", "propiedadart1", "propiedadart2", "tarifas", "undmedidas", "apartados", "obsdetalleventas");
        c("332", Op.LEER, "articulos").clave("imagen").llamador("frgMtoArticulos (imagenes)").nota("data[0].imagen = [{id: base64}] from articulosimagenes");
        c("667", Op.LISTA, "articulosalma").eq("idsucursales", "idalmacenes", "idarticulos").llamador("frgListaArticulosAlma");
        c("669", Op.LISTA, "articulos").eqCol("codigo", "codigobarras").columnas("tituloarticulos=titulo", "unidadescaja=unidadescajaventa",
                "idlotes", "titulolotes", "iddetpropiedadart1", "titulopropiedadart1", "iddetpropiedadart2", "titulopropiedadart2", "regalo")
                .llamador("EscanerCodigoBarrasArticulos");
        c("307", Op.LISTA, "dddproductostrabajo").clave("articulos").padre("trabajos").texto().rango("fechareal")
                .eq("idclientes", "idlocalescliente").llamador("frgListaArticulosTrabajos").nota("columns of the work (trabajos) are merged into each row");

        // --- look-ups from the web (BuscadorFromWeb, ComboBoxSelectList)
        c("330", Op.BUSCAR, null).llamador("BuscadorFromWeb (tabla from the request)");
        c("3301", Op.BUSCAR, "articulos").columnas(DEL_ARTICULO_DETALLE).llamador("cSeleccionarArticuloDetalle (articulos)");
        c("3302", Op.BUSCAR, "numeroseries").clave("numeroseries").eq("idarticulos", "idalmacenes").llamador("BuscadorFromWeb (numeros de serie)");
        c("3303", Op.BUSCAR, "articulosnumeroseries").estado("columna2", "idnumeroseries").columnas(DEL_ARTICULO_DETALLE)
                .llamador("cSeleccionarArticuloDetalle (articulos de un numero de serie)")
                .nota("columna2 is the machine (its idnumeroseries): only that machine's preferred products");
        c("331", Op.BUSCAR, "almacenes").llamador("BuscadorFromWeb (almacenes)");
        c("333", Op.BUSCAR, "cajas").llamador("BuscadorFromWeb (cajas)");
        c("336", Op.BUSCAR, "articulos").clave("articulos").llamador("BuscadorFromWeb (articulos preferentes)");
        c("337", Op.BUSCAR, "lotes").clave("lotes").eq("idarticulos", "idalmacenes").llamador("BuscadorFromWeb (lotes)");
        c("338", Op.ACTUALIZAR, null).id("id").llamador("cMuestraObservacionesActualiza").nota("tabla, columna, observaciones from the request");

        // --- reports
        c("334", Op.LISTA, "infdet").eq("codigo", "informe").llamador("cSeleccionInforme");
        c("735", Op.INFORME, "infdet").llamador("cSeleccionInforme (descarga)").nota("streams a one-page PDF made here");
        c("780", Op.INSERTAR, "correos").llamador("cSeleccionInforme (envio por email)");

        // --- sales documents
        // identidadesorigen/idobjetoorigen: documents made from that record (saved as identidades/idobjeto)
        c("670", Op.LISTA, "presuclic").texto().rango("fecha")
                .eq("idintermediarios", "idclientes", "idlocalescliente").eqCol("identidadesorigen", "identidades").eqCol("idobjetoorigen", "idobjeto")
                .eqCol("idasignadoa", "idusuarios").estado("estados", "idestadopresucli", "0").llamador("frgListaPresupuestos")
                .columnas("cliente", "sucursales", "firmado").columnas(DESTINATARIOS).columnas("emailpresuclic=email", "nombreemailpresuclic=titulo")
                .extrasEmpresa(EXTRAS_PRESUPUESTOS);
        // quotes of an opportunity: those made from it (frgListaOportunidades saves identidades 5, idobjeto = idoportunidades)
        c("676", Op.LISTA, "presuclic").texto().rango("fecha")
                .eq("idintermediarios", "idclientes", "idlocalescliente").eqCol("idoportunidades", "idobjeto").fijo("identidades", 5L)
                .eqCol("idasignadoa", "idusuarios").estado("estados", "idestadopresucli", "0").llamador("frgListaPresupuestos (de una oportunidad)")
                .columnas("cliente", "sucursales", "firmado").columnas(DESTINATARIOS).columnas("emailpresuclic=email", "nombreemailpresuclic=titulo")
                .extrasEmpresa(EXTRAS_PRESUPUESTOS);
        mto("671", "672", "673", "675", "presuclic", "frgMtoPresupuestos", "detalleventas");
        tabla.get("675").columnas(DEL_CLIENTE);
        mto("681", "682", "683", "685", "detalleventas", "frgMtoDetalleventas");
        tabla.get("685").deMaestra("tabla", "fecha", "numero", "clientes").columnas("articulo=articulos.titulo");
        c("686", Op.MTO_SUBOPCION, "textospresuclic").padre("presuclic").ordenado().llamador("frgListaTextosPresupuesto")
                .nota("rows kept in 'orden': add appends; modify moves the row of idtextospresuclic by orden (+1/-1)");
        c("820", Op.LISTA, "pedclic").texto().rango("fecha")
                .eq("idintermediarios", "idclientes", "idlocalescliente", "idoportunidades").eqCol("identidadesorigen", "identidades").eqCol("idobjetoorigen", "idobjeto")
                .eqCol("idasignadoa", "idusuarios").estado("estados", "idestadopedidos", "0").llamador("frgListaPedidos")
                .columnas("sucursales", "firmado", "formapagosabreviatura=formapagos.abreviatura").columnas(DESTINATARIOS);
        mto("822", "823", "824", "825", "pedclic", "frgMtoPedidos", "detalleventas");
        tabla.get("825").columnas(DEL_CLIENTE);
        c("800", Op.LISTA, "albaclic").texto().rango("fecha")
                .eq("idintermediarios", "idclientes", "idlocalescliente", "idoportunidades").eqCol("identidadesorigen", "identidades").eqCol("idobjetoorigen", "idobjeto")
                .eqCol("idasignadoa", "idusuarios").estado("estados", "idestadoalbacli", "0").llamador("frgListaAlbaranes")
                .columnas("sucursales", "firmado", "formapagosabreviatura=formapagos.abreviatura").columnas(DESTINATARIOS);
        mto("802", "803", "804", "805", "albaclic", "frgMtoAlbaranes", "detalleventas");
        tabla.get("805").columnas(DEL_CLIENTE);
        c("806", Op.TRASPASAR, "albaclic").llamador("frgListaAlbaranes (pasar a factura)").nota("new factclic + its detalleventas; albaran idestadoalbacli:=2; reply row iderror 0, or 1 + textoerror when already invoiced (state 2)");
        c("810", Op.LISTA, "factclic").texto().rango("fecha")
                .eq("idintermediarios", "idclientes", "idlocalescliente", "idalbaclic", "idoportunidades").eqCol("identidadesorigen", "identidades").eqCol("idobjetoorigen", "idobjeto")
                .eqCol("idasignadoa", "idusuarios").estado("estados", "idestadofactcli", "0").llamador("frgListaFacturas")
                .columnas("sucursales", "firmado", "formapagosabreviatura=formapagos.abreviatura").columnas(DESTINATARIOS);
        mto("812", "813", "814", "815", "factclic", "frgMtoFacturas", "detalleventas");
        tabla.get("815").columnas(DEL_CLIENTE);

        // --- signatures (Firma): column "firma" := imagen
        c("222", Op.FIRMA, "trabajos").llamador("Firma (trabajo)");
        c("339", Op.FIRMA, "vrecaudacion").llamador("Firma (recaudacion)");
        c("677", Op.FIRMA, "presuclic").llamador("Firma (presupuesto)");
        c("696", Op.FIRMA, "tratamientos").llamador("Firma (tratamiento)");
        c("801", Op.FIRMA, "albaclic").llamador("Firma (albaran)");
        c("811", Op.FIRMA, "factclic").llamador("Firma (factura)");
        c("701", Op.UBICACION, "entidades").llamador("frgListaClientes, frgListaLocalesCliente, frgListaTareas")
                .nota("identidades -> entidades.tabla; latitud/longitud on row idobjeto");

        // --- works
        c("210", Op.LISTA, "trabajos").plano().texto().desde("fecha", "fechateorica").hasta("fechafinal", "fechateorica")
                .columnas(DESTINATARIOS_TRABAJO).defecto("", EMAILS_TRABAJO)
                .llamador("frgListadoTrabajos").nota("flat data; todos=no: only the user's (idusuarios); extras gesttareasestricta");
        c("224", Op.LISTA, "trabajos").plano().texto().desde("fecha", "fechateorica").hasta("fechafinal", "fechateorica")
                .columnas(DESTINATARIOS_TRABAJO).defecto("", EMAILS_TRABAJO).llamador("frgListadoTrabajos (administracion)");
        c("225", Op.LISTA, "trabajos").plano().texto().desde("fecha", "fechateorica").hasta("fechafinal", "fechateorica")
                .columnas(DESTINATARIOS_TRABAJO).defecto("", EMAILS_TRABAJO).llamador("frgListadoTrabajos (rango)");
        c("211", Op.HERMANOS, "trabajos").id("idtrabajos").por("idlocalescliente").llamador("frgTrabajosAnteriores")
                .nota("other works of the same idlocalescliente");
        c("213", Op.ACTUALIZAR, "trabajos").fijo("entregadodoc", 1L).llamador("frgListadoTrabajos (documentacion entregada)");
        c("220", Op.LEER, "trabajos").hijos("dddproductostrabajo", "dddincidenciastrabajo", "dddconceptostrabajo", "dddaplicadorestrabajo")
                .padres("clientes", "localescliente").columnas("iddddincidencias", "bichos").llamador("MtoTrabajo");
        c("221", Op.GUARDAR, "trabajos").hijos("dddproductostrabajo", "dddincidenciastrabajo", "dddconceptostrabajo", "dddaplicadorestrabajo")
                .reemplaza().llamador("MtoTrabajo (grabar)")
                .nota("CTrabajo sends every row of each tab (concepts multi-select rebuilds its list without ids); rows with __estado__ deleted are removed");
        c("223", Op.ACTUALIZAR, "trabajos").sin("idtiposperfilweb").llamador("cAdministraTrabajo");
        c("226", Op.LEER, "trabajos").llamador("actividadDiagnosisCertificado");
        c("237", Op.TAREA, "trabajos").llamador("actividadDiagnosisCertificado").nota("opcion 1: tareainiciada:=1, 2: sehizo:=1");
        c("227", Op.REGISTRO_SUBOPCION, "trjdiagnosis").padre("trabajos").llamador("frgMtoDiagnosisCertificado* (identificacion, medidas, certificado)");
        c("231", Op.REGISTRO_SUBOPCION, "trabajos").padre("trabajos").llamador("frgMtoDiagnosisTareaInicial");
        c("228", Op.MTO_SUBOPCION, "trpuntcritrabajos").padre("trabajos").tambien("trpuntcriespdet").eq("idtrespeciesdetectadas")
                .llamador("frgMtoDiagnosisCertificadoPuntosCriticos, cMtoPuntosCriticosDiagnosisCertificado")
                .nota("with idtrespeciesdetectadas (a detected species) rows are added/changed/deleted in trpuntcriespdet");
        c("229", Op.MTO_SUBOPCION, "trespeciesdetectadas").padre("trabajos").llamador("frgMtoDiagnosisCertificadoEspeciesDetectadas, cMtoEspeciesDetectadas...");
        c("230", Op.MTO_SUBOPCION, "trmedidascorrectorastrabajo").clave("trmedidascorrectoras").padre("trabajos").llamador("frgMtoDiagnosisCertificadoMedidasCorrectoras");
        c("232", Op.MTO_SUBOPCION, "dddconceptostrabajo").clave("dddconceptos").padre("trabajos").llamador("frgMtoDiagnosisCertificadoConceptos");
        c("233", Op.MTO_SUBOPCION, "dddincidenciastrabajo").clave("dddincidencias").padre("trabajos").llamador("frgMtoDiagnosisCertificadoIncidencias");
        c("234", Op.MTO_SUBOPCION, "dddaplicadorestrabajo").padre("trabajos").renombra("idaplicadores", "idusuarios").llamador("frgMtoDiagnosisCertificadoTecnicos");
        c("235", Op.MTO_SUBOPCION, "dddproductostrabajo").padre("trabajos").llamador("frgMtoDiagnosisCertificadoProductos");
        c("236", Op.MTO_SUBOPCION, "trprodtrabpuncriti").padre("trabajos").eq("idarticulos", "iddddconceptos").llamador("frgMtoDiagnosisCertificadoProductos (puntos criticos)");

        // --- route sheet
        c("320", Op.LISTA, "itemslistatareas").clave("listatareas").texto().dia("fecha", "fecha").eq("idusuarios")
                .llamador("frgListaTareas").nota("estadoitemslistatareas=no: only idestadoitemslt 1 or 6; 'generaruta' ignored");
        c("321", Op.ACTUALIZAR, "itemslistatareas").clave("listatareas").texto().dia("fecha", "fecha").eq("idusuarios")
                .sin("fecha", "idusuarios", "estadoitemslistatareas").respondeLista()
                .llamador("frgListaTareas (cambiar estado)").nota("sets idestadoitemslt (+latitud/longitud) and replies the list as 320");
        c("322", Op.ACTUALIZAR, "itemslistatareas").renombra("estado", "idestadoitemslt").llamador("cPosponerElementoRuta");

        // --- vending
        c("325", Op.LISTA, "vrecaudacion").texto().rango("fecha").eq("idvrecaudacion", "iditemslistatareas", "idlocalescliente")
                .columnas("titulo", "localescliente", "proveedores", "identidades", "firmado", "emailproveedores=proveedores.email",
                        "emaillocalescliente=localescliente.email").defecto("", "emailproveedores", "emaillocalescliente").llamador("frgListaRecaudacionVending, frgMtoRecaudacionVending (abrir: idvrecaudacion)");
        c("326", Op.GUARDAR, "vrecaudacion").eq("idlocalescliente", "iditemslistatareas").llamador("frgMtoRecaudacionVending (grabar)")
                .nota("the request fields idlocalescliente, iditemslistatareas (sent beside the json) fill those columns of the row");
        c("327", Op.LISTA, "movimientod").eqCol("idobjeto", "idvrecaudacion").columnas("idmovimientoc", "idlotes", "idnumeroseries",
                "iddetpropiedadart1", "iddetpropiedadart2", "observaciones").columnas(DEL_ARTICULO_DETALLE).columnas("lotes=lotes.titulo",
                "numeroserie=numeroseries.titulo", "detpropiedadart1=detpropiedadart.titulo", "detpropiedadart2=detpropiedadart.titulo")
                .llamador("frgListaReposicionVending");
        c("328", Op.MTO_OPCION, "movimientod").renombra("idobjeto", "idvrecaudacion").sin("identidades")
                .llamador("frgListaReposicionVending (101 nuevo, 102 modificar, 103 borrar)");

        // --- clinic
        c("690", Op.LISTA, "tratamientos").texto().rango("fecha").eq("idintermediarios", "idclientes", "idlocalescliente")
                .eqCol("idasignadoa", "idusuarios").estado("estados", "cerrado", "2").llamador("frgListaTratamientos")
                .columnas("trabajos=#trabajos").defecto(0L, "tienedocumentos", "firmado");
        mto("691", "692", "693", "695", "tratamientos", "frgMtoTratamientos", "incidenciastratamiento");
        tabla.get("695").hijos("trabajos").columnas("bichos").nota("also tratamientosanteriores: other treatments of the same idlocalescliente");
        c("480", Op.LISTA, "pacientes").texto().eqCol("asignadoa", "idusuarios").llamador("frgListaPacientes");
        c("500", Op.LISTA, "clcitas").texto().eq("idpacientes").eqCol("asignadoa", "idusuarios")
                .columnas(DE_LA_CITA).defecto(0L, "configuracion").defecto("", "emailclientes", "emailpacientes")
                .llamador("frgListaCitas").nota("estados 1 abiertas (cerrada=0), 2 cerradas (cerrada=1), 0 todas; fecha = day of fecha, except for one patient's (idpacientes)");
        mto("501", "502", "503", "504", "clcitas", "frgMtoCitas");
        tabla.get("504").columnas(DE_LA_CITA).defecto(0L, "configuracion").defecto("", "emailclientes", "emailpacientes");
        c("505", Op.ACTUALIZAR, "clcitas").sin("cerrado").fijo("cerrada", 1L).respondeLista().columnas(DE_LA_CITA)
                .defecto(0L, "configuracion").defecto("", "emailclientes", "emailpacientes")
                .llamador("frgListaCitas (cerrar: cerrado=si)")
                .nota("replies the appointments list, as 500 with the filters the request carries");
        c("506", Op.GRUPO_CITA, "pacientescitasgrupos").llamador("frgListaPacientesCitasGrupos, cPacientesCitasGrupos")
                .nota("opcion 1 lista, 2 asiste para todo el grupo, 3 asiste/observaciones/titulo de un paciente");

        // --- documents and media
        c("410", Op.LISTA, "trordenestaller").texto().llamador("frgCapturaMultimedia").nota("'fecha' ignored");
        c("720", Op.SUBIR, "gddocumentos").llamador("actividadGD, actividadCapturaMultimedia (DownloadUploadFicheros)")
                .nota("multipart file part, or fichero=base64 + nombrefichero; any request with a file part is an upload");
        c("721", Op.DOCUMENTO, "gddocumentos").hijos("gddocutipdoc", "gddocutags", "gdtpmddoc", "gdversiondoc", "gdpermisos").llamador("actividadGD");
        c("722", Op.DOCUMENTOS, "gddocumentos").texto().eq("identidades", "idobjeto", "idsubentidades", "idsubobjeto").llamador("frgListaDocumentos");
        c("723", Op.DESCARGAR, "ficheros").llamador("frgListaDocumentos (descarga)").nota("streams ficheros.base64 of idgdversiondoc");
        c("724", Op.LISTA, "gdversiondoc").eq("idgddocumentos").llamador("frgListaDocumentos (versiones)");
        c("725", Op.LISTA, "gdanotaciones").eq("idgdversiondoc").llamador("actividadVisorImagenes");
        c("726", Op.VERSION, "gdversiondoc").llamador("actividadVisorImagenes (sobreescribir)");
        c("727", Op.VERSION, "gdversiondoc").llamador("actividadVisorImagenes (nueva version)");
        c("728", Op.VERSION, "gdversiondoc").llamador("actividadVisorImagenes (nuevo adjunto)");
        c("729", Op.INSERTAR, "gdanotaciones").fijo("activo", 1L).eq("idgdversiondoc").respondeLista().llamador("actividadVisorImagenes (nueva anotacion)").nota("replies the version's list");
        c("730", Op.ACTUALIZAR, "gdanotaciones").eq("idgdversiondoc").respondeLista().llamador("actividadVisorImagenes (modificar anotacion)").nota("replies the version's list");
        c("731", Op.BORRAR, "gdanotaciones").eq("idgdversiondoc").respondeLista().llamador("actividadVisorImagenes (borrar anotacion)").nota("replies the version's list");
        c("750", Op.LISTA, "gdobjetos").texto().columnas("gdtipoobjetos").llamador("frgListaGDObjetos");
        c("751", Op.INSERTAR, "gdobjetos").texto().columnas("gdtipoobjetos").llamador("frgListaGDObjetos (nuevo)").nota("replies the list");
    }

    // ================================================================== execution

    Respuesta ejecutar(Cmd c, Peticion p) {
        switch (c.op) {
            case LOGIN: return login(p);
            case EMPRESAS: return empresas(p);
            case AUXILIARES: return auxiliares(p);
            case ACCESO_CODIGO: return accesoCodigo(c, p);
            case LISTA: return lista(c, p);
            case BUSCAR: return buscar(c, p);
            case LEER: return leer(c, p);
            case GUARDAR: return guardar(c, p);
            case BORRAR: return borrar(c, p);
            case ACTUALIZAR: return actualizar(c, p);
            case INSERTAR: return insertar(c, p);
            case BORRAR_DONDE: return borrarDonde(c, p);
            case MTO_SUBOPCION: return mtoSubopcion(c, p);
            case MTO_OPCION: return mtoOpcion(c, p);
            case REGISTRO_SUBOPCION: return registroSubopcion(c, p);
            case FIRMA: return firma(c, p);
            case UBICACION: return ubicacion(p);
            case HERMANOS: return hermanos(c, p);
            case TRASPASAR: return traspasar(c, p);
            case NOTIFICACIONES: return notificaciones(c, p);
            case TAREA: return tarea(c, p);
            case GRUPO_CITA: return grupoCita(c, p);
            case DOCUMENTOS: return documentos(c, p);
            case DOCUMENTO: return documento(c, p);
            case SUBIR: return subir(p);
            case VERSION: return version(c, p);
            case DESCARGAR: return descargar(p);
            case INFORME: return informe(p);
            default: return Respuesta.error(2, "Operacion no implementada: " + c.op);
        }
    }

    // ------------------------------------------------------------------ session

    private Respuesta login(Peticion p) {
        Object idperfil = p.usuario.get("idperfilweb");
        Set<String> permitidas = new HashSet<>();
        for (Map<String, Object> f : db.filas("perfilwebopcionesmovil")) {
            if (Tablas.iguales(f.get("idperfilweb"), idperfil)) permitidas.add(Tablas.texto(f.get("idopcionesmovil")));
        }
        List<Object> opciones = new ArrayList<>();
        for (Map<String, Object> f : db.filas("opcionesmovil")) {
            if (permitidas.contains(Tablas.texto(f.get("idopcionesmovil")))) opciones.add(vista("opcionesmovil", f));
        }
        return datos("opcionesmovil", opciones);
    }

    private Respuesta empresas(Peticion p) {
        Object idu = p.usuario.get("idusuariosweb");
        List<Object> empresas = new ArrayList<>();
        for (Map<String, Object> enlace : db.filas("usuarioswebempresa")) {
            if (!Tablas.iguales(enlace.get("idusuariosweb"), idu)) continue;
            Map<String, Object> e = db.fila("empresa", enlace.get("idempresa"));
            if (e == null) continue;
            Map<String, Object> v = vista("empresa", e);
            v.putIfAbsent("telefono1", "");
            v.putIfAbsent("telefono2", "");
            empresas.add(v);
        }
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("empresasusuario", empresas);
        Respuesta r = new Respuesta();
        r.data = new ArrayList<>(Collections.singletonList(obj));
        r.ndat = empresas.size();
        Map<String, Object> perfil = db.fila("perfilweb", p.usuario.get("idperfilweb"));
        Map<String, Object> ex = new LinkedHashMap<>();
        ex.put("geolocactivado_perfil", perfil == null || perfil.get("geolocactivado") == null ? 0L : perfil.get("geolocactivado"));
        ex.put("geolocactivado_usuario", p.usuario.get("geolocactivado") == null ? 0L : p.usuario.get("geolocactivado"));
        r.extras = extras(ex);
        return r;
    }

    private Respuesta auxiliares(Peticion p) {
        List<Object> data = new ArrayList<>();
        int n = 0;
        for (String t : AUXILIARES) {
            List<Map<String, Object>> filas = new ArrayList<>();
            for (Map<String, Object> f : db.filas(t)) {
                if (!deLaEmpresa(t, f, p)) continue;
                Map<String, Object> g = limpia(f);
                g.remove("pass");
                filas.add(g);
            }
            if (filas.isEmpty()) continue;
            // every row gets every column: the app builds the SQLite table from the first row
            Set<String> columnas = new LinkedHashSet<>();
            for (Map<String, Object> f : filas) columnas.addAll(f.keySet());
            List<Object> normal = new ArrayList<>();
            for (Map<String, Object> f : filas) {
                Map<String, Object> g = new LinkedHashMap<>();
                for (String col : columnas) g.put(col, f.get(col));
                normal.add(g);
            }
            Map<String, Object> obj = new LinkedHashMap<>();
            obj.put(t, normal);
            data.add(obj);
            n += normal.size();
        }
        Respuesta r = new Respuesta();
        r.data = data;
        r.ndat = n;
        return r;
    }

    private Respuesta accesoCodigo(Cmd c, Peticion p) {
        Map<String, Object> u = db.fila("usuariosweb", p.get("idusuariosweb"));
        if (u == null || (u.get("guidperfiles") != null && !Tablas.iguales(u.get("guidperfiles"), p.get("guidperfiles")))) {
            return Respuesta.error(4, "El c\u00f3digo proporcionado no es v\u00e1lido");
        }
        Map<String, Object> v = vista("usuariosweb", u);
        v.putIfAbsent("usuario", u.get("nombreusuario"));
        v.putIfAbsent("pass", "");
        v.putIfAbsent("idcajas", "");
        v.putIfAbsent("textoprivacidad", "");
        v.putIfAbsent("guidperfiles", p.get("guidperfiles"));
        return datos("usuariosweb", lista1(v));
    }

    // ------------------------------------------------------------------ lists and look-ups

    private Respuesta lista(Cmd c, Peticion p) {
        List<Object> filas = filtrar(c, c.tabla, p);
        if (c.num.equals("210") || c.num.equals("224") || c.num.equals("225")) {
            if (p.get("todos").equals("no")) {
                filas.removeIf(o -> !Tablas.iguales(((Map<?, ?>) o).get("idusuarios"), p.usuario.get("idusuarios")));
            }
        }
        if ((c.num.equals("320") || c.num.equals("321")) && p.get("estadoitemslistatareas").equals("no")) {
            filas.removeIf(o -> {
                Long e = Tablas.entero(((Map<?, ?>) o).get("idestadoitemslt"));
                return e != null && e != 1 && e != 6;
            });
        }
        if (c.num.equals("500")) {
            String est = p.get("estados");
            if (est.equals("1") || est.equals("2")) {
                long cerrado = est.equals("1") ? 0 : 1;
                filas.removeIf(o -> !Tablas.iguales(((Map<?, ?>) o).get("cerrada"), cerrado));
            }
            String dia = Tablas.dia(p.get("fecha"));
            if (dia != null && !p.tiene("idpacientes")) filas.removeIf(o -> !dia.equals(Tablas.dia(((Map<?, ?>) o).get("fecha"))));
        }
        Respuesta r;
        if (c.plano) {
            r = new Respuesta();
            r.data = filas;
            r.ndat = filas.size();
        } else {
            r = datos(c.clave(), filas);
            Map<String, Object> obj = primerObjeto(r);
            for (String t : c.tambien) obj.put(t, filtrar(c, t, p));
        }
        if (c.num.equals("210") || c.num.equals("224") || c.num.equals("225")) {
            Map<String, Object> ex = new LinkedHashMap<>();
            Object g = p.usuario.get("gesttareasestricta");
            ex.put("gesttareasestricta", g == null ? 0L : g);
            r.extras = extras(ex);
        }
        if (!c.extrasEmpresa.isEmpty()) {
            Map<String, Object> emp = db.fila("empresa", p.get("idempresa"));
            Map<String, Object> ex = new LinkedHashMap<>();
            for (String k : c.extrasEmpresa) ex.put(k, emp == null || emp.get(k) == null ? "" : emp.get(k));
            r.extras = extras(ex);
        }
        return r;
    }

    private Respuesta buscar(Cmd c, Peticion p) {
        String t = c.tabla != null ? c.tabla : p.get("tabla").toLowerCase().trim();
        if (t.isEmpty()) return Respuesta.error(2, "Falta el par\u00e1metro tabla");
        if (t.equals("ficheros")) return Respuesta.error(2, "Tabla no disponible: " + t);
        String columna = p.get("columna").trim().isEmpty() ? "titulo" : p.get("columna").trim();
        String texto = p.get("filtro").trim().toLowerCase();
        String col2 = p.get("columna2").trim(), val2 = p.get("columna2valor").trim();
        int tope = tope(p);
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> f : db.filas(t)) {
            if (!deLaEmpresa(t, f, p)) continue;
            Map<String, Object> v = conColumnas(c, vista(t, f));
            if (!pasaFiltros(c, v, p)) continue;
            if (!texto.isEmpty()) {
                Object valor = v.containsKey(columna) ? v.get(columna) : null;
                boolean ok = valor != null ? Tablas.texto(valor).toLowerCase().contains(texto) : contieneTexto(v, texto);
                if (!ok) continue;
            }
            if (!col2.isEmpty() && !val2.isEmpty() && v.containsKey(col2) && !Tablas.iguales(v.get(col2), val2)) continue;
            Map<String, Object> fila = new LinkedHashMap<>();
            fila.put("id", f.get(Tablas.campoId(t)));
            fila.put("titulo", v.containsKey(columna) ? v.get(columna) : Tablas.tituloDe(v));
            for (Map.Entry<String, Object> e : v.entrySet()) fila.putIfAbsent(e.getKey(), e.getValue());
            r.add(fila);
            if (tope > 0 && r.size() >= tope) break;
        }
        return datos(c.clave != null ? c.clave : t, r);
    }

    // ------------------------------------------------------------------ one record

    private Respuesta leer(Cmd c, Peticion p) {
        Object id = p.campos.get(c.idCampo());
        Map<String, Object> f = db.fila(c.tabla, id);
        if (f == null) return Respuesta.error(4, "No existe el registro " + c.tabla + " " + id);
        if (c.clave != null && c.clave.equals("imagen")) {
            return datos("imagen", imagenes(id));
        }
        Map<String, Object> v = conColumnas(c, vista(c.tabla, f));
        if (c.campoMaestra != null) {
            String t = p.get(c.campoMaestra).toLowerCase().trim();
            Map<String, Object> fm = db.fila(t, f.get(Tablas.campoId(t)));
            Map<String, Object> vm = fm == null ? new LinkedHashMap<>() : vista(t, fm);
            for (String col : c.deMaestra) v.putIfAbsent(col, vm.get(col));
        }
        Respuesta r = datos(c.clave(), lista1(v));
        Map<String, Object> obj = primerObjeto(r);
        anadirRelacionados(c, f, obj);
        if (c.tabla.equals("articulos")) obj.put("imagenes", imagenes(id));
        return r;
    }

    private void anadirRelacionados(Cmd c, Map<String, Object> f, Map<String, Object> obj) {
        Object id = f.get(Tablas.campoId(c.tabla));
        for (String h : c.hijos) {
            List<Object> l = hijosDe(h, c.tabla, id);
            for (Object o : l) conColumnas(c, (Map<String, Object>) o);
            obj.put(h, l);
        }
        for (String pa : c.padres) {
            Map<String, Object> fp = db.fila(pa, f.get(Tablas.campoId(pa)));
            obj.put(pa, fp == null ? new ArrayList<>() : lista1(vista(pa, fp)));
        }
        if (c.tabla.equals("tratamientos")) {
            // earlier treatments of the same premises, newest first
            List<Object> ant = new ArrayList<>();
            for (Map<String, Object> t : db.filas("tratamientos")) {
                if (Tablas.iguales(t.get("idtratamientos"), id)) continue;
                if (!Tablas.iguales(t.get("idlocalescliente"), f.get("idlocalescliente"))) continue;
                ant.add(vista("tratamientos", t));
            }
            obj.put("tratamientosanteriores", ant);
        }
    }

    private List<Object> hijosDe(String hijo, String maestra, Object id) {
        List<Object> l = new ArrayList<>();
        String col = Tablas.campoId(maestra);
        for (Map<String, Object> f : db.filas(hijo)) {
            if (Tablas.iguales(f.get(col), id)) l.add(vista(hijo, f));
        }
        return l;
    }

    private List<Object> imagenes(Object idarticulos) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> f : db.filas("articulosimagenes")) {
            if (!Tablas.iguales(f.get("idarticulos"), idarticulos)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put(Tablas.texto(f.get("idarticulosimagenes")), Tablas.texto(f.get("base64")));
            l.add(m);
        }
        return l;
    }

    private Respuesta guardar(Cmd c, Peticion p) {
        Map<String, List<Map<String, Object>>> enviadas = tablasDelJson(p.get("json"), c.tabla);
        List<Map<String, Object>> maestras = enviadas.get(c.tabla);
        if (maestras == null || maestras.isEmpty()) {
            return Respuesta.error(2, "El campo json no trae ning\u00fan registro de " + c.tabla);
        }
        String cid = Tablas.campoId(c.tabla);
        Map<String, Object> fila = sinTitulosDeUnion(maestras.get(0));
        if (Tablas.vacio(fila.get(cid)) && p.tiene(cid)) fila.put(cid, p.get(cid));
        if (Tablas.vacio(fila.get(cid))) fila.remove(cid);
        if (c.padre != null && !fila.containsKey(cid)) { // a new row made from its parent (544): empty columns from the parent row
            Map<String, Object> fp = db.fila(c.padre, fila.get(Tablas.campoId(c.padre)));
            if (fp != null) for (Map.Entry<String, Object> e : fila.entrySet()) {
                if ((e.getValue() == null || e.getValue().toString().trim().isEmpty()) && fp.get(e.getKey()) != null) e.setValue(fp.get(e.getKey()));
            }
        }
        for (Filtro f : c.filtros) { // GUARDAR eq: a request field sent beside the json fills that column when the row lacks it
            if (f.tipo == Filtro.Tipo.IGUAL && p.tiene(f.campo) && Tablas.vacio(fila.get(f.columna))) {
                Long n = Tablas.entero(p.get(f.campo));
                fila.put(f.columna, n != null ? (Object) n : p.get(f.campo));
            }
        }
        fila.putAll(c.fijos);
        conEmpresa(c.tabla, fila, p);
        boolean nueva = db.fila(c.tabla, fila.get(cid)) == null;
        Map<String, Object> guardada = db.guardar(c.tabla, fila);
        Object id = guardada.get(cid);
        for (String h : c.hijos) {
            List<Map<String, Object>> l = enviadas.get(h);
            if (l == null) continue;
            String hid = Tablas.campoId(h);
            List<Object> quedan = new ArrayList<>();
            for (Map<String, Object> hf : l) {
                Map<String, Object> g = sinTitulosDeUnion(hf);
                // a row the app marked deleted (CTFieldList: "__estado__":"deleted") is removed
                if ("deleted".equals(g.remove("__estado__"))) {
                    db.borrar(h, g.get(hid));
                    continue;
                }
                if (Tablas.vacio(g.get(hid))) g.remove(hid);
                if (Tablas.vacio(g.get(cid))) g.put(cid, id);
                quedan.add(db.guardar(h, g).get(hid));
            }
            if (c.reemplaza) {
                for (Map<String, Object> f : db.filas(h)) {
                    if (Tablas.iguales(f.get(cid), id) && quedan.stream().noneMatch(q -> Tablas.iguales(q, f.get(hid)))) db.borrar(h, f.get(hid));
                }
            }
        }
        Respuesta r = datos(c.clave(), lista1(vista(c.tabla, guardada)));
        if (nueva) r.extras = extrasId(c.tabla, guardada); // only an insert answers the new id
        return r;
    }

    private Respuesta borrar(Cmd c, Peticion p) {
        Object id = p.campos.get(c.idCampo());
        if (id == null && p.tiene("id")) id = p.get("id");
        Map<String, Object> f = db.fila(c.tabla, id);
        if (f == null) return Respuesta.error(4, "No existe el registro " + c.tabla + " " + id);
        db.borrar(c.tabla, id);
        for (String h : c.hijos) {
            Map<String, Object> k = new LinkedHashMap<>();
            k.put(Tablas.campoId(c.tabla), id);
            db.borrarDonde(h, k);
        }
        Respuesta r = c.respondeLista ? lista(c, p) : new Respuesta();
        if (!c.respondeLista) r.ndat = 0;
        return r;
    }

    /** Sets columns of one row (by id) from the request fields and the fixed values. */
    private Respuesta actualizar(Cmd c, Peticion p) {
        String t = c.tabla;
        Map<String, Object> valores = new LinkedHashMap<>();
        if (t == null) { // 338: the table and column come in the request
            t = p.get("tabla").toLowerCase().trim();
            String columna = p.get("columna").trim();
            if (t.isEmpty() || columna.isEmpty()) return Respuesta.error(2, "Faltan tabla o columna");
            valores.put(columna, p.get("observaciones"));
        } else {
            valores.putAll(camposDeDatos(c, p));
        }
        valores.putAll(c.fijos);
        String idCampo = c.idCampo != null ? c.idCampo : Tablas.campoId(t);
        Object id = p.campos.get(idCampo);
        Map<String, Object> f = db.fila(t, id);
        if (f == null) return Respuesta.error(4, "No existe el registro " + t + " " + id);
        valores.remove(idCampo);
        valores.put(Tablas.campoId(t), f.get(Tablas.campoId(t)));
        Map<String, Object> g = db.guardar(t, valores);
        Respuesta r = c.respondeLista ? lista(c, p) : datos(c.clave != null ? c.clave : t, lista1(vista(t, g)));
        r.extras = extrasId(t, g);
        return r;
    }

    /** Inserts one row made of the request fields and the fixed values. */
    private Respuesta insertar(Cmd c, Peticion p) {
        Map<String, Object> valores = camposDeDatos(c, p);
        valores.remove(Tablas.campoId(c.tabla));
        valores.putAll(c.fijos);
        conEmpresa(c.tabla, valores, p);
        if (c.tabla.equals("avisos") || c.tabla.equals("gdobjetos") || c.tabla.equals("correos") || c.tabla.equals("gdanotaciones")) {
            valores.putIfAbsent("usuariocrea", p.usuario.get("idusuarios"));
            valores.putIfAbsent("fechacrea", Tablas.objetoFecha(hoyIso() + " " + ahora() + ":00"));
        }
        Map<String, Object> g = db.guardar(c.tabla, valores);
        Respuesta r = c.num.equals("751") || c.respondeLista ? lista(c, p) : datos(c.clave(), lista1(vista(c.tabla, g)));
        r.extras = extrasId(c.tabla, g);
        return r;
    }

    private Respuesta borrarDonde(Cmd c, Peticion p) {
        Map<String, Object> claves = new LinkedHashMap<>();
        for (Filtro f : c.filtros) {
            if (!p.tiene(f.campo)) return Respuesta.error(2, "Falta el par\u00e1metro " + f.campo);
            claves.put(f.columna, p.get(f.campo));
        }
        int n = db.borrarDonde(c.tabla, claves);
        Respuesta r = new Respuesta();
        r.ndat = n;
        return r;
    }

    /** subopcion 1 list, 2 add, 3 delete, 4 modify (tprocesomantenimiento); replies the list. */
    private Respuesta mtoSubopcion(Cmd c, Peticion p) {
        Cmd lista = c;
        c = filasDelFiltro(c, p);
        String idPadre = Tablas.campoId(c.padre);
        if (!p.tiene(idPadre)) return Respuesta.error(2, "Falta el par\u00e1metro " + idPadre);
        String cid = Tablas.campoId(c.tabla);
        if (c.ordenado && p.get("subopcion").equals("4")) {
            Respuesta e = moverOrden(c, p);
            return e != null ? e : listaHijos(c, p);
        }
        switch (p.get("subopcion")) {
            case "2":
            case "4": {
                List<Map<String, Object>> filas = filasEnviadas(c, p);
                for (Map<String, Object> f : filas) {
                    // a set sent as json: a row the parent already has (same ids) is not added twice
                    if (p.get("subopcion").equals("2") && p.tiene("json") && buscarFila(c, p.get(idPadre), f) != null) continue;
                    if (p.get("subopcion").equals("4") && Tablas.vacio(f.get(cid))) f.put(cid, buscarFila(c, p.get(idPadre), f));
                    if (p.get("subopcion").equals("2") || Tablas.vacio(f.get(cid))) f.remove(cid);
                    if (c.ordenado) f.put("orden", (long) listaHijos(c, p).ndat + 1);
                    f.put(idPadre, p.get(idPadre));
                    f.putAll(c.fijos);
                    db.guardar(c.tabla, f);
                }
                break;
            }
            case "3": {
                Object id = p.tiene(cid) ? p.get(cid) : buscarFila(c, p.get(idPadre), camposDeDatos(c, p));
                if (!db.borrar(c.tabla, id)) return Respuesta.error(4, "No existe el registro " + c.tabla + " " + id);
                break;
            }
            default:
                break;
        }
        return listaHijos(lista, p);
    }

    /**
     * 228: with the filter's id in the request (a detected species) the rows added, changed or
     * deleted are those of the "also" table (trpuntcriespdet), otherwise those of the command's.
     */
    private static Cmd filasDelFiltro(Cmd c, Peticion p) {
        if (c.tambien.isEmpty() || c.filtros.isEmpty() || !p.tiene(c.filtros.get(0).campo)) return c;
        Cmd s = new Cmd();
        s.num = c.num;
        s.op = c.op;
        s.tabla = c.tambien.get(0);
        s.padre = c.padre;
        s.filtros.addAll(c.filtros);
        return s;
    }

    /** Moves the row of the request id by the request orden (+1/-1), swapping with the row there. */
    private Respuesta moverOrden(Cmd c, Peticion p) {
        String cid = Tablas.campoId(c.tabla), idPadre = Tablas.campoId(c.padre);
        Map<String, Object> f = db.fila(c.tabla, p.get(cid));
        if (f == null) return Respuesta.error(4, "No existe el registro " + c.tabla + " " + p.get(cid));
        Long actual = Tablas.entero(f.get("orden")), delta = Tablas.entero(p.get("orden"));
        if (actual == null || delta == null || delta == 0) return null;
        for (Map<String, Object> o : db.filas(c.tabla)) {
            if (!Tablas.iguales(o.get(idPadre), f.get(idPadre)) || !Tablas.iguales(o.get("orden"), actual + delta)) continue;
            Map<String, Object> a = new LinkedHashMap<>(), b = new LinkedHashMap<>();
            a.put(cid, o.get(cid));
            a.put("orden", actual);
            b.put(cid, f.get(cid));
            b.put("orden", actual + delta);
            db.guardar(c.tabla, a);
            db.guardar(c.tabla, b);
            break;
        }
        return null;
    }

    /**
     * Id of the row of this parent whose id columns (idX other than the parent's) equal the sent
     * ones, for screens that name the row by what it links (idtrpuntoscriticos, idusuarios...).
     */
    private Object buscarFila(Cmd c, Object idPadre, Map<String, Object> enviados) {
        String idp = Tablas.campoId(c.padre), cid = Tablas.campoId(c.tabla);
        for (Map<String, Object> f : db.filas(c.tabla)) {
            if (!Tablas.iguales(f.get(idp), idPadre)) continue;
            boolean igual = false;
            boolean distinto = false;
            for (Map.Entry<String, Object> e : enviados.entrySet()) {
                String k = e.getKey();
                if (!k.startsWith("id") || k.equals(idp) || k.equals(cid) || !f.containsKey(k) || Tablas.vacio(e.getValue())) continue;
                if (Tablas.iguales(f.get(k), e.getValue())) igual = true;
                else distinto = true;
            }
            if (igual && !distinto) return f.get(cid);
        }
        return null;
    }

    /** 328: opcion 101 new, 102 modify, 103 delete on the rows of idobjeto; replies the list. */
    private Respuesta mtoOpcion(Cmd c, Peticion p) {
        String cid = Tablas.campoId(c.tabla);
        Map<String, Object> valores = camposDeDatos(c, p);
        switch (p.get("opcion")) {
            case "101":
                valores.remove(cid);
                db.guardar(c.tabla, valores);
                break;
            case "102":
                if (db.fila(c.tabla, p.get(cid)) == null) return Respuesta.error(4, "No existe el registro " + c.tabla + " " + p.get(cid));
                db.guardar(c.tabla, valores);
                break;
            case "103":
                if (!db.borrar(c.tabla, p.get(cid))) return Respuesta.error(4, "No existe el registro " + c.tabla + " " + p.get(cid));
                break;
            default:
                return Respuesta.error(2, "Opci\u00f3n desconocida: " + p.get("opcion"));
        }
        Cmd lista = tabla.get("327");
        return lista(lista, p);
    }

    /** subopcion 1 reads the row of the parent id, 2 saves it from json. */
    private Respuesta registroSubopcion(Cmd c, Peticion p) {
        String idPadre = Tablas.campoId(c.padre);
        if (!p.tiene(idPadre)) return Respuesta.error(2, "Falta el par\u00e1metro " + idPadre);
        Object id = p.get(idPadre);
        Map<String, Object> actual = null;
        for (Map<String, Object> f : db.filas(c.tabla)) {
            if (Tablas.iguales(f.get(idPadre), id)) { actual = f; break; }
        }
        if (p.get("subopcion").equals("2")) {
            List<Map<String, Object>> filas = filasEnviadas(c, p);
            if (filas.isEmpty()) return Respuesta.error(2, "El campo json no trae datos");
            Map<String, Object> f = filas.get(0);
            String cid = Tablas.campoId(c.tabla);
            if (actual != null) f.put(cid, actual.get(cid));
            else f.remove(cid);
            f.put(idPadre, id);
            actual = db.guardar(c.tabla, f);
        }
        if (actual == null) {
            if (c.tabla.equals(c.padre)) return Respuesta.error(4, "No existe el registro " + c.tabla + " " + id);
            actual = new LinkedHashMap<>(); // no diagnosis yet: an empty one of that work
            // with every column the table's rows have (empty), as the screens read them all
            for (Map<String, Object> f : db.filas(c.tabla)) for (String k : f.keySet()) actual.put(k, null);
            actual.put(Tablas.campoId(c.tabla), 0L);
            actual.put(idPadre, Tablas.entero(id));
        }
        return datos(c.clave(), lista1(vista(c.tabla, actual)));
    }

    // ------------------------------------------------------------------ single purpose

    private Respuesta firma(Cmd c, Peticion p) {
        String cid = Tablas.campoId(c.tabla);
        Object id = p.tiene(cid) ? p.get(cid) : p.get("idtabla");
        if (db.fila(c.tabla, id) == null) return Respuesta.error(4, "No existe el registro " + c.tabla + " " + id);
        if (!p.tiene("imagen")) return Respuesta.error(2, "Falta la imagen de la firma");
        Map<String, Object> v = new LinkedHashMap<>();
        v.put(cid, id);
        v.put("firma", p.get("imagen"));
        v.put("firmado", 1L);
        Map<String, Object> g = db.guardar(c.tabla, v);
        Respuesta r = new Respuesta();
        r.extras = extrasId(c.tabla, g);
        return r;
    }

    private Respuesta ubicacion(Peticion p) {
        Map<String, Object> ent = db.fila("entidades", p.get("identidades"));
        if (ent == null || Tablas.vacio(ent.get("tabla"))) return Respuesta.error(4, "Entidad desconocida: " + p.get("identidades"));
        String t = Tablas.texto(ent.get("tabla")).toLowerCase();
        if (db.fila(t, p.get("idobjeto")) == null) return Respuesta.error(4, "No existe el registro " + t + " " + p.get("idobjeto"));
        Map<String, Object> v = new LinkedHashMap<>();
        v.put(Tablas.campoId(t), p.get("idobjeto"));
        v.put("latitud", Tablas.decimal(p.get("latitud")));
        v.put("longitud", Tablas.decimal(p.get("longitud")));
        Map<String, Object> g = db.guardar(t, v);
        Respuesta r = datos(t, lista1(vista(t, g)));
        r.extras = extrasId(t, g);
        return r;
    }

    private Respuesta hermanos(Cmd c, Peticion p) {
        Map<String, Object> f = db.fila(c.tabla, p.get(c.idCampo()));
        if (f == null) return Respuesta.error(4, "No existe el registro " + c.tabla + " " + p.get(c.idCampo()));
        String col = c.porColumna;
        String cid = Tablas.campoId(c.tabla);
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> o : db.filas(c.tabla)) {
            if (Tablas.iguales(o.get(cid), f.get(cid))) continue;
            if (Tablas.iguales(o.get(col), f.get(col))) l.add(vista(c.tabla, o));
        }
        l.sort((a, b) -> Tablas.texto(((Map<?, ?>) b).get("fechateorica")).compareTo(Tablas.texto(((Map<?, ?>) a).get("fechateorica"))));
        return datos(c.clave(), l);
    }

    private Respuesta traspasar(Cmd c, Peticion p) {
        Map<String, Object> alb = db.fila("albaclic", p.get("idalbaclic"));
        if (alb == null) return Respuesta.error(4, "No existe el albar\u00e1n " + p.get("idalbaclic"));
        if (Tablas.iguales(alb.get("idestadoalbacli"), 2L)) {
            // the caller reads the outcome from the reply row: iderror 0 = invoiced, else textoerror
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("iderror", 1L);
            e.put("textoerror", "El albar\u00e1n " + p.get("idalbaclic") + " ya est\u00e1 facturado");
            return datos("factclic", lista1(e));
        }
        Map<String, Object> fac = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : alb.entrySet()) {
            String k = e.getKey();
            if (k.equals("idalbaclic") || k.equals("firma") || k.equals("firmado") || k.startsWith("idestado") || k.startsWith("estado")) continue;
            fac.put(k, e.getValue());
        }
        fac.put("idalbaclic", alb.get("idalbaclic"));
        fac.put("fecha", Tablas.objetoFecha(hoyIso() + " 00:00:00"));
        fac.put("idestadofactcli", 1L);
        if (p.tiene("subserie")) fac.put("subserie", Tablas.entero(p.get("subserie")));
        if (p.campos.containsKey("verificado")) fac.put("verificado", Tablas.entero(p.get("verificado")));
        Map<String, Object> nueva = db.guardar("factclic", fac);
        for (Map<String, Object> d : db.filas("detalleventas")) {
            if (!Tablas.iguales(d.get("idalbaclic"), alb.get("idalbaclic"))) continue;
            Map<String, Object> linea = new LinkedHashMap<>(d);
            linea.remove("iddetalleventas");
            linea.put("idfactclic", nueva.get("idfactclic"));
            db.guardar("detalleventas", linea);
        }
        Map<String, Object> marca = new LinkedHashMap<>();
        marca.put("idalbaclic", alb.get("idalbaclic"));
        marca.put("idestadoalbacli", 2L);
        db.guardar("albaclic", marca);
        Map<String, Object> v = vista("factclic", nueva);
        v.put("iderror", 0L);
        v.put("textoerror", "");
        Respuesta r = datos("factclic", lista1(v));
        r.extras = extrasId("factclic", nueva);
        return r;
    }

    private Respuesta notificaciones(Cmd c, Peticion p) {
        String tipo = p.get("tiponotificacion").isEmpty() ? "0" : p.get("tiponotificacion");
        Object yo = p.usuario.get("idusuarios");
        String cerrado = p.get("cerrado");
        String desde = p.get("fechainicio");
        String texto = p.get("filtro").trim().toLowerCase();
        boolean todosUsuarios = Tablas.vacio(p.campos.get("idusuarios"));
        Object idu = p.get("idusuarios");
        List<Object> l = new ArrayList<>();
        Object[][] fuentes = {{"llamadas", 9L, "Llamada", "1"}, {"avisos", 10L, "Aviso", "2"}, {"avisos", 10L, "Aviso enviado", "3"},
                {"recibos", 1L, "Recibo", "4"}, {"oportunidades", 2L, "Oportunidad", "5"}};
        Set<String> recibidos = new HashSet<>();
        for (Map<String, Object> u : db.filas("usravisos")) {
            if (todosUsuarios || Tablas.iguales(u.get("idusuarios"), idu)) recibidos.add(Tablas.texto(u.get("idavisos")));
        }
        for (Object[] fu : fuentes) {
            if (!tipo.equals("0") && !tipo.equals(fu[3])) continue;
            if (tipo.equals("0") && fu[3].equals("3")) continue; // "todos" = received ones
            String t = (String) fu[0];
            for (Map<String, Object> f : db.filas(t)) {
                if (!deLaEmpresa(t, f, p)) continue;
                if (fu[3].equals("2") && !recibidos.contains(Tablas.texto(f.get("idavisos"))) && !Tablas.iguales(f.get("paratodos"), 1L)) continue;
                if (fu[3].equals("3") && !Tablas.iguales(f.get("usuariocrea"), yo)) continue;
                if (!fu[3].equals("2") && !fu[3].equals("3") && !todosUsuarios && f.containsKey("idusuarios") && !Tablas.iguales(f.get("idusuarios"), idu)) continue;
                if ((cerrado.equals("0") || cerrado.equals("1")) && f.containsKey("cerrado") && !Tablas.iguales(f.get("cerrado"), cerrado)) continue;
                if (!desde.isEmpty() && Tablas.dia(f.get("fecha")) != null && Tablas.dia(f.get("fecha")).compareTo(desde) < 0) continue;
                Map<String, Object> v = vista(t, f);
                if (!texto.isEmpty() && !contieneTexto(v, texto)) continue;
                Map<String, Object> n = new LinkedHashMap<>();
                n.put("id", f.get(Tablas.campoId(t)));
                n.put("idtipoitemlistatareas", fu[1]);
                n.put("tipo", fu[2]);
                if (t.equals("recibos")) {
                    Long e = Tablas.entero(f.get("idestadorecibos"));
                    v.putIfAbsent("cerrado", e != null && (e == 2 || e == 3) ? 1L : 0L);
                    if ((cerrado.equals("0") || cerrado.equals("1")) && !Tablas.iguales(v.get("cerrado"), cerrado)) continue;
                }
                v.putIfAbsent("titulo", Tablas.tituloDe(v) == null ? "" : Tablas.tituloDe(v));
                for (String k : new String[] {"titulo", "observaciones", "fecha", "hora", "cerrado", "idclientes", "clientes",
                        "personacontacto", "usuariocrea", "fechacrea", "paratodos", "numrecibo"}) {
                    n.put(k, v.containsKey(k) ? v.get(k) : (k.equals("cerrado") || k.equals("paratodos") ? (Object) 0L : null)); // a union's missing column is NULL
                }
                for (Map.Entry<String, Object> e : v.entrySet()) n.putIfAbsent(e.getKey(), e.getValue());
                l.add(n);
            }
        }
        int tope = tope(p);
        while (tope > 0 && l.size() > tope) l.remove(l.size() - 1);
        return datos(c.clave(), l);
    }

    private Respuesta tarea(Cmd c, Peticion p) {
        Map<String, Object> f = db.fila("trabajos", p.get("idtrabajos"));
        if (f == null) return Respuesta.error(4, "No existe el trabajo " + p.get("idtrabajos"));
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("idtrabajos", f.get("idtrabajos"));
        if (p.get("opcion").equals("1")) {
            v.put("tareainiciada", 1L);
            v.put("horainicio", ahora());
        } else if (p.get("opcion").equals("2")) {
            v.put("sehizo", 1L);
            v.put("horafinal", ahora());
        } else {
            return Respuesta.error(2, "Opci\u00f3n desconocida: " + p.get("opcion"));
        }
        if (p.tiene("latitud")) v.put("latitud", Tablas.decimal(p.get("latitud")));
        if (p.tiene("longitud")) v.put("longitud", Tablas.decimal(p.get("longitud")));
        Map<String, Object> g = db.guardar("trabajos", v);
        return datos("trabajos", lista1(vista("trabajos", g)));
    }

    private Respuesta grupoCita(Cmd c, Peticion p) {
        if (!p.tiene("idclcitas")) return Respuesta.error(2, "Falta el par\u00e1metro idclcitas");
        String opcion = p.get("opcion");
        if (opcion.equals("2") || opcion.equals("3")) {
            for (Map<String, Object> f : db.filas(c.tabla)) {
                if (!Tablas.iguales(f.get("idclcitas"), p.get("idclcitas"))) continue;
                if (opcion.equals("3") && !Tablas.iguales(f.get("idpacientes"), p.get("idpacientes"))) continue;
                Map<String, Object> v = new LinkedHashMap<>();
                v.put(Tablas.campoId(c.tabla), f.get(Tablas.campoId(c.tabla)));
                v.put("asiste", Tablas.entero(p.get("asiste")));
                if (opcion.equals("3") && p.campos.containsKey("observaciones")) v.put("observaciones", p.get("observaciones"));
                if (opcion.equals("3") && p.campos.containsKey("titulo")) v.put("titulo", p.get("titulo"));
                db.guardar(c.tabla, v);
            }
        }
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> f : db.filas(c.tabla)) {
            if (Tablas.iguales(f.get("idclcitas"), p.get("idclcitas"))) l.add(vista(c.tabla, f));
        }
        return datos(c.clave(), l);
    }

    // ------------------------------------------------------------------ document management

    private Map<String, Object> filaEntidades(Peticion p) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("entidades", tituloEntidad(p.get("identidades"), null));
        e.put("objeto", tituloEntidad(p.get("identidades"), p.get("idobjeto")));
        e.put("subentidades", tituloEntidad(p.get("idsubentidades"), null));
        e.put("subobjeto", tituloEntidad(p.get("idsubentidades"), p.get("idsubobjeto")));
        return e;
    }

    private String tituloEntidad(Object identidades, Object idobjeto) {
        Map<String, Object> ent = db.fila("entidades", identidades);
        if (ent == null) return "";
        if (idobjeto == null) return Tablas.tituloDe(ent) == null ? "" : Tablas.tituloDe(ent);
        Map<String, Object> o = db.fila(Tablas.texto(ent.get("tabla")).toLowerCase(), idobjeto);
        String t = Tablas.tituloDe(o);
        return t == null ? "" : t;
    }

    private Respuesta documentos(Cmd c, Peticion p) {
        Respuesta r = lista(c, p);
        primerObjeto(r).put("entidades", lista1(filaEntidades(p)));
        return r;
    }

    private Respuesta documento(Cmd c, Peticion p) {
        Map<String, Object> obj = new LinkedHashMap<>();
        Map<String, Object> f = db.fila("gddocumentos", p.get("idgddocumentos"));
        obj.put("gddocumentos", f == null ? new ArrayList<>() : lista1(vista("gddocumentos", f)));
        for (String h : c.hijos) obj.put(h, f == null ? new ArrayList<>() : hijosDe(h, "gddocumentos", f.get("idgddocumentos")));
        obj.put("entidades", lista1(filaEntidades(p)));
        Respuesta r = new Respuesta();
        r.data = lista1(obj);
        r.ndat = f == null ? 0 : 1;
        return r;
    }

    /** Stores an uploaded file as a new document (or a new version of idgddocumentos). */
    private Respuesta subir(Peticion p) {
        byte[] datos = p.fichero;
        String nombre = p.nombreFichero;
        if (datos == null && p.tiene("fichero")) {
            try {
                datos = Base64.getMimeDecoder().decode(p.get("fichero"));
            } catch (IllegalArgumentException e) {
                return Respuesta.error(2, "El fichero no est\u00e1 en base64");
            }
        }
        if (datos == null) return Respuesta.error(2, "No se ha recibido ning\u00fan fichero");
        if (nombre == null || nombre.isEmpty()) nombre = p.tiene("nombrefichero") ? p.get("nombrefichero") : "fichero";
        String titulo = p.tiene("titulo") ? p.get("titulo") : nombre;
        Map<String, Object> doc = db.fila("gddocumentos", p.get("idgddocumentos"));
        if (doc == null) {
            Map<String, Object> d = new LinkedHashMap<>();
            for (String k : new String[] {"identidades", "idobjeto", "idsubentidades", "idsubobjeto"}) {
                d.put(k, p.campos.containsKey(k) ? Tablas.entero(p.get(k)) : Long.valueOf(0L));
            }
            d.put("titulo", titulo);
            d.put("observaciones", p.get("observaciones"));
            d.put("fechacrea", Tablas.objetoFecha(hoyIso() + " 00:00:00"));
            d.put("esimagen", esImagen(nombre) ? 1L : 0L);
            d.put("numerocopias", 0L);
            d.put("revision", 0L);
            d.put("usuariocrea", p.usuario.get("idusuarios"));
            doc = db.guardar("gddocumentos", d);
        }
        return nuevaVersion(doc, nombre, titulo, p.get("observaciones"), datos);
    }

    private Respuesta nuevaVersion(Map<String, Object> doc, String nombre, String titulo, String obs, byte[] datos) {
        Object iddoc = doc.get("idgddocumentos");
        long version = 0, copias = 1;
        for (Map<String, Object> v : db.filas("gdversiondoc")) {
            if (Tablas.iguales(v.get("idgddocumentos"), iddoc)) {
                copias++;
                Long n = Tablas.entero(v.get("version"));
                if (n != null && n > version) version = n;
            }
        }
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("idgddocumentos", iddoc);
        v.put("version", version + 1);
        v.put("titulo", titulo);
        v.put("nombrefichero", nombre);
        v.put("observaciones", obs);
        v.put("fechacrea", Tablas.objetoFecha(hoyIso() + " 00:00:00"));
        v.put("tamanio", (long) datos.length);
        Map<String, Object> ver = db.guardar("gdversiondoc", v);
        Map<String, Object> fi = new LinkedHashMap<>();
        fi.put("idgdversiondoc", ver.get("idgdversiondoc"));
        fi.put("nombrefichero", nombre);
        fi.put("base64", Base64.getEncoder().encodeToString(datos));
        db.guardar("ficheros", fi);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("idgddocumentos", iddoc);
        d.put("idgdversiondoc", ver.get("idgdversiondoc"));
        d.put("version", version + 1);
        d.put("numerocopias", copias);
        d.put("nombrefichero", nombre);
        Map<String, Object> docg = db.guardar("gddocumentos", d);
        Respuesta r = datos("gddocumentos", lista1(vista("gddocumentos", docg)));
        Map<String, Object> ex = new LinkedHashMap<>();
        ex.put("lastinsert_id", ver.get("idgdversiondoc"));
        ex.put("lastinsert_titulo", nombre);
        ex.put("idgddocumentos", iddoc);
        ex.put("idgdversiondoc", ver.get("idgdversiondoc"));
        ex.put("nombrefichero", nombre);
        r.extras = extras(ex);
        return r;
    }

    private Respuesta version(Cmd c, Peticion p) {
        Map<String, Object> ver = db.fila("gdversiondoc", p.get("idgdversiondoc"));
        if (ver == null) return Respuesta.error(4, "No existe la versi\u00f3n " + p.get("idgdversiondoc"));
        byte[] datos = bytesDe(ver.get("idgdversiondoc"));
        String titulo = p.tiene("titulo") ? p.get("titulo") : Tablas.texto(ver.get("titulo"));
        String obs = p.campos.containsKey("observaciones") ? p.get("observaciones") : Tablas.texto(ver.get("observaciones"));
        String nombre = Tablas.texto(ver.get("nombrefichero"));
        switch (c.num) {
            case "726": {
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("idgdversiondoc", ver.get("idgdversiondoc"));
                v.put("fechamodifica", Tablas.objetoFecha(hoyIso() + " " + ahora() + ":00"));
                Map<String, Object> g = db.guardar("gdversiondoc", v);
                Respuesta r = datos("gdversiondoc", lista1(vista("gdversiondoc", g)));
                r.extras = extrasId("gdversiondoc", g);
                return r;
            }
            case "727":
                return nuevaVersion(db.fila("gddocumentos", ver.get("idgddocumentos")), nombre, titulo, obs, datos == null ? new byte[0] : datos);
            default: {
                Map<String, Object> doc = db.fila("gddocumentos", ver.get("idgddocumentos"));
                Map<String, Object> d = new LinkedHashMap<>();
                if (doc != null) {
                    for (String k : new String[] {"identidades", "idobjeto", "idsubentidades", "idsubobjeto", "esimagen"}) d.put(k, doc.get(k));
                }
                d.put("titulo", titulo);
                d.put("observaciones", obs);
                d.put("fechacrea", Tablas.objetoFecha(hoyIso() + " 00:00:00"));
                d.put("usuariocrea", p.usuario.get("idusuarios"));
                Map<String, Object> nuevo = db.guardar("gddocumentos", d);
                return nuevaVersion(nuevo, nombre, titulo, obs, datos == null ? new byte[0] : datos);
            }
        }
    }

    private byte[] bytesDe(Object idgdversiondoc) {
        for (Map<String, Object> f : db.filas("ficheros")) {
            if (Tablas.iguales(f.get("idgdversiondoc"), idgdversiondoc)) {
                if (f.get("base64") != null) return Base64.getMimeDecoder().decode(Tablas.texto(f.get("base64")));
                if (f.get("texto") != null) return Tablas.texto(f.get("texto")).getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private Respuesta descargar(Peticion p) {
        byte[] b = bytesDe(p.get("idgdversiondoc"));
        if (b == null) return Respuesta.error(4, "El fichero no existe o no ha sido posible descargarlo.");
        Respuesta r = new Respuesta();
        r.fichero = b;
        r.tipoFichero = "application/octet-stream";
        return r;
    }

    private Respuesta informe(Peticion p) {
        String ni = p.get("ni");
        String concepto = null;
        if (ni.length() >= 6) {
            for (Map<String, Object> f : db.filas("infdet")) {
                if (Tablas.iguales(f.get("codigo"), ni.substring(0, 2)) && Tablas.iguales(f.get("informe"), ni.substring(2, 4))
                        && Tablas.iguales(f.get("orden"), ni.substring(4))) {
                    concepto = Tablas.texto(f.get("concepto"));
                }
            }
        }
        if (concepto == null && p.get("nf").isEmpty()) return Respuesta.error(4, "Informe desconocido: " + ni);
        List<String> lineas = new ArrayList<>();
        lineas.add("Informe: " + (concepto != null ? concepto : p.get("nf")));
        if (!p.get("nf").isEmpty()) lineas.add("Fichero: " + p.get("nf"));
        String ent = tituloEntidad(p.get("identidades"), null);
        String obj = tituloEntidad(p.get("identidades"), p.get("idobjeto"));
        if (!ent.isEmpty() || !obj.isEmpty()) lineas.add(ent + ": " + obj + " (" + p.get("idobjeto") + ")");
        lineas.add("Empresa: " + p.get("tituloempresa"));
        lineas.add("Usuario: " + Tablas.texto(p.usuario.get("titulo")));
        lineas.add("Fecha: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        Respuesta r = new Respuesta();
        r.fichero = ServidorErp.pdfDeUnaPagina(lineas);
        r.tipoFichero = "application/pdf";
        return r;
    }

    // ================================================================== helpers

    /** Rows of table t that pass the command's filters, as the app sees them. */
    private List<Object> filtrar(Cmd c, String t, Peticion p) {
        List<Object> r = new ArrayList<>();
        int tope = tope(p);
        for (Map<String, Object> f : db.filas(t)) {
            if (!deLaEmpresa(t, f, p)) continue;
            Map<String, Object> v = conColumnas(c, vista(t, f, c.padre != null && !c.padre.equals(t) && c.op == Op.LISTA ? c.padre : null));
            if (!pasaFiltros(c, v, p)) continue;
            boolean fijos = true;
            if (c.op == Op.LISTA) {
                for (Map.Entry<String, Object> e : c.fijos.entrySet()) {
                    if (v.containsKey(e.getKey()) && !Tablas.iguales(v.get(e.getKey()), e.getValue())) fijos = false;
                }
            }
            if (!fijos) continue;
            r.add(v);
            if (tope > 0 && r.size() >= tope) break;
        }
        return r;
    }

    private Respuesta listaHijos(Cmd c, Peticion p) {
        String idPadre = Tablas.campoId(c.padre);
        Map<String, Object> obj = new LinkedHashMap<>();
        List<String> tablas = new ArrayList<>();
        tablas.add(c.tabla);
        tablas.addAll(c.tambien);
        int n = 0;
        for (String t : tablas) {
            List<Object> l = new ArrayList<>();
            Set<String> columnas = new LinkedHashSet<>(); // a row shows every column of its table
            for (Map<String, Object> f : db.filas(t)) columnas.addAll(f.keySet());
            for (Map<String, Object> f : db.filas(t)) {
                if (!Tablas.iguales(f.get(idPadre), p.get(idPadre))) continue;
                Map<String, Object> v = vista(t, f);
                for (String k : columnas) v.putIfAbsent(k, null);
                if (pasaFiltros(c, v, p)) l.add(v);
            }
            if (c.ordenado) l.sort((x, y) -> Long.compare(orden(x), orden(y)));
            obj.put(t.equals(c.tabla) ? c.clave() : t, l);
            if (t.equals(c.tabla)) n = l.size();
        }
        Respuesta r = new Respuesta();
        r.data = lista1(obj);
        r.ndat = n;
        return r;
    }

    private static long orden(Object fila) {
        Long n = Tablas.entero(((Map<?, ?>) fila).get("orden"));
        return n == null ? 0 : n;
    }

    private boolean pasaFiltros(Cmd c, Map<String, Object> v, Peticion p) {
        for (Filtro f : c.filtros) {
            if (!pasa(f, v, p)) return false;
        }
        return true;
    }

    /** One filter on one row. A row without the filter's column is not filtered out. */
    private boolean pasa(Filtro f, Map<String, Object> v, Peticion p) {
        String valor = p.get(f.campo).trim();
        switch (f.tipo) {
            case TEXTO: {
                if (valor.isEmpty()) return true;
                if (valor.toLowerCase().startsWith("cc:")) {
                    for (Map.Entry<String, Object> e : v.entrySet()) {
                        if (e.getKey().startsWith("id")) return Tablas.iguales(e.getValue(), valor.substring(3).trim());
                    }
                    return true;
                }
                return contieneTexto(v, valor.toLowerCase());
            }
            case DESDE:
            case HASTA:
            case DIA: {
                String d = Tablas.dia(valor);
                if (d == null || !v.containsKey(f.columna)) return true;
                String dv = Tablas.dia(v.get(f.columna));
                if (dv == null) return true;
                int cmp = dv.compareTo(d);
                return f.tipo == Filtro.Tipo.DESDE ? cmp >= 0 : f.tipo == Filtro.Tipo.HASTA ? cmp <= 0 : cmp == 0;
            }
            default: {
                if (!p.campos.containsKey(f.campo) || !v.containsKey(f.columna)) return true;
                if (f.todos != null) {
                    if (valor.isEmpty() || f.todos.contains(valor)) return true;
                } else if (Tablas.vacio(valor)) {
                    return true;
                }
                String esp = f.especiales.get(valor);
                if (esp != null) { // "!x,y": none of them
                    for (String x : esp.substring(1).split(",")) if (Tablas.iguales(v.get(f.columna), x.trim())) return false;
                    return true;
                }
                for (String uno : valor.split(",")) {
                    if (Tablas.iguales(v.get(f.columna), uno.trim())) return true;
                }
                return false;
            }
        }
    }

    private static boolean contieneTexto(Map<String, Object> v, String texto) {
        for (Object o : v.values()) {
            if (o instanceof String || o instanceof Number) {
                if (o.toString().toLowerCase().contains(texto)) return true;
            }
        }
        return false;
    }

    /** Adds to a reply row the columns the command's caller reads (Cmd.columnas). */
    private Map<String, Object> conColumnas(Cmd c, Map<String, Object> v) {
        for (Map.Entry<String, String> e : c.columnas.entrySet()) {
            String o = e.getValue();
            int i = o.indexOf('.');
            String t = i < 0 ? null : o.substring(0, i);
            // A linked row's value wins over a stored one, as the service reads it on every query.
            Map<String, Object> f = t == null ? null : db.fila(t, v.get(v.containsKey(Tablas.campoId(t)) ? Tablas.campoId(t) : "id" + e.getKey()));
            if (f == null && v.containsKey(e.getKey()) && v.get(e.getKey()) != null) continue;
            Object valor;
            if (o.startsWith("#")) {
                valor = (long) hijosDe(o.substring(1), c.tabla, v.get(Tablas.campoId(c.tabla))).size();
            } else if (i < 0) {
                valor = v.get(o);
            } else {
                valor = f == null ? null : vista(t, f).get(o.substring(i + 1));
            }
            v.put(e.getKey(), valor);
        }
        for (Map.Entry<String, Object> e : c.defectos.entrySet()) if (v.get(e.getKey()) == null) v.put(e.getKey(), e.getValue());
        return v;
    }

    /** A new row of a table whose rows carry idempresa gets the request's company. */
    private void conEmpresa(String t, Map<String, Object> fila, Peticion p) {
        if (fila.containsKey("idempresa") || !p.tiene("idempresa") || "empresa".equals(t)) return;
        if (!Tablas.vacio(fila.get(Tablas.campoId(t))) && db.fila(t, fila.get(Tablas.campoId(t))) != null) return;
        List<Map<String, Object>> filas = db.filas(t);
        if (!filas.isEmpty() && filas.get(0).containsKey("idempresa")) fila.put("idempresa", Tablas.entero(p.get("idempresa")));
    }

    /** Rows carrying idempresa belong to that company only. */
    private static boolean deLaEmpresa(String t, Map<String, Object> f, Peticion p) {
        if ("empresa".equals(t) || !f.containsKey("idempresa") || !p.tiene("idempresa")) return true;
        return Tablas.iguales(f.get("idempresa"), p.get("idempresa"));
    }

    private static int tope(Peticion p) {
        Long n = Tablas.entero(p.get("topregistros"));
        return n == null ? 0 : (int) (long) n;
    }

    private Map<String, Object> vista(String t, Map<String, Object> f) {
        return vista(t, f, null);
    }

    /**
     * A row as the web service shows it: without the password, with the parent's columns merged
     * in (when given) and, for each column idX, X = the title of that row of table X (null where
     * there is no such row or table, as a left join; a value the row itself stores under X stays).
     */
    private Map<String, Object> vista(String t, Map<String, Object> f, String padre) {
        Map<String, Object> v = limpia(f);
        if (padre != null) {
            Map<String, Object> fp = db.fila(padre, f.get(Tablas.campoId(padre)));
            if (fp != null) for (Map.Entry<String, Object> e : limpia(fp).entrySet()) v.putIfAbsent(e.getKey(), e.getValue());
        }
        for (String k : new ArrayList<>(v.keySet())) {
            if (!k.startsWith("id") || k.length() <= 2) continue;
            String x = k.substring(2);
            if (x.equals(t)) continue;
            String titulo = db.existe(x) ? Tablas.tituloDe(db.fila(x, v.get(k))) : null;
            if (titulo != null) v.put(x, titulo);
            else v.putIfAbsent(x, null); // as a left join: null where the id names no row
        }
        return v;
    }

    private static Map<String, Object> limpia(Map<String, Object> f) {
        Map<String, Object> v = new LinkedHashMap<>(f);
        v.remove("claveusuario");
        return v;
    }

    /** Drops the display titles that vista() adds, so a saved row keeps only its columns. */
    private Map<String, Object> sinTitulosDeUnion(Map<String, Object> f) {
        Map<String, Object> g = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : f.entrySet()) {
            String k = e.getKey();
            if (f.containsKey("id" + k) && db.existe(k)) continue;
            g.put(k, e.getValue());
        }
        return g;
    }

    /** Request fields that are data of the record (renamed as the command says). */
    private Map<String, Object> camposDeDatos(Cmd c, Peticion p) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : p.campos.entrySet()) {
            String k = e.getKey();
            if (SISTEMA.contains(k) || c.sin.contains(k)) continue;
            String col = c.renombres.getOrDefault(k, k);
            v.put(col, e.getValue());
        }
        return v;
    }

    /** Rows for an add/modify: from json when sent, else one row of request fields. */
    private List<Map<String, Object>> filasEnviadas(Cmd c, Peticion p) {
        List<Map<String, Object>> r = new ArrayList<>();
        if (!p.get("json").trim().isEmpty()) {
            Map<String, List<Map<String, Object>>> t = tablasDelJson(p.get("json"), c.tabla);
            List<Map<String, Object>> l = t.get(c.tabla);
            if (l == null && c.clave != null) l = t.get(c.clave);
            if (l == null && t.size() == 1) l = t.values().iterator().next();
            if (l != null) for (Map<String, Object> f : l) r.add(sinTitulosDeUnion(f));
        }
        if (r.isEmpty()) r.add(camposDeDatos(c, p));
        return r;
    }

    /**
     * Table name -> rows found in a json field: the app's envelopes {"objeto":..,"data":[{"t":[..]},..]},
     * a plain {"t":[..]}, or a single row object (taken as a row of the command's table).
     */
    @SuppressWarnings("unchecked")
    static Map<String, List<Map<String, Object>>> tablasDelJson(String texto, String tablaPorDefecto) {
        Map<String, List<Map<String, Object>>> r = new LinkedHashMap<>();
        if (texto == null || texto.trim().isEmpty()) return r;
        Object raiz = Json.leer(texto);
        recoger(raiz, r);
        if (r.isEmpty() && raiz instanceof Map && tablaPorDefecto != null) {
            List<Map<String, Object>> l = new ArrayList<>();
            l.add(new LinkedHashMap<>((Map<String, Object>) raiz));
            r.put(tablaPorDefecto, l);
        }
        return r;
    }

    @SuppressWarnings("unchecked")
    private static void recoger(Object o, Map<String, List<Map<String, Object>>> r) {
        if (o instanceof List) {
            for (Object e : (List<Object>) o) recoger(e, r);
        } else if (o instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                if (!(e.getValue() instanceof List)) continue;
                List<Object> l = (List<Object>) e.getValue();
                if (e.getKey().equals("data")) { recoger(l, r); continue; }
                boolean filas = !l.isEmpty();
                for (Object x : l) if (!(x instanceof Map)) filas = false;
                if (!filas) continue;
                List<Map<String, Object>> destino = r.computeIfAbsent(e.getKey().toLowerCase(), k -> new ArrayList<>());
                for (Object x : l) destino.add(new LinkedHashMap<>((Map<String, Object>) x));
            }
        }
    }

    private static Respuesta datos(String clave, List<Object> filas) {
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put(clave, filas);
        Respuesta r = new Respuesta();
        r.data = new ArrayList<>(Collections.singletonList(obj));
        r.ndat = filas.size();
        return r;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> primerObjeto(Respuesta r) {
        return (Map<String, Object>) r.data.get(0);
    }

    private static List<Object> lista1(Object o) {
        List<Object> l = new ArrayList<>();
        l.add(o);
        return l;
    }

    /** dataextras as the app reads it: [{"extras":[{...}]}]. */
    static List<Object> extras(Map<String, Object> valores) {
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("extras", lista1(valores));
        return lista1(obj);
    }

    private static List<Object> extrasId(String t, Map<String, Object> fila) {
        Map<String, Object> ex = new LinkedHashMap<>();
        Object id = fila.get(Tablas.campoId(t));
        ex.put("lastinsert_id", id);
        String titulo = Tablas.tituloDe(fila);
        ex.put("lastinsert_titulo", titulo == null ? "" : titulo);
        ex.put(Tablas.campoId(t), id);
        return extras(ex);
    }

    private static boolean esImagen(String nombre) {
        String n = nombre.toLowerCase();
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif") || n.endsWith(".bmp");
    }

    static String hoyIso() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String ahora() {
        return new SimpleDateFormat("HH:mm").format(new Date());
    }

    // ================================================================== listing for COMANDOS.md

    String tablaMarkdown() {
        StringBuilder b = new StringBuilder();
        b.append("| cmd | operation | table (reply key) | filters / fields | caller | note |\n");
        b.append("|---|---|---|---|---|---|\n");
        for (Cmd c : tabla.values()) {
            String t = c.tabla == null ? "-" : c.tabla;
            if (c.clave != null && !c.clave.equals(c.tabla)) t += " (" + c.clave + ")";
            List<String> extra = new ArrayList<>();
            if (!c.hijos.isEmpty()) extra.add("children " + String.join("/", c.hijos));
            if (!c.padres.isEmpty()) extra.add("parents " + String.join("/", c.padres));
            if (c.padre != null) extra.add("parent " + c.padre);
            if (c.porColumna != null) extra.add("same " + c.porColumna);
            if (!c.tambien.isEmpty()) extra.add("also " + String.join("/", c.tambien));
            if (c.plano) extra.add("flat data");
            if (c.reemplaza) extra.add("children sent replace the master's rows");
            if (c.ordenado) extra.add("ordered by orden");
            if (!c.columnas.isEmpty()) extra.add("columns " + String.join(", ", c.columnasTexto()));
            if (!c.defectos.isEmpty()) extra.add("defaults " + c.defectos.toString().replaceAll("[{}]", ""));
            if (!c.extrasEmpresa.isEmpty()) extra.add("extras from empresa: " + String.join(", ", c.extrasEmpresa));
            if (c.campoMaestra != null) extra.add("from the master named by " + c.campoMaestra + ": " + String.join(", ", c.deMaestra));
            String filtros = c.describirFiltros();
            if (!extra.isEmpty()) filtros = (filtros.isEmpty() ? "" : filtros + "; ") + String.join("; ", extra);
            b.append("| ").append(c.num).append(" | ").append(c.op).append(" | ").append(t).append(" | ")
                    .append(filtros.replace("|", "/")).append(" | ").append(c.llamador.replace("|", "/")).append(" | ")
                    .append(c.nota.replace("|", "/")).append(" |\n");
        }
        return b.toString();
    }
}
