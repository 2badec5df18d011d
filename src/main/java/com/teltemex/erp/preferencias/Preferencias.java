/*
 * Wraps one private Android SharedPreferences store named "PREF_PRIVADAS" that holds server
 * connection settings, session identity (company, user, terminal) and fuel-expense defaults, and
 * builds the server URLs from them. The constructor opens the store and creates an editor only for
 * writable instances, so setters that go through setValue or check feditor do nothing on read-only
 * instances. Most setters only stage a value, and a later save() writes it. setValueBoolean
 * commits at once. Getters read the store again on every call rather than returning the private
 * fields.
 */
package com.teltemex.erp.preferencias;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltemex.erp.R;
import com.teltemex.erp.utilidades.constantes;

public class Preferencias {

    public final static int versionCode = 68;
    public final static String versionName = "8.27";
    /**
     * getUrlServidor puts this into the URL path, giving a segment such as "/iaerptab/v8.r/".
     */
    public final static String versionPhp = "8.r";

    /**
     * These constants are the keys under which values sit in the store; renaming one makes values
     * already saved under the old key unreachable.
     */
    public static final String c_TIPOCOSTEARTICULO         = "tipocostearticulo";
    public final static String c_TOPREGISTROS              = "topregistros";
    /**
     * getUrlPrincipal appends this file name directly to the server address, with no slash added
     * between them.
     */
    public static final String c_LIB_IAERPTABCMD_PHP = "iaerptabcmd.php";
    public static final String c_GUIDPERFILES = "guidperfiles";
    public static final String c_ALIAS = "alias";
    public static final String c_SERVIDORAGEDUM = "servidoragedum";
    public static final String c_GPSACTIVADO = "gpsactivado";
    public static final String c_PUERTO = "puerto";
    public static final String c_SERVIDOR = "servidor";
    public static final String c_CONEXION_TIMEOUT = "conexion_timeout";
    public final static String c_CALIDAD_FIRMA = "calidadfirma";
    public static final String c_IDEMPRESA = "idempresa";
    public static final String c_TITULOEMPRESA = "tituloempresa";
    public static final String c_IDUSUARIOS = "idusuarios";
    public static final String c_TITULOUSUARIO = "titulousuario";
    public static final String c_TITULOCLIENTECONTADO = "tituloclientecontado";
    public static final String c_INPUESTOSINCLUIDOS = "inpuestosincluidos";
    public static final String c_ACTIVADTOCOMERCIAL = "activadtocomercial";
    public static final String c_ACTIVADTOCLIDETVEN = "activadtoclidetven";
    public static final String c_ABRIRTAREAINICIO = "abrirtareainicio";
    public static final String c_TAREAINICIO = "tareainicio";
    public static final String c_ACTIVARLOCALIZACIONINICIO = "activarlocalizacioninicio";
    public static final String c_ULTIMALOCALIZACION = "ultimalocalizacion";

    public static final String c_ABRIRMENUINICIO = "abrirmenuinicio";

    public static final String c_IDCONCEPTOSGASTOS_REPOSTAJE = "idconceptosgastos_repostaje";
    public static final String c_TITULOCONCEPTOSGASTOS_REPOSTAJE = "tituloconceptosgastos_repostaje";
    public static final String c_IDARTICULOS_REPOSTAJE = "idarticulos_repostaje";
    public static final String c_TITULOARTICULOS_REPOSTAJE = "tituloarticulos_repostaje";
    public static final String c_IDALMACENES_REPOSTAJE = "idalmacenes_repostaje";
    public static final String c_TITULOALMACENES_REPOSTAJE = "tituloalmacenes_repostaje";
    public static final String c_PRECIOCOSTESUC_REPOSTAJE = "preciocostesuc_repostaje";

    public static final String c_DIASCADUCAPRESUCLIC = "diascaducapresuclic";

    public static final String c_IMPORTARTABLASINICIO = "importartablasinicio";
    public static final String c_ULTIMOACCESOMULTIEMPRESA = "ultimoaccesomultiempresa";

    /**
     * Each setter stores the value it receives in its f-field, and some getters also store what
     * they read there, but getters return what they read from the store, not these fields.
     */
    private String fidempresa;
    private String ftituloempresa;
    private String fidusuarios;
    private String ftitulousuario;

