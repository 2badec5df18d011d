/*
 * PLAIN STAND-IN, NOT THE REAL SERVICE.
 *
 * This is a plain stand-in for the company's ERP web service (the PHP service that answers
 * http://<servidor>:<puerto>/<alias>/iaerptab/v<version>/*.php), which can't be had here. It is
 * used only for running and testing the app: it serves the same paths, reads the same form fields
 * and answers in the same JSON shape, computing every reply from the request and from tables held
 * in memory (loaded at start from a JSON data file). See COMANDOS.md for its command table.
 * Plain JDK 17 only (com.sun.net.httpserver); it listens on the loopback address only.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServidorErp {

    private final int puertoPedido;
    private final Tablas tablas;
    private final Comandos comandos;
    private final long arranque = System.currentTimeMillis();
    private HttpServer servidor;
    private ExecutorService hilos;

    /** A stand-in on the given port (0 = any free port) with the tables of a JSON file (or none). */
    public ServidorErp(int puerto, String ficheroDatosJsonOrNull) throws IOException {
        this(puerto, ficheroDatosJsonOrNull == null ? null
                : new String(Files.readAllBytes(Paths.get(ficheroDatosJsonOrNull)), StandardCharsets.UTF_8), true);
    }

    private ServidorErp(int puerto, String json, boolean interno) {
        this.puertoPedido = puerto;
        this.tablas = Tablas.desdeTexto(json);
        this.comandos = new Comandos(tablas);
    }

    /** A stand-in whose tables come from a JSON string: {"tabla":[{...},...],...}. */
    public static ServidorErp desdeTexto(int puerto, String json) {
        return new ServidorErp(puerto, json, true);
    }

    public synchronized void start() throws IOException {
        if (servidor != null) return;
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puertoPedido), 0);
        hilos = Executors.newFixedThreadPool(4);
        servidor.setExecutor(hilos);
        servidor.createContext("/", this::atender);
        servidor.start();
    }

    public synchronized void stop() {
        if (servidor == null) return;
        servidor.stop(0);
        hilos.shutdownNow();
        servidor = null;
    }

    public int getPuerto() {
        if (servidor == null) throw new IllegalStateException("El servidor no est\u00e1 arrancado");
        return servidor.getAddress().getPort();
    }

    /** puerto fichero-de-datos: starts the stand-in and prints its URL. --comandos prints the table. */
    public static void main(String[] args) throws Exception {
        if (args.length == 1 && args[0].equals("--comandos")) {
            System.out.print(new Comandos(new Tablas()).tablaMarkdown());
            return;
        }
        if (args.length < 1 || args.length > 2) {
            System.err.println("uso: java standin.ServidorErp <puerto> [fichero-de-datos.json]   (puerto 0 = uno libre)");
            System.exit(2);
        }
        ServidorErp s = new ServidorErp(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        s.start();
        System.out.println("Servidor ERP (stand-in) en http://127.0.0.1:" + s.getPuerto() + "/<alias>/iaerptab/v<version>/iaerptabcmd.php");
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }

    // ================================================================== HTTP

    private void atender(HttpExchange ex) throws IOException {
        try {
            String ruta = ex.getRequestURI().getPath();
            if (!ruta.endsWith(".php") || !ruta.contains("/iaerptab/v")) {
                enviar(ex, 404, "text/plain; charset=utf-8", ("No encontrado: " + ruta).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] cuerpo = leerTodo(ex.getRequestBody());
            Comandos.Peticion p = new Comandos.Peticion();
            String tipo = ex.getRequestHeaders().getFirst("Content-Type");
            if (tipo != null && tipo.toLowerCase().startsWith("multipart/form-data")) {
                leerMultipart(cuerpo, tipo, p);
            } else {
                leerFormulario(new String(cuerpo, StandardCharsets.UTF_8), p);
            }
            if (ex.getRequestURI().getRawQuery() != null) leerFormulario(ex.getRequestURI().getRawQuery(), p);
            String cmd = p.get("cmd").trim();
            if (cmd.isEmpty() && p.fichero != null) cmd = "720";
            Comandos.Respuesta r = ejecutar(cmd, p);
            if (r.fichero != null) {
                enviar(ex, 200, r.tipoFichero, r.fichero);
            } else if (r.error != 1 && (cmd.equals("723") || cmd.equals("735"))) {
                // downloads read a file stream: anything but 200 is "no file"
                enviar(ex, 404, "text/plain; charset=utf-8", r.texto.getBytes(StandardCharsets.UTF_8));
            } else {
                enviar(ex, 200, "application/json; charset=utf-8", Json.escribir(sobre(cmd, p, r)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            enviar(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    Comandos.Respuesta ejecutar(String cmd, Comandos.Peticion p) {
        Comandos.Cmd c = comandos.tabla.get(cmd);
        if (cmd.isEmpty()) return Comandos.Respuesta.error(2, "Falta el comando (cmd)");
        if (c == null) return Comandos.Respuesta.error(2, "Comando desconocido: " + cmd);
        if (!cmd.equals("201") && !cmd.equals("202")) {
            p.usuario = autenticar(p);
            if (p.usuario == null) return Comandos.Respuesta.error(3, "Usuario o clave incorrectos");
        }
        try {
            return comandos.ejecutar(c, p);
        } catch (RuntimeException e) {
            return Comandos.Respuesta.error(5, "Error procesando el comando " + cmd + ": " + e.getMessage());
        }
    }

    /** The usuariosweb row of nombreusuario whose claveusuario (MD5 hex) matches, or null. */
    private Map<String, Object> autenticar(Comandos.Peticion p) {
        String nombre = p.get("nombreusuario").trim();
        String clave = p.get("claveusuario").trim();
        if (nombre.isEmpty() || clave.isEmpty()) return null;
        for (Map<String, Object> u : tablas.filas("usuariosweb")) {
            if (!nombre.equalsIgnoreCase(Tablas.texto(u.get("nombreusuario")).trim())) continue;
            if (!clave.equalsIgnoreCase(Tablas.texto(u.get("claveusuario")).trim())) return null;
            if (u.containsKey("activo") && !Tablas.iguales(u.get("activo"), 1L)) return null;
            return u;
        }
        return null;
    }

    /** The JSON envelope contextoApp.setContextoAplicacion reads, with the user's fields. */
    private Map<String, Object> sobre(String cmd, Comandos.Peticion p, Comandos.Respuesta r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cmd", "100");
        m.put("cmdentrada", cmd);
        m.put("cmderror", (long) r.error);
        m.put("cmdtextoerror", r.texto);
        m.put("ndat", (long) (r.ndat != null ? r.ndat : (r.data == null ? 0 : r.data.size())));
        m.put("idsesion", p.usuario == null ? "" : idSesion(Tablas.texto(p.usuario.get("nombreusuario"))));
        m.put("fechasistema", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        Map<String, Object> u = p.usuario;
        if (u != null && r.error == 1) {
            m.put("idusuarios", u.get("idusuarios"));
            m.put("idusuariosweb", u.get("idusuariosweb"));
            m.put("idperfilweb", u.get("idperfilweb"));
            m.put("titulo", u.get("titulo") == null ? "" : u.get("titulo"));
            Object tipoPerfil = u.get("idtiposperfilweb");
            Map<String, Object> perfil = tablas.fila("perfilweb", u.get("idperfilweb"));
            if (tipoPerfil == null && perfil != null) tipoPerfil = perfil.get("idtiposperfilweb");
            if (tipoPerfil != null) m.put("idtiposperfilweb", tipoPerfil);
            for (String k : new String[] {"_id", "_titulo", "idagentes", "iddeparusr", "esusuarioexterno", "tipogestdoc",
                    "sololosmios", "autoventa", "maxfileuploads"}) {
                if (u.get(k) != null) m.put(k, u.get(k));
            }
            if (u.get("idalmacenes") != null && u.get("almacenes") != null) {
                m.put("idalmacenes", u.get("idalmacenes"));
                m.put("almacenes", u.get("almacenes"));
            }
        }
        m.put("data", r.data);
        if (r.extras != null) m.put("dataextras", r.extras);
        return m;
    }

    private String idSesion(String usuario) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] h = md.digest((usuario + ":" + arranque).getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) b.append(String.format("%02x", h[i]));
            return b.toString();
        } catch (Exception e) {
            return Long.toHexString(arranque);
        }
    }

    private static void enviar(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(cuerpo);
        }
    }

    private static byte[] leerTodo(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /**
     * key=value&... as the app sends it. Values are URL-decoded; the download requests write
     * ContentValues.toString() without encoding, so a value that does not decode is kept as is.
     * The first occurrence of a field wins (the caller's own fields come before the envelope).
     */
    static void leerFormulario(String cuerpo, Comandos.Peticion p) {
        for (String par : cuerpo.split("&")) {
            if (par.isEmpty()) continue;
            int i = par.indexOf('=');
            String k = i < 0 ? par : par.substring(0, i);
            String v = i < 0 ? "" : par.substring(i + 1);
            p.campos.putIfAbsent(decodificar(k).trim(), decodificar(v));
        }
    }

    private static String decodificar(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** multipart/form-data: text parts are fields, the part with a filename is the file. */
    private static void leerMultipart(byte[] cuerpo, String tipo, Comandos.Peticion p) {
        String limite = null;
        for (String parte : tipo.split(";")) {
            parte = parte.trim();
            if (parte.startsWith("boundary=")) limite = parte.substring(9).replace("\"", "");
        }
        if (limite == null) return;
        byte[] sep = ("--" + limite).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indice(cuerpo, sep, 0);
        while (pos >= 0) {
            int ini = pos + sep.length;
            if (ini + 1 < cuerpo.length && cuerpo[ini] == '-' && cuerpo[ini + 1] == '-') break;
            int finCabecera = indice(cuerpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), ini);
            if (finCabecera < 0) break;
            String cabeceras = new String(cuerpo, ini, finCabecera - ini, StandardCharsets.UTF_8);
            int sig = indice(cuerpo, sep, finCabecera + 4);
            if (sig < 0) break;
            int finDatos = sig - 2; // CRLF before the boundary
            byte[] datos = new byte[Math.max(0, finDatos - (finCabecera + 4))];
            System.arraycopy(cuerpo, finCabecera + 4, datos, 0, datos.length);
            String nombre = atributo(cabeceras, "name");
            String fichero = atributo(cabeceras, "filename");
            if (fichero != null) {
                p.fichero = datos;
                p.nombreFichero = fichero;
            } else if (nombre != null) {
                p.campos.putIfAbsent(nombre, new String(datos, StandardCharsets.UTF_8));
            }
            pos = sig;
        }
    }

    private static String atributo(String cabeceras, String nombre) {
        for (String linea : cabeceras.split("\r\n")) {
            if (!linea.toLowerCase().startsWith("content-disposition")) continue;
            for (String trozo : linea.split(";")) {
                trozo = trozo.trim();
                if (trozo.startsWith(nombre + "=")) return trozo.substring(nombre.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indice(byte[] a, byte[] b, int desde) {
        fuera:
        for (int i = Math.max(0, desde); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue fuera;
            return i;
        }
        return -1;
    }

    // ================================================================== PDF

    /** A one-page PDF (A4, Helvetica) with one text line per entry, built here byte by byte. */
    static byte[] pdfDeUnaPagina(List<String> lineas) {
        StringBuilder contenido = new StringBuilder("BT /F1 14 Tf 50 790 Td 18 TL\n");
        for (String l : lineas) contenido.append('(').append(textoPdf(l)).append(") Tj T*\n");
        contenido.append("ET\n");
        byte[] flujo = contenido.toString().getBytes(StandardCharsets.ISO_8859_1);
        List<String> objetos = new ArrayList<>();
        objetos.add("<< /Type /Catalog /Pages 2 0 R >>");
        objetos.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objetos.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>");
        objetos.add("<< /Length " + flujo.length + " >>\nstream\n" + new String(flujo, StandardCharsets.ISO_8859_1) + "endstream");
        objetos.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> posiciones = new ArrayList<>();
        for (int i = 0; i < objetos.size(); i++) {
            posiciones.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objetos.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objetos.size() + 1).append("\n0000000000 65535 f \n");
        for (int pos : posiciones) pdf.append(String.format("%010d 00000 n \n", pos));
        pdf.append("trailer\n<< /Size ").append(objetos.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Escapes a line for a PDF literal string; non-Latin-1 characters become '?'. */
    private static String textoPdf(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') b.append('\\').append(c);
            else if (c < 32) b.append(' ');
            else if (c < 128) b.append(c);
            else if (c < 256) b.append(String.format("\\%03o", (int) c));
            else b.append('?');
        }
        return b.toString();
    }
}
