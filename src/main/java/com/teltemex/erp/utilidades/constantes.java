/*
 * Holds the app's shared constants and a few small static helpers, all static, so other classes
 * read them directly without creating an instance. Most fields are codes or keys: integer request
 * and option codes, numeric strings for entities and commands, lowercase string keys for
 * parameters and JSON fields, date and number patterns, and directory fragments. The helpers do
 * four jobs. One maps a maintenance process kind to a record mode, and another turns that mode
 * into a localized label from the app resources. A third parses an eight-digit year-month-day
 * string into a Date, and the last builds an upper-case hexadecimal MD5 digest. None of the
 * helpers keeps state between calls, so no call order is required.
 */
package com.teltemex.erp.utilidades;

import android.content.Context;

import com.teltemex.erp.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class constantes {
    /**
     * 15 * 60 * 1000L is evaluated as 15 * 60 = 900 in int, then 900 * 1000L in long, giving
     * 900000 milliseconds. The result is boxed into a Long, so it is an object that is unboxed
     * when passed where a primitive long is expected.
     */
    public static final Long c_LOCATIONSERVICES_INTERVAL = 15 * 60 * 1000L; // Intervalo de actualización de la localización (15 minutos)
    /**
     * Points to the same Long object as c_LOCATIONSERVICES_INTERVAL, so the fastest accepted
     * interval is also 900000 ms, and editing the interval changes both.
     */
    public static final Long c_LOCATIONSERVICES_FASTESTINTERVAL = c_LOCATIONSERVICES_INTERVAL; // Intervalo más rápido aceptado
    public static final Long c_LOCATIONSERVICES_SMALLESTDISPLACEMENT = 30L; // Desplazamiento mínimo para recibir una nueva localización
    /**
     * Message levels numbered 0, 1 and 2 in the order info, warning, error, so a larger number
     * goes with a more serious level.
     */
    public static final int c_info = 0;
    public static final int c_warning = 1;
    public static final int c_error = 2;
    /**
     * The 39 c_startactivity_ codes are pairwise distinct and together use every integer from 1 to
     * 39, although they are declared out of numeric order. A new code needs a value not already
     * taken, with 40 the next free one, so that each code still identifies one screen.
     */
    public static final int c_startactivity_clientes = 10;
    public static final int c_startactivity_buscarzona = 1;
    public static final int c_startactivity_buscaragrarticulos = 21;
    public static final int c_startactivity_buscarfamilias = 20;
    public static final int c_startactivity_buscarprovincia = 8;
    public static final int c_startactivity_buscaralmacenes = 27;
    public static final int c_startactivity_buscarsucursales = 26;
    public static final int c_startactivity_reciboscliente = 2;
    public static final int c_startactivity_presupuestosclientesdetalleventas = 25;
    public static final int c_startactivity_presupuestosclientes = 24;
    public static final int c_startactivity_mtodocumentoscliente = 23;
    public static final int c_startactivity_mtoarticulo = 22;
    public static final int c_startactivity_intermediarios = 32;
    public static final int c_startactivity_articulosalma = 28;
    public static final int c_startactivity_localescliente = 4;
    public static final int c_startactivity_recibosclientelocal = 3;
    public static final int c_startactivity_mtocliente = 5;
    public static final int c_startactivity_mtolocalescliente = 6;
    public static final int c_startactivity_mtoreciboscliente = 7;
    public static final int c_startactivity_mtointermediario = 9;
    public static final int c_startactivity_gestiondocumental = 33;
    public static final int c_startactivity_codigodebarras = 36;
    public static final int c_startactivity_mtoavisos = 17;
    public static final int c_startactivity_mtopacientes = 39;
    public static final int c_startactivity_mtocitas = 38;
    public static final int c_startactivity_localizacion = 37;
    public static final int c_startactivity_mtoperfiles = 31;
    public static final int c_startactivity_mtotrcostesvehiculo = 16;
    public static final int c_startactivity_gastos = 14;
    public static final int c_startactivity_mtogastos = 15;
    public static final int c_startactivity_oportunidades = 12;
    public static final int c_startactivity_mtousravisos = 19;
    public static final int c_startactivity_mtollamadas = 18;
    public static final int c_startactivity_mtooportunidades = 11;
    public static final int c_startactivity_mtohstoportunidades = 13;
    public static final int c_startactivity_mtotratamientos = 29;
    public static final int c_startactivity_tratamientos = 30;
    public static final int c_startactivity_pedidosclientes = 34;
    public static final int c_startactivity_facturasclientes = 35;
    /////////////////////////
    // OPCIONES DE ENTIDADES
    /////////////////////////
    public static final String c_ENTIDAD_CLIENTES = "1";
    /**
     * Entity identifiers are numeric strings, so they are compared with equals, not ==, and can
     * travel as text parameters. The values are distinct but neither contiguous nor sorted, for
     * example AGENTES is "13" and the PROVEEDORES line after it is "12".
     */
    public static final String c_ENTIDAD_LOCALES = "2";
    public static final String c_ENTIDAD_RECIBOS = "3";
    public static final String c_ENTIDAD_INTERMEDIARIOS = "4";
    /**
     * The only entity identifier declared as int instead of String, so comparing it with the
     * string identifiers needs a conversion first: String.valueOf(c_ENTIDAD_OPORTUNIDADES) gives
     * "5".
     */
    public static final int c_ENTIDAD_OPORTUNIDADES = 5;
    public static final String c_ENTIDAD_NOTAS = "6";
    public static final String c_ENTIDAD_GASTOSINGRESOS = "7";
    public static final String c_ENTIDAD_COSTESVEHICULO = "8";
    public static final String c_ENTIDAD_FACTCLI = "9";
    public static final String c_ENTIDAD_LLAMADAS = "10";
    public static final String c_ENTIDAD_AVISOS = "11";
    public static final String c_ENTIDAD_AGENTES = "13";
    public static final String c_ENTIDAD_PROVEEDORES = "12";
    public static final String c_ENTIDAD_TRANSPORTISTAS = "14";
    public static final String c_ENTIDAD_USUARIOS = "15";
    public static final String c_ENTIDAD_ARTICULOS = "16";
    public static final String c_ENTIDAD_PRESUPUESTOS = "17";
    public static final String c_ENTIDAD_TRATAMIENTOS = "19";
    public static final String c_ENTIDAD_PEDIDOS = "25";
    public static final String c_ENTIDAD_ALBARANES = "26";
    public static final String c_ENTIDAD_FACTPRO = "29";
    public static final String c_ENTIDAD_ORDENES_SERVICIO = "31";
    public static final String c_ENTIDAD_PACIENTES = "38";
    public static final String c_ENTIDAD_CITAS = "37";
    public static final String c_ENTIDAD_TRABAJOS = "21";
    public static final String c_ENTIDAD_ITEMSLISTATAREAS = "41";
    public static final String c_ENTIDAD_RECAUDACION = "49";
    /**
     * Article label kinds numbered 1 to 5 in declaration order, from offer to last units.
     */
    public static final int c_ETIQUETAARTICULO_OFERTA = 1;
    public static final int c_ETIQUETAARTICULO_OUTLET = 2;
    public static final int c_ETIQUETAARTICULO_NOVEDAD = 3;
    public static final int c_ETIQUETAARTICULO_PROMOCION = 4;
    public static final int c_ETIQUETAARTICULO_ULTIMASUNIDADES = 5;
    /**
     * Canned JSON reply whose keys are the same strings as c_CMD, c_CMDENTRADA, c_CMDERROR,
     * c_CMDTEXTOERROR, c_NDAT, c_IDSESION, c_TITULO, c_IDPERFILWEB, c_IDUSUARIOS, c_FECHASISTEMA
     * and c_DATA declared below. cmd and cmdentrada are quoted strings while cmderror is the bare
     * number 6, ndat is 0, data is null and the error text says there is no connection, so a
     * reader parsing it gets an error reply carrying no data.
     */
    public static final String c_json_error_comunicacion = "{\"cmd\":\"100\",\"cmdentrada\":\"200\",\"cmderror\":6,\"cmdtextoerror\":\"NO HAY CONEXION\",\"ndat\":0,\"idsesion\":\"\",\"titulo\":null,\"idperfilweb\":null,\"idusuarios\":null,\"fechasistema\":null,\"data\":null}";
    /////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////
    //////////////////////////  FRAGMENTS  //////////////////////////
    /////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////
    public static final String c_FRG_LISTA_LOCALESCLIENTES = "FRG_LISTA_LOCALES_CLIENTES";
    /**
     * Fragment tags are distinct uppercase strings starting with FRG_, but value and field name do
     * not always match: c_FRG_LISTA_LOCALESCLIENTES holds "FRG_LISTA_LOCALES_CLIENTES", and
     * c_FRG_PRODUCTOS_EN_TRABAJOS holds "FRG_LISTA_PRODUCTOS_TRABAJOS". Code that finds a fragment
     * by tag must therefore use the constant, not a string rebuilt from the field name.
     */
    public static final String c_FRG_LISTA_CLIENTES = "FRG_LISTA_CLIENTES";
    public static final String c_FRG_LISTA_RECIBOS_CLIENTES = "FRG_LISTA_RECIBOS_CLIENTES";
    public static final String c_FRG_LISTA_RECIBOS_SUBCONTRATAS = "FRG_LISTA_RECIBOS_SUBCONTRATAS";
    public static final String c_FRG_LISTA_RECIBOS_RUTA = "FRG_LISTA_RECIBOS_RUTA";
    public static final String c_FRG_LISTA_INTERMEDIARIOS = "FRG_LISTA_INTERMEDIARIOS";
    public static final String c_FRG_LISTA_OPORTUNIDADES = "FRG_LISTA_OPORTUNIDADES";
    public static final String c_FRG_LISTA_NOTIFICACIONES = "FRG_LISTA_NOTIFICACIONES";
    public static final String c_FRG_PRODUCTOS_EN_TRABAJOS = "FRG_LISTA_PRODUCTOS_TRABAJOS";
    public static final String c_FRG_LISTA_TRABAJOS = "FRG_LISTA_TRABAJOS";
    public static final String c_FRG_LISTA_TRATAMIENTOS = "FRG_LISTA_TRATAMIENTOS";
    public static final String c_FRG_LISTA_TRCOSTESVEHICULO = "FRG_LISTA_TRCOSTESVEHICULO";
    public static final String c_FRG_LISTA_HOJARUTA = "FRG_LISTA_HOJARUTA";
    public static final String c_FRG_ADMINISTRACION = "FRG_ADMINISTRACION";
    public static final String c_FRG_GDOBJETOS = "FRG_GDOBJETOS";
    public static final String c_FRG_LISTA_ARTICULOS = "FRG_LISTA_ARTICULOS";
    public static final String c_FRG_LISTA_ARTICULOSALMA = "FRG_LISTA_ARTICULOSALMA";
    public static final String c_FRG_LISTA_PACIENTES = "FRG_LISTA_PACIENTES";
    public static final String c_FRG_LISTA_PACIENTESCITASGRUPOS = "FRG_LISTA_PACITASGRUPOS";
    public static final String c_FRG_LISTA_CITAS = "FRG_LISTA_CITAS";
    public static final String c_FRG_LOCALIZACION = "FRG_LOCALIZACION";
    public static final String c_FRG_LISTA_CAPTURA_MULTIMEDIA = "FRG_LISTA_CAPTURA_MULTIMEDIA";
    public static final String c_FRG_LISTA_PEDIDOS = "FRG_LISTA_PEDIDOS";
    public static final String c_FRG_LISTA_ALBARANES = "FRG_LISTA_ALBARANES";
    public static final String c_FRG_LISTA_FACTURAS = "FRG_LISTA_FACTURAS";
    public static final String c_FRG_LISTA_GASTOS = "FRG_LISTA_GASTOS";
    public static final String c_FRG_LISTA_GESTION_TRABAJOS = "FRG_LISTA_GEST_TRABAJOS";
    public static final String c_FRG_LISTA_RECAUDACION = "FRG_LISTA_RECAUDACION";
    public static final String c_FRG_LISTA_PRESUPUESTOS = "FRG_LISTA_PRESUPUESTOS";
    public static final String c_FRG_LISTA_REPOSICION = "FRG_LISTA_REPOSICION";
    /**
     * Each directory fragment begins and ends with a slash, so it can follow a root path that has
     * no trailing slash, and a file name can be appended to it directly. The shared capture
     * directory is nested inside the capture directory above it.
     */
    public static final String c_DIR_DESCARGAS = "/agora/";
    public static final String c_DIR_CAPTURA_FICHEROS = "/capuras/";
    public static final String c_DIR_CAPTURA_FICHEROS_COMPARTIDOS = "/capuras/comp/";
    public static final String c_DIR_CAPTURA_MULTIMEDIA = "/documentos/";
    /**
     * Two-letter lowercase language code.
     */
    public static final String c_ES = "es";
    /////////////////////////////////
    /////////////////////////////////
    //////////  OPCIONES MTO /////////
    /////////////////////////////////
    /////////////////////////////////
    public static final int c_OPCION_MTO_RECIBOS_CLIENTES = 3;
    /**
     * The c_OPCION_MTO_ values are distinct from one another. Several equal the matching list
     * option further down: clientes 6, locales 7, intermediarios 8, oportunidades 9, recibos
     * clientes 3. Others differ, since gastos is 11 here and 10 in c_OPCION_GASTOS. The group a
     * number belongs to must come from context, not from the value.
     */
    public static final int c_OPCION_MTO_CLIENTES = 6;
    public static final int c_OPCION_MTO_LOCALESCLIENTE = 7;
    public static final int c_OPCION_MTO_INTERMEDIARIOS = 8;
    public static final int c_OPCION_MTO_OPORTUNIDADES = 9;
    public static final int c_OPCION_MTO_HSTOPORTUNIDADES = 10;
    public static final int c_OPCION_MTO_GASTOS = 11;
    public static final int c_OPCION_MTO_TRCOSTESVEHICULO = 12;
    public static final int c_OPCION_MTO_AVISOS = 13;
    public static final int c_OPCION_MTO_LLAMADAS = 14;
    public static final int c_OPCION_MTO_USRAVISOS = 15;
    public static final int c_OPCION_MTO_ARTICULOS = 16;
    public static final int c_OPCION_MTO_PRESUPUESTOS_CLIENTE = 17;
    public static final int c_OPCION_MTO_PRESUPUESTOS_CLIENTE_DETALLEVENTAS = 18;
    public static final int c_OPCION_MTO_TRATAMIENTOS = 19;
    public static final int c_OPCION_MTO_PEDIDOS_CLIENTE = 20;
    public static final int c_OPCION_MTO_ALBARANES_CLIENTE = 21;
    public static final int c_OPCION_MTO_FACTURAS_CLIENTE = 22;
    public static final int c_OPCION_MTO_CITAS = 23;
    public static final int c_OPCION_MTO_LISTA_TEXTOS_PRESUPUESTOS = 24;
    public static final int c_OPCION_MTO_RECAUDACION_VENDING = 25;
    /**
     * 1001 is also the value of c_OPCIONMOVIL_PERMISO_CREAR_FACTURAS, so one int switch cannot
     * list both as case labels.
     */
    public static final int c_OPCION_GESTION_DOCUMENTAL = 1001;
    public static final int c_OPCION_ARTICULOSALMA = 99;
    /**
     * Exit is 100, and the values 101 to 104 below it hold configuration, company change, company
     * data and documents, kept apart from the small list numbers.
     */
    public static final int c_OPCION_SALIR = 100;
    public static final int c_OPCION_RECIBOS_TRABAJOS = 2;
    public static final int c_OPCION_RECIBOS_CLIENTES = 3;
    /**
     * The c_OPCION_ ints are not in numeric order. All are distinct except 22, which this field
     * shares with c_OPCION_GESTION_TRABAJOS, so a switch over these ints cannot have both as cases
     * and the number 22 alone does not tell them apart.
     */
    public static final int c_OPCION_RECIBOS_FACTURA = 22;
    public static final int c_OPCION_RECIBOS_SUBCONTRATAS = 23;
    public static final int c_OPCION_LISTA_CITAS = 25;
    public static final int c_OPCION_LOCALIZACION = 16;
    public static final int c_OPCION_HOJARUTA = 4;
    public static final int c_OPCION_CAMBIAREMPRESA = 102;
    public static final int c_OPCION_DATOSEMPRSA = 103;
    public static final int c_OPCION_DOCUMENTOS = 104;
    public static final int c_OPCION_CONFIGURACION = 101;
    public static final int c_OPCION_ADMINISTRACION = 17;
    public static final int c_OPCION_GDOBJETOS = 18;
    public static final int c_OPCION_APLICADORES = 1;
    public static final int c_OPCION_CAPTURA_MULTIMEDIA = 5;
    public static final int c_OPCION_CLIENTES = 6;
    public static final int c_OPCION_LOCALESCLIENTES = 7;
    public static final int c_OPCION_GESTION_TRABAJOS = 22;
    public static final int c_OPCION_ARTICULOS = 13;
    public static final int c_OPCION_INTERMEDIARIOS = 8;
    public static final int c_OPCION_PRESUPUESTOS = 14;
    public static final int c_OPCION_TRCOSTESVEHICULO = 11;
    public static final int c_OPCION_LISTA_PACIENTES = 26;
    /**
     * Declared far outside the range of the other list options, so it cannot clash with any of
     * them.
     */
    public static final int c_OPCION_LISTA_PACIENTESCITASGRUPOS = 25001;
    public static final int c_OPCION_GASTOS = 10;
    public static final int c_OPCION_NOTIFICACIONES = 12;
    public static final int c_OPCION_OPORTUNIDADES = 9;
    public static final int c_OPCION_PEDIDOS = 19;
    public static final int c_OPCION_ALBARANES = 20;
    public static final int c_OPCION_FACTURAS = 21;
    public static final int c_OPCION_TRATAMIENTOS = 15;
    public static final int c_OPCION_PRODUCTOS_EN_TRABAJOS = 24;
    public static final int c_OPCION_RECAUDACION = 27;
    public static final int c_OPCION_REPOSICION = 28;
    /**
     * Permission codes run 1001 to 1003. The first of them overlaps c_OPCION_GESTION_DOCUMENTAL.
     */
    public static final int c_OPCIONMOVIL_PERMISO_CREAR_FACTURAS = 1001;
    public static final int c_OPCIONMOVIL_PERMISO_MODIFICAR_FACTURAS = 1002;
    public static final int c_OPCIONMOVIL_PERMISO_TRASPASAR_A_FACTURAS = 1003;
    /////////////////////////////////
    /////////////////////////////////
    //////////  CONSTANTES INTERNAS  ///////
    /////////////////////////////////
    /////////////////////////////////
    public static final String c_ADD_ORDEN_BUSQUEDA_ARTICULOS = "addordenfindarticulos";
    /**
     * Lowercase string keys. Each is matched as exact text, so changing a value changes the name
     * that every writer and reader of that key must agree on.
     */
    public static final String c_BUSQUEDARAPIDA = "busquedarapida";
    public static final String c_FICHERO = "fichero";
    public static final String c_BORRAR_DESPUES_SUBIR_GESTION_DOCUMENTAL = "delonuploadfile";
    public static final String c_MAXFILEUPLOADS = "maxfileuploads";
    public static final String c_MAXIMO_MEGAS_SUBIDA = "maxmegasupload";
    public static final String c_IDIOMA = "idioma";
    public static final String c_DESTINATARIOS = "destinatarios";
    public static final String c_TITULO = "titulo";
    public static final String c_TITULO2 = "titulo2";
    public static final String c_TITULOEMPRESA = "tituloempresa";
    /**
     * Notice recipient kinds as numeric strings 1 to 6, declared in a different order from their
     * numbers.
     */
    public static final String c_IDSAVISOS_CLIENTES = "2";
    public static final String c_IDSAVISOS_NOASIGNADO = "1";
    public static final String c_IDSAVISOS_AGENTES = "4";
    public static final String c_IDSAVISOS_PROVEEDORES = "3";
    public static final String c_IDSAVISOS_TRANSPORTISTAS = "5";
    public static final String c_IDSAVISOS_USUARIOS = "6";
    public static final String c_ENTRADA_PRESUPUESTOS_SIMPLES = "entradapresupuestossimple";
    public static final String c_ENTRADA_DETALLE_PRESUPUESTOS_SIMPLES = "entradadetallepresupuestossimple";
    public static final String c_PORCIENTO = "%";
    /////////////////////
    ////// MONEDA //////
    /////////////////////
    public static final String c_EURO = "€";
    public static final String c_LIBRA = "£";
    /////////////////////
    ////// FORMATOS ////
    /////////////////////
    public static final String c_formato_fecha = "yyyyMMdd";
    /**
     * SimpleDateFormat patterns. c_formato_fecha above is the compact year-month-day form that
     * devuelveFechaSistema also hard-codes, and this one is the ISO form with dashes. The display
     * and storage patterns are both day/month/year, so text formatted with one parses with the
     * other.
     */
    public static final String c_formato_fecha_ISO = "yyyy-MM-dd";
    public static final String c_formato_fecha_representacion = "dd/MM/yyyy";
    /**
     * HH is the hour from 0 to 23, so times use a 24-hour clock. Lowercase mm is minutes, while
     * uppercase MM would be the month.
     */
    public static final String c_formato_hora_representacion = "HH:mm";
    /**
     * Produces 13 characters: two-digit year, month and day, an underscore, then hour, minute and
     * second. Every part is zero-padded, so names built with it sort by time within a century.
     */
    public static final String c_formato_fecha_hora_minutos_segundos_para_ficheros = "yyMMdd_HHmmss";
    public static final String c_formato_fecha_almacenar = "dd/MM/yyyy";
    /**
     * String.format patterns. The comma flag adds locale grouping and .02 keeps two decimals, so
     * 1234.5 prints as 1,234.50 in an English locale and 1.234,50 in a Spanish one. The 4 variant
     * keeps four decimals with grouping. The quantities variant has no comma, so 1234.5 becomes
     * 1234.5000.
     */
    public static final String c_FORMATODECIMALES = "%,.02f";
    public static final String c_FORMATODECIMALES4 = "%,.04f";
    public static final String c_FORMATODECIMALESCANTIDADES = "%.04f";
    public static final String c_EXTRAS = "extras";
    public static final String c_CMD = "cmd";
    public static final String c_SUBOPCION = "subopcion";
    /**
     * Error codes are boxed Integers, so compare them with equals or after unboxing rather than
     * with == between two Integer objects.
     */
    public static final Integer c_CODIGOERROR_21 = 21;
    public static final Integer c_CODIGOERROR_22 = 22;
    public static final Integer c_CODIGOERROR_23 = 23;
    public static final String c_IDERROR = "iderror";
    public static final String c_CMDENTRADA = "cmdentrada";
    public static final String c_CMDERROR = "cmderror";
    public static final String c_CMDTEXTOERROR = "cmdtextoerror";
    public static final String c_USUARIO = "usuario";
    public static final String c_CLAVEUSUARIO = "claveusuario";
    public static final String c_NUMEROTELEFONO = "numerotelefono";
    public static final String c_NUMEROTERMINAL = "numeroterminal";
    public static final String c_SOLOLOSMIOS = "sololosmios";
    public static final String c_PARAMETROS = "parametros";
    public static final String c_NDAT = "ndat";
    public static final String c_MOSTRAROPCIONTODOS = "mostraropciontodos";
    public static final String c_CAMBIOPERFIL = "cambioperfil";
    /**
     * Key for the connection timeout. Its default, c_CONEXION_TIMEOUT_DEFAULT, is the plain int 30
     * declared further down.
     */
    public static final String c_CONEXION_TIMEOUT = "conexion_timeout";
    public static final String c_EMPRESA = "empresa";
    public static final String c_CARGARDATOSALINICIO = "cargardatosalinicio";
    /**
     * Key whose default, c_TOPREGISTROS_DEFAULT, is the string "200", not a number, so readers
     * parse it when they need arithmetic.
     */
    public static final String c_TOPREGISTROS = "topregistros";
    /**
     * Both server paths are relative and have no leading slash.
     */
    public static final String c_uploadServerPath = "media/UploadToServer.php";
    public static final String c_iaerptabcmdjson_php = "iaerptabcmdjson.php";
    public static final String c_SERVIDORAGEDUM = "servidoragedum";
    /**
     * Parts of the server address: a scheme prefix, an alias and the port, all as strings, so the
     * port text is joined into the address as written, without number formatting.
     */
    public static final String c_SERVIDORAGEDUM_URL = "http://";
    public static final String c_SERVIDORAGEDUM_ALIAS = "";
    public static final String c_SERVIDORAGEDUM_PUERTO = "80";
    /////////////////////
    /////// PARAMETROS ////
    /////////////////////
    public static final String c_IDENTIDAD = "identidad";
    /**
     * Object ids and titles come in numbered sets of up to three, such as idobjeto, idobjeto2 and
     * idobjeto3, plus a separate origin id.
     */
    public static final String c_IDOBJETO = "idobjeto";
    public static final String c_IDOBJETO2 = "idobjeto2";
    public static final String c_IDOBJETO3 = "idobjeto3";
    public static final String c_IDOBJETOORIGEN = "idobjetoorigen";
    public static final String c_TITULOOBJETO = "tituloobjeto";
    public static final String c_TITULOOBJETO2 = "tituloobjeto2";
    public static final String c_TITULOOBJETO3 = "tituloobjeto3";
    public static final String c_TIPODOCUMENTO = "tipodocumento";
    /**
     * The only key in this group with an uppercase letter. Keys are matched case-sensitively, so
     * it must be written exactly as "columnasAmostrar".
     */
    public static final String c_COLUMNASAMOSTRAR = "columnasAmostrar";
    public static final String c_TABLA = "tabla";
    public static final String c_COLUMNA = "columna";
    public static final String c_COLUMNA2 = "columna2";
    public static final String c_COLUMNA2COMPARADOR = "columna2comparador";
    public static final String c_HAYDATOSPERFILENTRADA = "haydatosperfilentrada";
    public static final String c_COLUMNA2VALOR = "columna2valor";
    public static final String c_FILTRO = "filtro";
    public static final String c_ORDEN = "orden";
    public static final String c_OPCION = "opcion";
    public static final String c_INFORME = "informe";
    public static final String c_FORMATO = "formato";
    public static final String c_IDPERFILES = "idperfiles";
    public static final String c_IDUSUARIOS = "idusuarios";
    public static final String c_ORIGEN = "origen";
    public static final String c_ESTADOS = "estados";
    public static final String c_TITULOVENTANA = "tituloventana";
    public static final String c_CONDICION = "condicion";
    public static final String c_FECHAINICIO = "fechainicio";
    public static final String c_FECHAFINAL = "fechafinal";
    /////////////////////
    ////// ETIQUETAS ////
    /////////////////////
    public static final String c_TIPORESPUESTA = "tiporespuesta";
    /**
     * Labels read from or written to replies. Like the other keys they are plain lowercase text,
     * except that c_TEXTO_MENSAJE_CORREO holds "textobodycorreo", which its field name does not
     * spell out.
     */
    public static final String c_DATAEXTRAS = "dataextras";
    public static final String c_TIENEADJUNTOS = "tieneadjuntos";
    public static final String c_TIENECODIGO = "tienecodigo";
    public static final String c_DATA = "data";
    public static final String c_DATE = "date";
    public static final String c_ESUSUARIOEXTERNO = "esusuarioexterno";
    public static final String c_IDPERFILWEB = "idperfilweb";
    public static final String c_IDSESION = "idsesion";
    public static final String c_TEXTOERROR = "textoerror";
    public static final String c_MENSAJE = "mensaje";
    public static final String c_CODIGO = "codigo";
    public static final String c_FECHACADUCIDAD = "fechacaducidad";
    public static final String c_NUMEROFACTURA = "numerofactura";
    public static final String c_FECHAFACTURA = "fechafactura";
    public static final String c_TEXTO_MENSAJE_CORREO = "textobodycorreo";
    ///////////////////
    ////// IMAGENES //////
    ///////////////////
    public static final String c_IMAGEN = "imagen";
    /**
     * The id and title of the last inserted record travel under a matching pair of keys.
     */
    public static final String c_LASTINSERT_ID = "lastinsert_id";
    public static final String c_LASTINSERT_TITULO = "lastinsert_titulo";
    /**
     * Modo debug
     */
    public static final String c_DEBUG = "debug";
    /**
     * The maintenance keys "mto" and "mtosolover" sit next to the debug key.
     */
    public static final String c_MTO = "mto";
    public static final String c_MTO_SOLO_VER = "mtosolover";
    /////////////////////
    ////// COMANDOS ////
    /////////////////////
    public static final String c_COMANDO_200 = "200";
    /**
     * Each command string is the digits of its field name, so c_COMANDO_3301 holds "3301". As
     * strings they are compared with equals, and text order differs from numeric order: "3301"
     * sorts before "331" because '0' comes before '1' at the third character.
     */
    public static final String c_COMANDO_201 = "201";
    public static final String c_COMANDO_202 = "202";
    public static final String c_COMANDO_210 = "210";
    public static final String c_COMANDO_211 = "211";
    public static final String c_COMANDO_213 = "213";
    public static final String c_COMANDO_220 = "220";
    public static final String c_COMANDO_221 = "221";
    public static final String c_COMANDO_222 = "222";
    public static final String c_COMANDO_223 = "223";
    public static final String c_COMANDO_224 = "224";
    public static final String c_COMANDO_225 = "225";
    public static final String c_COMANDO_226 = "226";
    public static final String c_COMANDO_227 = "227";
    public static final String c_COMANDO_228 = "228";
    public static final String c_COMANDO_229 = "229";
    public static final String c_COMANDO_230 = "230";
    public static final String c_COMANDO_231 = "231";
    public static final String c_COMANDO_232 = "232";
    public static final String c_COMANDO_233 = "233";
    public static final String c_COMANDO_234 = "234";
    public static final String c_COMANDO_235 = "235";
    public static final String c_COMANDO_236 = "236";
    public static final String c_COMANDO_237 = "237";
    public static final String c_COMANDO_300 = "300";
    public static final String c_COMANDO_301 = "301";
    public static final String c_COMANDO_307 = "307";
    public static final String c_COMANDO_308 = "308";
    public static final String c_COMANDO_310 = "310";
    public static final String c_COMANDO_311 = "311";
    public static final String c_COMANDO_312 = "312";
    public static final String c_COMANDO_313 = "313";
    public static final String c_COMANDO_315 = "315";
    public static final String c_COMANDO_320 = "320";
    public static final String c_COMANDO_321 = "321";
    public static final String c_COMANDO_322 = "322";
    public static final String c_COMANDO_325 = "325";
    public static final String c_COMANDO_326 = "326";
    public static final String c_COMANDO_327 = "327";
    public static final String c_COMANDO_328 = "328";
    public static final String c_COMANDO_330 = "330";
    /**
     * The three four-digit codes 3301 to 3303 are placed between 330 and 331 in the list.
     */
    public static final String c_COMANDO_3301 = "3301";
    public static final String c_COMANDO_3302 = "3302";
    public static final String c_COMANDO_3303 = "3303";
    public static final String c_COMANDO_331 = "331";
    public static final String c_COMANDO_332 = "332";
    public static final String c_COMANDO_333 = "333";
    public static final String c_COMANDO_334 = "334";
    public static final String c_COMANDO_335 = "335";
    public static final String c_COMANDO_336 = "336";
    public static final String c_COMANDO_337 = "337";
    public static final String c_COMANDO_338 = "338";
    public static final String c_COMANDO_339 = "339";
    public static final String c_COMANDO_410 = "410";
    public static final String c_COMANDO_480 = "480";
    public static final String c_COMANDO_481 = "481";
    public static final String c_COMANDO_500 = "500";
    public static final String c_COMANDO_501 = "501";
    public static final String c_COMANDO_502 = "502";
    public static final String c_COMANDO_503 = "503";
    public static final String c_COMANDO_504 = "504";
    public static final String c_COMANDO_505 = "505";
    public static final String c_COMANDO_506 = "506";
    public static final String c_COMANDO_510 = "510";
    public static final String c_COMANDO_520 = "520";
    public static final String c_COMANDO_521 = "521";
    public static final String c_COMANDO_522 = "522";
    public static final String c_COMANDO_523 = "523";
    public static final String c_COMANDO_530 = "530";
    public static final String c_COMANDO_540 = "540";
    public static final String c_COMANDO_541 = "541";
    public static final String c_COMANDO_542 = "542";
    public static final String c_COMANDO_543 = "543";
    public static final String c_COMANDO_544 = "544";
    public static final String c_COMANDO_550 = "550";
    public static final String c_COMANDO_560 = "560";
    public static final String c_COMANDO_561 = "561";
    public static final String c_COMANDO_562 = "562";
    public static final String c_COMANDO_563 = "563";
    public static final String c_COMANDO_570 = "570";
    public static final String c_COMANDO_580 = "580";
    public static final String c_COMANDO_581 = "581";
    public static final String c_COMANDO_582 = "582";
    public static final String c_COMANDO_583 = "583";
    public static final String c_COMANDO_590 = "590";
    public static final String c_COMANDO_591 = "591";
    public static final String c_COMANDO_592 = "592";
    public static final String c_COMANDO_593 = "593";
    public static final String c_COMANDO_600 = "600";
    public static final String c_COMANDO_601 = "601";
    public static final String c_COMANDO_602 = "602";
    public static final String c_COMANDO_603 = "603";
    public static final String c_COMANDO_605 = "605";
    public static final String c_COMANDO_610 = "610";
    public static final String c_COMANDO_611 = "611";
    public static final String c_COMANDO_612 = "612";
    public static final String c_COMANDO_613 = "613";
    public static final String c_COMANDO_615 = "615";
    public static final String c_COMANDO_620 = "620";
    public static final String c_COMANDO_621 = "621";
    public static final String c_COMANDO_622 = "622";
    public static final String c_COMANDO_623 = "623";
    public static final String c_COMANDO_630 = "630";
    public static final String c_COMANDO_631 = "631";
    public static final String c_COMANDO_632 = "632";
    public static final String c_COMANDO_633 = "633";
    public static final String c_COMANDO_635 = "635";
    public static final String c_COMANDO_640 = "640";
    public static final String c_COMANDO_641 = "641";
    public static final String c_COMANDO_642 = "642";
    public static final String c_COMANDO_643 = "643";
    public static final String c_COMANDO_645 = "645";
    public static final String c_COMANDO_651 = "651";
    public static final String c_COMANDO_653 = "653";
    public static final String c_COMANDO_654 = "654";
    public static final String c_COMANDO_660 = "660";
    public static final String c_COMANDO_661 = "661";
    public static final String c_COMANDO_662 = "662";
    public static final String c_COMANDO_663 = "663";
    public static final String c_COMANDO_665 = "665";
    public static final String c_COMANDO_666 = "666";
    public static final String c_COMANDO_667 = "667";
    public static final String c_COMANDO_669 = "669";
    public static final String c_COMANDO_670 = "670";
    public static final String c_COMANDO_671 = "671";
    public static final String c_COMANDO_672 = "672";
    public static final String c_COMANDO_673 = "673";
    public static final String c_COMANDO_675 = "675";
    public static final String c_COMANDO_676 = "676";
    public static final String c_COMANDO_677 = "677";
    public static final String c_COMANDO_681 = "681";
    public static final String c_COMANDO_682 = "682";
    public static final String c_COMANDO_683 = "683";
    public static final String c_COMANDO_685 = "685";
    public static final String c_COMANDO_686 = "686";
    public static final String c_COMANDO_690 = "690";
    public static final String c_COMANDO_691 = "691";
    public static final String c_COMANDO_692 = "692";
    public static final String c_COMANDO_693 = "693";
    public static final String c_COMANDO_695 = "695";
    public static final String c_COMANDO_696 = "696";
    public static final String c_COMANDO_700 = "700";
    public static final String c_COMANDO_701 = "701";
    public static final String c_COMANDO_702 = "702";
    public static final String c_COMANDO_703 = "703";
    public static final String c_COMANDO_705 = "705";
    public static final String c_COMANDO_720 = "720";
    public static final String c_COMANDO_721 = "721";
    public static final String c_COMANDO_722 = "722";
    public static final String c_COMANDO_723 = "723";
    public static final String c_COMANDO_724 = "724";
    public static final String c_COMANDO_725 = "725";
    public static final String c_COMANDO_726 = "726";
    public static final String c_COMANDO_727 = "727";
    public static final String c_COMANDO_728 = "728";
    public static final String c_COMANDO_729 = "729";
    public static final String c_COMANDO_730 = "730";
    public static final String c_COMANDO_731 = "731";
    public static final String c_COMANDO_735 = "735";
    public static final String c_COMANDO_750 = "750";
    public static final String c_COMANDO_751 = "751";
    public static final String c_COMANDO_780 = "780";
    public static final String c_COMANDO_800 = "800";
    public static final String c_COMANDO_801 = "801";
    public static final String c_COMANDO_802 = "802";
    public static final String c_COMANDO_803 = "803";
    public static final String c_COMANDO_804 = "804";
    public static final String c_COMANDO_805 = "805";
    public static final String c_COMANDO_806 = "806";
    public static final String c_COMANDO_810 = "810";
    public static final String c_COMANDO_811 = "811";
    public static final String c_COMANDO_812 = "812";
    public static final String c_COMANDO_813 = "813";
    public static final String c_COMANDO_814 = "814";
    public static final String c_COMANDO_815 = "815";
    public static final String c_COMANDO_820 = "820";
    public static final String c_COMANDO_822 = "822";
    public static final String c_COMANDO_823 = "823";
    public static final String c_COMANDO_824 = "824";
    public static final String c_COMANDO_825 = "825";
    public static final String c_SI = "si";
    public static final String c_SERVIDORAGEDUM_GUIDPERFILES = "guidperfiles";
    public static final String c_NO = "no";
    public static final String c_TODOS_SI_NO = "todos";
    /**
     * Boolean flags are stored as the text "1" and "0", so String.valueOf of a boolean, which
     * gives "true" or "false", never matches them.
     */
    public static final String c_TRUE = "1";
    public static final String c_FALSE = "0";
    public static final String c_ULTIMO_ID_INSERTADO = "idultimoinsertado";
    public static final String c_nuevalinea = "\n";
    /**
     * Suffixes starting with an underscore. c__ID holds "_id" while c_ID holds "id"; the double
     * underscore in the field name goes with the leading underscore in the value.
     */
    public static final String c_serializable_registro = "_registro";
    public static final String c__TITULO = "_titulo";
    public static final String c__ID = "_id";
    public static final String c_ID = "id";
    public static final String c_FECHA = "fecha";
    public static final String c_MATRICULA = "matricula";
    public static final String c_FECHASISTEMA = "fechasistema";
    public static final String c_QUERECIBOS = "querecibos";
    public static final String c_ACCION_MTO = "accionmto";
    public static final String c_CLAVETERMINAL = "claveterminal";
    public static final String c_PASS = "pass";
    public static final String c_NOMBREUSUARIO = "nombreusuario";
    public static final String c_CANCELADOPORTIMEOUT = "canceladoportimeout";
    public static final String c_GENERARUTA = "generaruta";
    public static final String c_SUBSERIE = "subserie";
    public static final String c_ESTADOITEMSLISTATAREAS = "estadoitemslistatareas";
    public static final String c_IMPORTEFAVORITOS = "importefavoritos";
    public static final String c_IMPORTEFAVORITOCONIVA = "importefavoritoconiva";
    /**
     * Key values are matched exactly as written. This one is "descuentolienafavoritos", so it must
     * always be read through the constant.
     */
    public static final String c_DESCUENTOLINEAFAVORITOS = "descuentolienafavoritos";
    public static final String c_HAYFAVORITO = "hayfavorito";
    public static final String c_PRECIOFAVORITOCLIENTE = "preciofavoritocliente";
    public static final String c_DESCUENTODOCFAVORITOS = "descuentodocfavoritos";
    public static final String c_AUTOVENTA = "autoventa";
    public static final String c_PARAULTIMOPRECIO = "paraultimoprecio";
    /**
     * These four c_OPCION_ fields are String keys, not int option codes like the c_OPCION_ fields
     * above, so they cannot appear in an int switch over options.
     */
    public static final String c_OPCION_LISTADO_ESTADO = "estadolistado";
    public static final String c_OPCION_LISTA = "opcionlista";
    public static final String c_OPCION_MTO = "opcionmto";
    public static final String c_OPCION_MTO_ESTADO = "estadomto";
    public static final String c_ADMITENULL = "admitenull";

    /**
     * Record modes of a maintenance screen. getWhat gives a label for each of the three, and
     * getMtoRegistroByProcesoMantenimiento maps process kinds onto them.
     */
    public enum mtoregistro {mtoInsert, mtoVer, mtoModificar}

    /////////////////////
    ///// COMANDOS MTO//////
    /////////////////////
    public final static Integer c_ACCION_MTO_VIEW = 0;
    public final static Integer c_ACCION_MTO_INSERT = 1;
    public final static Integer c_ACCION_MTO_UPDATE = 2;
    public final static Integer c_ACCION_MTO_DELETE = 3;
    public final static Integer c_ACCION_MTO_LOCK = 4;

    /**
     * Initialized from c_ACCION_MTO_INSERT, so it holds the same value 1 and the same Integer
     * object, and changing the insert code also changes this one.
     */
    public final static Integer c_TIPORESPUESTA_JSON = c_ACCION_MTO_INSERT;

    public static final String c_IDENTIDADESORIGEN = "identidadesorigen";

    /**
     * Task list item kinds run from 1 to 4. This fourth one is declared here, apart from the other
     * three further down.
     */
    public static final int c_TIPOITEMLISTATAREAS_TRATAMIENTOS = 4;
    /**
     * Diagnosis section numbers run from 1 to 12 with no gaps.
     */
    public static final int c_DIAGNOSIS_CERTIFICADO_IDENTIFICACION = 1;
    // Puntos Críticos (2)
    public static final int c_DIAGNOSIS_CERTIFICADO_PUNTOSCRITICOS = 2;
    // Especies Detectadas
    public static final int c_DIAGNOSIS_CERTIFICADO_ESPECIESDETECTADAS = 3;
    // Observaciones sobre Medidas de Control Directo (4)
    public static final int c_DIAGNOSIS_CERTIFICADO_OBSERVACIONES_MEDIDASCONTROLDIRECTO = 4;
    // Medidas Correctoras (5)
    public static final int c_DIAGNOSIS_CERTIFICADO_MEDIDASCORRECTORAS = 5;
    // Certificado (6)
    public static final int c_DIAGNOSIS_CERTIFICADO_CERTIFICADO = 6;
    // Detalle Especies Detectadas Puntos Críticos (7)
    public static final int c_DIAGNOSIS_CERTIFICADO_PUNTOSCRITICOS_ESPECIES_DETECTADAS = 7;
    public static final int c_DIAGNOSIS_INICIO_TAREA = 8;
    public static final int c_DIAGNOSIS_INCIDENCIAS = 9;
    public static final int c_DIAGNOSIS_PRODUCTOS = 10;
    public static final int c_DIAGNOSIS_CONCEPTOS = 11;
    public static final int c_DIAGNOSIS_APLICADORES = 12;
    /**
     * Internal profile numbers (commercial 6, applicator 4) are a separate numbering from the web
     * profile numbers 1, 2, 3 and 7 below, so equal values in the two groups do not mean the same
     * profile.
     */
    public static final int c_PERFIL_COMERCIAL = 6;
    public static final int c_PERFIL_APLICADOR = 4;
    public static final int c_PERFILWEB_USUARIOS = 1;
    public static final int c_PERFILWEB_CLIENTES = 2;
    public static final int c_PERFILWEB_PROVEEDOR_SUBCONTRATA = 3;
    public static final int c_PERFILWEB_LOCALESCLIENTE = 7;

    public static final int c_TIPOITEMLISTATAREAS_RECIBOS = 1;
    public static final int c_TIPOITEMLISTATAREAS_OPORTUNIDADES = 2;
    public static final int c_TIPOITEMLISTATAREAS_TRABAJOS = 3;

    //SPEECH TO TEXT
    public static final int SPEECH_REQUEST_CODE = 0;
    /**
     * Default for the c_CONEXION_TIMEOUT setting, held as a plain int.
     */
    public static final int c_CONEXION_TIMEOUT_DEFAULT = 30;
    public static final String c_MULTIPLICADOR_SAMPLE_SIZE = "multiplicadorsamplesize";
    /**
     * Top de registros que se pueden pedir
     */
    public static final String c_TOPREGISTROS_DEFAULT = "200";
    /**
     * Matches c_formato_hora_representacion HH:mm, with both fields zero.
     */
    public static final String c_HORACEROCERO = "00:00";

    /**
     * Process kinds. Only add and modificar have a record mode of their own; none, lista and
     * borrar all map to mtoVer.
     */
    public enum tprocesomantenimiento {none, lista, add, borrar, modificar}


    /**
     * Starts from mtoVer and overrides it only for add, which gives mtoInsert, and modificar,
     * which gives mtoModificar. none, lista and borrar match no case, so for example borrar
     * returns mtoVer. Switching on a null enum throws NullPointerException, so ptipo must not be
     * null.
     */
    public static mtoregistro getMtoRegistroByProcesoMantenimiento(tprocesomantenimiento ptipo)
    {
        mtoregistro result = mtoregistro.mtoVer;
        switch(ptipo)
        {
            case add: result = mtoregistro.mtoInsert;break;
            case modificar: result = mtoregistro.mtoModificar;break;
        }
        return result;
    }

    /**
     * Looks up a localized label from the app's string resources, one per mode. All three
     * mtoregistro constants have a case, so the result stays null only if a constant is added to
     * the enum without one here. A null what throws NullPointerException at the switch, and
     * pcontext must be non-null to reach the resources.
     */
    public static String getWhat(Context pcontext, mtoregistro what)
    {
        String result = null;
        switch(what)
        {
            case mtoInsert: result = pcontext.getResources().getString(R.string.insertar); break;
            case mtoModificar: result = pcontext.getResources().getString(R.string.modificar); break;
            case mtoVer: result = pcontext.getResources().getString(R.string.ver); break;
        }
        return result;
    }
    
    public static Date devuelveFechaSistema(String ppfecha)
    {
        // Uses the literal yyyyMMdd, the same text as c_formato_fecha. A new formatter is made on
        // each call because SimpleDateFormat keeps mutable parse state, so one shared instance
        // would need synchronizing across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Holds the current moment. The method returns this value whenever parsing throws, so
        // malformed input gives the time of the call and is not reported.
        Date pfecha = new Date();
        try {
            // The formatter is lenient by default, so a month of 13 rolls into January of the next
            // year instead of failing. parse reads from the start and ignores characters after the
            // eight digits. A parsed result is midnight in the default time zone.
            pfecha = sdf.parse(ppfecha);
        } catch (ParseException e) {
        }

        return pfecha;
    }

	/**
	 * Returns "" for null, empty or whitespace-only input, and otherwise the 32-character
	 * upper-case hex MD5 of the string. The blank check trims but the hash does not, so " a" and
	 * "a" give different digests. If the runtime lacks MD5, the stack trace is printed and "" is
	 * returned as for blank input.
	 */
	public static String md5(String s) {
        if (s != null && s.trim().length() != 0) {
    		final String MD5 = "MD5";
    	    try {
    	        // Create MD5 Hash
    	        MessageDigest digest = MessageDigest.getInstance(MD5);
    	        // getBytes with no argument uses the platform default charset, so the digest of
    	        // non-ASCII text depends on that charset.
    	        digest.update(s.getBytes());
    	        byte messageDigest[] = digest.digest();
    	        
    	        // Create Hex String
    	        StringBuffer hexString = new StringBuffer();
    	        // Each of the 16 digest bytes becomes two hex digits. 0xFF & widens the signed
    	        // byte to 0..255, so byte -1 becomes 255 and "ff". A one-digit result such as "a"
    	        // for 10 gets a leading zero and becomes "0a", which keeps the total at 32
    	        // characters.
    	        for (int i=0; i<messageDigest.length; i++) {
    	            String h = Integer.toHexString(0xFF & messageDigest[i]);
    	            if(h.length() == 1) hexString.append("0");
    	            hexString.append(h);
    	        }
                // Upper-casing turns "0a" and "ff" into "0A" and "FF", so comparing against
                // lower-case hex needs equalsIgnoreCase.
                return hexString.toString().toUpperCase();
    	
    	    } catch(NoSuchAlgorithmException e) {
    	        // The exception is printed, not rethrown, and control leaves the if block to reach
    	        // the final return.
    	        e.printStackTrace();
    	    }
        
        }
	    // Reached for null or blank input and when MD5 is unavailable, so "" means no digest was
	    // computed.
	    return "";
	}

}