    private String fnombreusuario;
    private String fclaveusuario;
    private String fnumeroterminal;
    private String fclaveterminal;
    private String falias;
    private String fguidperfiles;

    /**
     * Static, so shared by every instance; these are not read from or written to the store.
     */
    public static String telefono1     = "";
    public static String telefono2     = "";

    private String fidconceptosgastos_repostaje;
    private String ftituloconceptosgastos_repostaje;
    private String fidarticulos_repostaje;
    private String ftituloarticulos_repostaje;
    private String fidalmacenes_repostaje;
    private String ftituloalmacenes_repostaje;
    private String fpreciocostesuc_repostaje;
    private String fdiascaducapresuclic;

    /**
     * fpreferencias is assigned by CreaPreferencias during construction; feditor stays null for
     * read-only instances, and the null checks in setValue, setValueBoolean, save and
     * setCalidadFirma depend on that.
     */
    private SharedPreferences fpreferencias=null;
    private SharedPreferences.Editor feditor=null;

    private String fidioma       = "es";
    /**
     * Only an initial value: getServidor replaces it with the stored value, or "" when nothing is
     * stored.
     */
    private String fservidor     = "http://192.168.1.102";
    private String fpuerto       = "";
    private String fgpsactivado = "0";
    private String fservidoragedum = "0";
    private String fconexion_timeout = "";
    private String ftopregistros = "";

    public Preferencias(Context ctx, Boolean soloLectura) {

        // The store must be opened first because edit() is called on it just below.
        CreaPreferencias( ctx );

        // Only writable instances get an editor
        if (!soloLectura) {
            feditor=fpreferencias.edit();
        }
    }

    /**
     * Protected and called from the constructor before the editor is created, so an override must
     * assign fpreferencias or the constructor fails when it calls edit().
     */
    protected void CreaPreferencias(Context ctx ) {
        fpreferencias= ctx.getSharedPreferences("PREF_PRIVADAS", Context.MODE_PRIVATE);
    }

    /**
     * Returns null only when no store was opened; otherwise it returns the stored string, or
     * defaultvalue when the key is absent.
     */
    public String getValue( String key, String defaultvalue) {
        String r;

        if (fpreferencias==null) { return null; }
        r = fpreferencias.getString(key, defaultvalue);
        return r;
    }

    /**
     * Returns a boxed Boolean that is null when no store exists; getImportarTablasDeInicio unboxes
     * it, so in that case the call throws.
     */
    public Boolean getValueBoolean( final String key, final boolean defaultValue) {
        Boolean r;

        if (fpreferencias==null) { return null; }
        r = fpreferencias.getBoolean(key, defaultValue);
        return r;
    }

    /**
     * Only stages the value in the editor; nothing reaches the store until save() is called.
     */
    public void setValue( String key, String value) {

        if (feditor==null) { return; }
        feditor.putString(key, value);
    }

    /**
     * Unlike setValue, commits immediately, and that commit also writes any string values already
     * staged.
     */
    public void setValueBoolean( final String key, final boolean value) {

        if (feditor==null) { return; }
        feditor.putBoolean(key, value);
        feditor.commit();
    }

    /**
     * commit() writes every staged change in one synchronous step; on a read-only instance it
     * returns without doing anything.
     */
    public void save() {

        if (feditor==null) { return; }

        feditor.commit();
    }

    public boolean getImportarTablasDeInicio()
    {
        // Defaults to true, so the import runs until it is explicitly switched off.
        return getValueBoolean(  c_IMPORTARTABLASINICIO,true );
    }

    public void setImportarTablasDeInicio( boolean siono ) {
        setValueBoolean( c_IMPORTARTABLASINICIO, siono);
    }

    public Integer getIdPerfiles() {
        // The profile id is kept as text; the absent-key default "0" gives 0, and text that is not
        // an integer makes parseInt throw NumberFormatException.
        Integer r = Integer.parseInt(  fpreferencias.getString("idperfiles", "0") );
        return r;
    }

    public void setIdPerfiles(Integer idperfiles) {
        this.setValue("idperfiles", idperfiles.toString() );
    }

