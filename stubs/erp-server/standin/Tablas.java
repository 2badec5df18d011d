package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The stand-in's tables, held in memory: table name -> rows, each row a map keyed by column name.
 * The id column of table T is "id" + T (idclientes for clientes). Dates are kept as the web
 * service writes them: {"date":"yyyy-MM-dd HH:mm:ss.000000","timezone_type":3,"timezone":"..."};
 * a time alone is a date object on 1900-01-01.
 */
final class Tablas {

    private static final Pattern ISO_FECHA = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    private static final Pattern FECHA_CORTA = Pattern.compile("\\d{8}");
    private static final Pattern FECHA_ES = Pattern.compile("\\d{2}/\\d{2}/\\d{4}");
    private static final Pattern HORA = Pattern.compile("\\d{1,2}:\\d{2}(:\\d{2})?");

    private final Map<String, List<Map<String, Object>>> tablas = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    static Tablas desdeTexto(String json) {
        Tablas t = new Tablas();
        if (json == null || json.trim().isEmpty()) return t;
        Map<String, Object> raiz = Json.leerObjeto(json);
        for (Map.Entry<String, Object> e : raiz.entrySet()) {
            if (!(e.getValue() instanceof List)) continue; // claves de comentario, etc.
            List<Map<String, Object>> filas = new ArrayList<>();
            for (Object o : (List<Object>) e.getValue()) {
                if (!(o instanceof Map)) continue;
                Map<String, Object> f = new LinkedHashMap<>((Map<String, Object>) o);
                for (Map.Entry<String, Object> c : f.entrySet()) c.setValue(fechaRelativa(c.getValue()));
                filas.add(f);
            }
            t.tablas.put(e.getKey().toLowerCase(), filas);
        }
        return t;
    }

    /**
     * "@hoy", "@hoy+3", "@hoy-1", optionally followed by " HH:mm", in the data file: a date object
     * relative to the day the data is loaded (so the example data always has work for today).
     * "@hora HH:mm" is a time (a date object on 1900-01-01).
     */
    static Object fechaRelativa(Object v) {
        if (v instanceof String && ((String) v).startsWith("@hora ")) {
            String h = ((String) v).substring(6).trim();
            return objetoFecha("1900-01-01 " + (h.length() == 4 ? "0" + h : h) + ":00");
        }
        if (!(v instanceof String) || !((String) v).startsWith("@hoy")) return v;
        String s = ((String) v).substring(4).trim();
        String hora = "00:00";
        int esp = s.indexOf(' ');
        if (esp >= 0) {
            hora = s.substring(esp + 1).trim();
            s = s.substring(0, esp).trim();
        } else if (s.contains(":")) {
            hora = s;
            s = "";
        }
        int dias = s.isEmpty() ? 0 : Integer.parseInt(s.replace("+", ""));
        java.time.LocalDate d = java.time.LocalDate.now().plusDays(dias);
        return objetoFecha(d + " " + (hora.length() == 4 ? "0" + hora : hora) + ":00");
    }

    static String campoId(String tabla) {
        return "id" + tabla;
    }

    synchronized boolean existe(String tabla) {
        return tabla != null && tablas.containsKey(tabla);
    }

    synchronized List<String> nombres() {
        return new ArrayList<>(tablas.keySet());
    }

    /** Copy of the rows (each row copied too), so callers may change them freely. */
    synchronized List<Map<String, Object>> filas(String tabla) {
        List<Map<String, Object>> r = new ArrayList<>();
        List<Map<String, Object>> l = tablas.get(tabla);
        if (l != null) for (Map<String, Object> f : l) r.add(new LinkedHashMap<>(f));
        return r;
    }

    synchronized Map<String, Object> fila(String tabla, Object id) {
        if (vacio(id)) return null;
        List<Map<String, Object>> l = tablas.get(tabla);
        if (l == null) return null;
        String cid = campoId(tabla);
        for (Map<String, Object> f : l) {
            if (iguales(f.get(cid), id)) return new LinkedHashMap<>(f);
        }
        return null;
    }

    synchronized long nuevoId(String tabla) {
        long max = 0;
        List<Map<String, Object>> l = tablas.get(tabla);
        if (l != null) {
            String cid = campoId(tabla);
            for (Map<String, Object> f : l) {
                Long n = entero(f.get(cid));
                if (n != null && n > max) max = n;
            }
        }
        return max + 1;
    }

    /**
     * Inserts or updates one row. Without an id (missing, empty, 0 or negative) the row is
     * inserted with a new id; with an id it is merged into the stored row of that id, or inserted
     * with that id if there is none. Values coming as text take the type of the stored value
     * (number, date object). Returns a copy of the stored row.
     */
    synchronized Map<String, Object> guardar(String tabla, Map<String, Object> valores) {
        List<Map<String, Object>> l = tablas.computeIfAbsent(tabla, k -> new ArrayList<>());
        String cid = campoId(tabla);
        Object id = valores.get(cid);
        Map<String, Object> destino = null;
        if (!vacio(id)) {
            for (Map<String, Object> f : l) {
                if (iguales(f.get(cid), id)) { destino = f; break; }
            }
        }
        if (destino == null) {
            destino = new LinkedHashMap<>();
            destino.put(cid, vacio(id) ? (Object) nuevoId(tabla) : (entero(id) != null ? (Object) entero(id) : id));
            Map<String, Object> modelo = l.isEmpty() ? null : l.get(0);
            for (Map.Entry<String, Object> e : valores.entrySet()) {
                if (e.getKey().equals(cid)) continue;
                Object anterior = modelo == null ? null : modelo.get(e.getKey());
                destino.put(e.getKey(), convertir(e.getKey(), e.getValue(), anterior));
            }
            l.add(destino);
        } else {
            for (Map.Entry<String, Object> e : valores.entrySet()) {
                if (e.getKey().equals(cid)) continue;
                destino.put(e.getKey(), convertir(e.getKey(), e.getValue(), destino.get(e.getKey())));
            }
        }
        return new LinkedHashMap<>(destino);
    }