    public String getNombreusuario() {
        fnombreusuario = fpreferencias.getString("nombreusuario", "" );
        return fnombreusuario;
    }

    public void setNombreusuario(String fnombreusuario) {
        this.fnombreusuario = fnombreusuario;
        feditor.putString("nombreusuario",fnombreusuario);
    }

    public String getClaveusuario() {
        fclaveusuario = fpreferencias.getString("claveusuario", "" );
        return fclaveusuario;
    }

    /**
     * Reads the password exactly as setClaveusuario stored it and hashes it with constantes.md5 on
     * each call; the stored value itself is never hashed.
     */
    public String getClaveusuarioMD5() {
        fclaveusuario = fpreferencias.getString("claveusuario", "" );
        return constantes.md5( fclaveusuario );
    }

    public void setClaveusuario(String fclaveusuario) {
        this.fclaveusuario = fclaveusuario;
        setValue("claveusuario",fclaveusuario);
    }

    public String getNumeroterminal() {
        fnumeroterminal = fpreferencias.getString("numeroterminal", "" );
        return fnumeroterminal;
    }

    public void setNumeroterminal(String fnumeroterminal) {
        this.fnumeroterminal = fnumeroterminal;
        setValue("numeroterminal",fnumeroterminal);
    }

    public String getClaveterminal() {
        // Unlike the other getters, the default is null, so callers can tell a terminal key that
        // was never set from one set to "".
        fclaveterminal = fpreferencias.getString("claveterminal", null );
        return fclaveterminal;
    }

    public void setClaveterminal(String fclaveterminal) {
        this.fclaveterminal = fclaveterminal;
        setValue("claveterminal",fclaveterminal);
    }

    public String getServidor() {
        fservidor = fpreferencias.getString(c_SERVIDOR, "" );
        // Trimmed because getUrlPrincipal and getUrlServidor concatenate this value directly into
        // URLs.
        fservidor = fservidor.trim();
        return fservidor;
    }

    public void setServidor(String fservidor) {
        this.fservidor = fservidor;
        setValue(c_SERVIDOR,fservidor);
    }

    public String getPuerto() {
        fpuerto = fpreferencias.getString(c_PUERTO, "" );
        return fpuerto;
    }

    public void setPuerto(String fpuerto) {
        this.fpuerto = fpuerto;
        setValue(c_PUERTO,fpuerto);
    }

    public String getAlias() {
        falias = fpreferencias.getString(c_ALIAS, "" );
        falias = falias.trim();
        return falias;
    }

    public void setAlias(String falias) {
        this.falias = falias;
        setValue(c_ALIAS,falias);
    }

    public String getGpsactivado() {
        fgpsactivado = fpreferencias.getString(c_GPSACTIVADO, "0" );
        return fgpsactivado;
    }

    public void setGpsactivado(String fgpsactivado) {
        this.fgpsactivado = fgpsactivado;
        setValue(c_GPSACTIVADO,fgpsactivado);
    }

    public String getServidoragedum() {
        // Defaults to "1", so until this is set to something else getUrlServidor uses its fixed
        // host and ignores the stored server and port.
        fservidoragedum = fpreferencias.getString( c_SERVIDORAGEDUM, "1" );
        return fservidoragedum;
    }

    public void setServidoragedum(String fservidoragedum) {
        this.fservidoragedum = fservidoragedum;
        setValue( c_SERVIDORAGEDUM, fservidoragedum);
    }

    public String getGuidperfiles() {
        this.fguidperfiles = fpreferencias.getString(c_GUIDPERFILES, "");
        this.fguidperfiles = this.fguidperfiles.trim();
        return fguidperfiles;
    }

    public void setGuidperfiles(String fguidperfiles) {
        this.fguidperfiles = fguidperfiles;
        setValue( c_GUIDPERFILES,fguidperfiles);
    }

    public String getTopregistros() {
        // Kept as text with default "200"; callers must parse it themselves.
        return fpreferencias.getString( c_TOPREGISTROS, "200").trim();
    }

    public void setTopregistros( String topregs ) {
        this.ftopregistros = topregs;
        setValue( c_TOPREGISTROS,topregs);
    }

    public boolean getAddOrdenBusquedaArticulos() {
        boolean addOrden = fpreferencias.getBoolean( "addordenfindarticulos", true);
        return addOrden;
    }

    public boolean getBorrarFicherosTrasSubirAGestionDocumental() {
        boolean flagappdel_onuploadfiles = fpreferencias.getBoolean( "delonuploadfile", true);
        return flagappdel_onuploadfiles;
    }


    public boolean getPresupuestosSimples() {
        boolean flagpresupuestossimples = fpreferencias.getBoolean( "entradapresupuestossimple", true);
        return flagpresupuestossimples;
    }

    public boolean getDetallePresupuestosSimples() {
        boolean flagpresupuestossimples = fpreferencias.getBoolean( "entradadetallepresupuestossimple", true);
        return flagpresupuestossimples;
    }

    public  String getTextoMensajeCorreo( Context context ) {
        // When nothing is stored, the fallback is the localized saludos string resource, so this
        // needs a Context.
        String saludos = fpreferencias.getString( "textobodycorreo", context.getString(R.string.saludos) );
        return saludos;
    }

    public int getMultiplicadorSampleSize() {
        // Stored as text and parsed here: absent gives 2, and non-numeric text throws
        // NumberFormatException.
        Integer size = Integer.parseInt( fpreferencias.getString( "multiplicadorsamplesize", "2"));
        return size;
    }

    public String getConexionTimeout() {
        // Default is the text "30", built from the int, and returned trimmed like the stored
        // value.
        return fpreferencias.getString( Preferencias.c_CONEXION_TIMEOUT, Integer.toString( 30 ) ).trim();
    }

    public void setConexionTimeout(String fconexion_timeout) {
        this.fconexion_timeout = fconexion_timeout;
        setValue(Preferencias.c_CONEXION_TIMEOUT, fconexion_timeout );
    }

    public int getCalidadFirma()
    {
        // Read with getInt, so the key must hold an int; SharedPreferences throws
        // ClassCastException if a string was saved under it.
        return fpreferencias.getInt(c_CALIDAD_FIRMA, 50 );
    }

    public void setCalidadFirma( int calidad )
    {
        // Stored as int so that getCalidadFirma can read it back
        if (feditor==null) { return; }
        // Only staged, like setValue: save() must follow for the value to be written.
        feditor.putInt(c_CALIDAD_FIRMA, calidad );
    }


    public String getIdEmpresa()
    {
        // Default "0" when no company is stored; the id is returned as trimmed text.
        return fpreferencias.getString(c_IDEMPRESA, "0" ).trim();
    }
    public void setIdEmpresa( String texto )
    {
        fidempresa = texto;
        setValue(c_IDEMPRESA, texto );
    }


    public String getTituloEmpresa()
    {
        // Default title "empresa" when no company title is stored.
        return fpreferencias.getString(c_TITULOEMPRESA, "empresa" ).trim();
    }
    public void setTituloEmpresa( String texto )
    {
        ftituloempresa = texto;
        setValue(c_TITULOEMPRESA, texto );
    }

    public String getIdUsuarios()
    {
        // Default "0" when no user id is stored.
        return fpreferencias.getString(c_IDUSUARIOS, "0" ).trim();
    }
    public void setIdUsuarios( String texto )
    {
        fidusuarios = texto;
        setValue(c_IDUSUARIOS, texto );
    }


    public String getTituloUsuario()
    {
        // Default title "Nombre usuario" when no user title is stored.
        return fpreferencias.getString(c_TITULOUSUARIO, "Nombre usuario" ).trim();
    }
    public void setTituloUsuario( String texto )
    {
        ftitulousuario = texto;
        setValue(c_TITULOUSUARIO, texto );
    }

    public String getIdConceptosgastos_repostaje()
    {
        // The refuelling settings follow one pattern: the three ids default to "0", the titles and
        // the cost price default to "", and all are trimmed when read.
        return fpreferencias.getString(c_IDCONCEPTOSGASTOS_REPOSTAJE, "0").trim();
    }
    public void setIdConceptosgastos_repostaje( String IdConceptosgastos_repostaje )
    {
        fidconceptosgastos_repostaje = IdConceptosgastos_repostaje;
        setValue(c_IDCONCEPTOSGASTOS_REPOSTAJE, IdConceptosgastos_repostaje );
    }