    synchronized boolean borrar(String tabla, Object id) {
        List<Map<String, Object>> l = tablas.get(tabla);
        if (l == null || vacio(id)) return false;
        String cid = campoId(tabla);
        return l.removeIf(f -> iguales(f.get(cid), id));
    }

    /** Deletes the rows whose columns equal every given value. Returns how many went. */
    synchronized int borrarDonde(String tabla, Map<String, Object> claves) {
        List<Map<String, Object>> l = tablas.get(tabla);
        if (l == null) return 0;
        int antes = l.size();
        l.removeIf(f -> {
            for (Map.Entry<String, Object> e : claves.entrySet()) {
                if (!iguales(f.get(e.getKey()), e.getValue())) return false;
            }
            return true;
        });
        return antes - l.size();
    }

    /** Title of a row for display: titulo, else nombre, else concepto, else descripcion. */
    static String tituloDe(Map<String, Object> fila) {
        if (fila == null) return null;
        for (String c : new String[] {"titulo", "nombre", "concepto", "descripcion"}) {
            Object v = fila.get(c);
            if (v != null && !(v instanceof Map) && !(v instanceof List)) return v.toString();
        }
        return null;
    }

    // ---------------------------------------------------------------- valores

    /** True for null, "", "null", 0 and negative numbers: "no value" as the app sends it. */
    static boolean vacio(Object v) {
        if (v == null) return true;
        String s = v.toString().trim();
        if (s.isEmpty() || s.equalsIgnoreCase("null")) return true;
        Long n = entero(v);
        return n != null && n <= 0;
    }

    static Long entero(Object v) {
        if (v instanceof Long || v instanceof Integer) return ((Number) v).longValue();
        if (v instanceof Double) {
            double d = (Double) v;
            return d == Math.rint(d) ? (long) d : null;
        }
        if (v instanceof String) {
            try {
                return Long.parseLong(((String) v).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    static Double decimal(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof String) {
            try {
                return Double.parseDouble(((String) v).trim().replace(',', '.'));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** Text of a value for comparing: dates give yyyy-MM-dd HH:mm:ss, the rest toString. */
    static String texto(Object v) {
        if (v == null) return "";
        if (v instanceof Map) {
            Object d = ((Map<?, ?>) v).get("date");
            return d == null ? "" : d.toString();
        }
        return v.toString();
    }

    /** Equality as the web service compares: numerically when both are numbers, else as text. */
    static boolean iguales(Object a, Object b) {
        if (a == null || b == null) return a == b;
        Double x = decimal(a instanceof Map ? null : a), y = decimal(b instanceof Map ? null : b);
        if (x != null && y != null) return x.doubleValue() == y.doubleValue();
        return texto(a).trim().equalsIgnoreCase(texto(b).trim());
    }

    /** Day of a value as yyyyMMdd, or null when it holds no date. */
    static String dia(Object v) {
        String s = texto(v).trim();
        if (s.length() >= 10 && ISO_FECHA.matcher(s.substring(0, 10)).matches()) {
            String d = s.substring(0, 4) + s.substring(5, 7) + s.substring(8, 10);
            return d.startsWith("1900") || d.startsWith("1899") ? null : d;
        }
        if (FECHA_CORTA.matcher(s).matches()) return s;
        if (FECHA_ES.matcher(s).matches()) return s.substring(6) + s.substring(3, 5) + s.substring(0, 2);
        return null;
    }

    static Map<String, Object> objetoFecha(String fechaHora) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("date", fechaHora + ".000000");
        m.put("timezone_type", 3L);
        m.put("timezone", "Europe/Madrid");
        return m;
    }

    /**
     * Turns a value sent by the app (always text) into the stored kind: a number when the stored
     * value is a number or the column is an id, a date object for yyyy-MM-dd, dd/MM/yyyy or a
     * yyyyMMdd date column, a time object for H:mm in a time column.
     */
    static Object convertir(String columna, Object nuevo, Object anterior) {
        if (!(nuevo instanceof String)) return nuevo;
        String s = ((String) nuevo).trim();
        boolean esFecha = anterior instanceof Map || columna.startsWith("fecha");
        boolean esHora = anterior instanceof Map && texto(anterior).startsWith("1900") || columna.startsWith("hora");
        if (esHora && HORA.matcher(s).matches()) {
            String[] p = s.split(":");
            return objetoFecha(String.format("1900-01-01 %02d:%s:%s", Integer.parseInt(p[0]), p[1], p.length > 2 ? p[2] : "00"));
        }
        if (esFecha || ISO_FECHA.matcher(s).matches()) {
            if (s.isEmpty()) return null;
            String d = null;
            if (ISO_FECHA.matcher(s).matches()) d = s;
            else if (FECHA_ES.matcher(s).matches()) d = s.substring(6) + "-" + s.substring(3, 5) + "-" + s.substring(0, 2);
            else if (esFecha && FECHA_CORTA.matcher(s).matches()) d = s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6);
            if (d != null) return objetoFecha(d + " 00:00:00");
        }
        if (anterior instanceof Long || anterior instanceof Integer || (anterior == null && columna.startsWith("id"))) {
            if (s.isEmpty()) return null;
            Long n = entero(s);
            if (n != null) return n;
        }
        if (anterior instanceof Double) {
            if (s.isEmpty()) return null;
            Double d = decimal(s);
            if (d != null) return d;
        }
        return nuevo;
    }
}