    public String getTituloConceptosgastos_repostaje()
    {
        return fpreferencias.getString(c_TITULOCONCEPTOSGASTOS_REPOSTAJE, "").trim();
    }
    public void setTituloConceptosgastos_repostaje( String TituloConceptosgastos_repostaje )
    {
        ftituloconceptosgastos_repostaje = TituloConceptosgastos_repostaje;
        setValue(c_TITULOCONCEPTOSGASTOS_REPOSTAJE, TituloConceptosgastos_repostaje );
    }

    public String getIdArticulos_repostaje()
    {
        return fpreferencias.getString(c_IDARTICULOS_REPOSTAJE, "0").trim();
    }
    public void setIdArticulos_repostaje( String IdArticulos_repostaje )
    {
        fidarticulos_repostaje = IdArticulos_repostaje;
        setValue(c_IDARTICULOS_REPOSTAJE, IdArticulos_repostaje );
    }

    public String getTituloArticulos_repostaje()
    {
        return fpreferencias.getString(c_TITULOARTICULOS_REPOSTAJE, "").trim();
    }
    public void setTituloArticulos_repostaje( String TituloArticulos_repostaje )
    {
        ftituloarticulos_repostaje = TituloArticulos_repostaje;
        setValue(c_TITULOARTICULOS_REPOSTAJE, TituloArticulos_repostaje );
    }

    public String getIdAlmacenes_repostaje()
    {
        return fpreferencias.getString(c_IDALMACENES_REPOSTAJE, "0").trim();
    }
    public void setIdAlmacenes_repostaje( String IdAlmacenes_repostaje )
    {
        fidalmacenes_repostaje = IdAlmacenes_repostaje;
        setValue(c_IDALMACENES_REPOSTAJE, IdAlmacenes_repostaje );
    }

    public String getTituloAlmacenes_repostaje()
    {
        return fpreferencias.getString(c_TITULOALMACENES_REPOSTAJE, "").trim();
    }
    public void setTituloAlmacenes_repostaje( String TituloAlmacenes_repostaje )
    {
        ftituloalmacenes_repostaje = TituloAlmacenes_repostaje;
        setValue(c_TITULOALMACENES_REPOSTAJE, TituloAlmacenes_repostaje );
    }

    public String getPreciocostesuc_repostaje()
    {
        return fpreferencias.getString(c_PRECIOCOSTESUC_REPOSTAJE, "").trim();
    }
    public void setPreciocostesuc_repostaje( String Preciocostesuc_repostaje )
    {
        fpreciocostesuc_repostaje = Preciocostesuc_repostaje;
        setValue(c_PRECIOCOSTESUC_REPOSTAJE, Preciocostesuc_repostaje );
    }

    public String getDiascaducapresuclic()
    {
        // Default "15", returned as text.
        return fpreferencias.getString(c_DIASCADUCAPRESUCLIC, "15").trim();
    }
    public void setDiascaducapresuclic( String diascaducapresuclic )
    {
        fdiascaducapresuclic = diascaducapresuclic;
        setValue(c_DIASCADUCAPRESUCLIC, diascaducapresuclic );
    }


    public String getUrlPrincipal() {
        String url = getServidor() + Preferencias.c_LIB_IAERPTABCMD_PHP;
        return url;
    }

    /**
     * Builds the base URL in three steps: the host (the fixed one or the stored server), then the
     * optional port, then the optional alias, followed by the versioned path.
     */
    public String getUrlServidor() {
        String url = "";

        // With the flag "1", both the stored server and port are ignored; the alias is still
        // applied.
        if ( getServidoragedum().equals("1") )
            url = "https://erp-host.example:8880";
        else {
            url = getServidor();
            String puerto = getPuerto().trim();
            // The port is added only when it is non-empty after trimming, so an empty port leaves
            // no trailing colon.
            if ( puerto.length() != 0 )
                url = url + ":" + puerto;
        }
        String alias = getAlias();
        if ( alias.length() != 0 )
            alias = "/" + alias;
        url = url + alias + "/iaerptab/v" + versionPhp + "/";
        return url;
    }
};
