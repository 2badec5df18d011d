/*
 * Parses JSON text into LinkedHashMap, ArrayList, Long, Double, String, Boolean and null by
 * recursive descent, with every reader method moving the one cursor p past what it consumed; leer
 * rejects any text left after the first value. escribir turns such values back into compact JSON,
 * writing other objects as their toString() in quotes.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimal JSON reader/writer for the ERP stand-in (org.json is not on its class path).
 * Objects are LinkedHashMap (key order kept), arrays ArrayList, numbers Long or Double,
 * plus String, Boolean and null.
 */
final class Json {

    private final String s;
    private int p;

    private Json(String s) {
        this.s = s;
    }

    static Object leer(String texto) {
        Json j = new Json(texto);
        j.blancos();
        Object v = j.valor();
        j.blancos();
        if (j.p != j.s.length()) throw j.error("texto sobrante");
        return v;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> leerObjeto(String texto) {
        Object o = leer(texto);
        if (!(o instanceof Map)) throw new IllegalArgumentException("JSON: se esperaba un objeto");
        return (Map<String, Object>) o;
    }

    private IllegalArgumentException error(String que) {
        return new IllegalArgumentException("JSON: " + que + " en la posicion " + p);
    }

    private void blancos() {
        while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
    }

    private Object valor() {
        if (p >= s.length()) throw error("fin inesperado");
        char c = s.charAt(p);
        switch (c) {
            case '{': return objeto();
            case '[': return lista();
            case '"': return cadena();
            case 't': literal("true"); return Boolean.TRUE;
            case 'f': literal("false"); return Boolean.FALSE;
            case 'n': literal("null"); return null;
            default: return numero();
        }
    }

    private void literal(String l) {
        if (!s.startsWith(l, p)) throw error("literal no valido");
        p += l.length();
    }

    private Map<String, Object> objeto() {
        Map<String, Object> m = new LinkedHashMap<>();
        p++;
        blancos();
        if (p < s.length() && s.charAt(p) == '}') { p++; return m; }
        while (true) {
            blancos();
            if (p >= s.length() || s.charAt(p) != '"') throw error("se esperaba una clave");
            String k = cadena();
            blancos();
            if (p >= s.length() || s.charAt(p) != ':') throw error("se esperaba ':'");
            p++;
            blancos();
            m.put(k, valor());
            blancos();
            if (p >= s.length()) throw error("objeto sin cerrar");
            char c = s.charAt(p++);
            if (c == '}') return m;
            if (c != ',') throw error("se esperaba ',' o '}'");
        }
    }

    private List<Object> lista() {
        List<Object> l = new ArrayList<>();
        p++;
        blancos();
        if (p < s.length() && s.charAt(p) == ']') { p++; return l; }
        while (true) {
            blancos();
            l.add(valor());
            blancos();
            if (p >= s.length()) throw error("lista sin cerrar");
            char c = s.charAt(p++);
            if (c == ']') return l;
            if (c != ',') throw error("se esperaba ',' o ']'");
        }
    }

    private String cadena() {
        StringBuilder b = new StringBuilder();
        p++;
        while (true) {
            if (p >= s.length()) throw error("cadena sin cerrar");
            char c = s.charAt(p++);
            if (c == '"') return b.toString();
            if (c != '\\') { b.append(c); continue; }
            if (p >= s.length()) throw error("escape incompleto");
            char e = s.charAt(p++);
            // Any escape letter not listed here gives that letter itself, so "\x" reads as "x",
            // whereas standard JSON allows only the listed escapes plus \", \\ and \/.
            switch (e) {
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'n': b.append('\n'); break;
                case 'r': b.append('\r'); break;
                case 't': b.append('\t'); break;
                case 'u':
                    if (p + 4 > s.length()) throw error("escape \\u incompleto");
                    b.append((char) Integer.parseInt(s.substring(p, p + 4), 16));
                    p += 4;
                    break;
                default: b.append(e);
            }
        }
    }

    private Object numero() {
        int ini = p;
        while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) p++;
        // The scan takes any run of sign, digit, dot and exponent characters, so "+1" and "01"
        // parse as 1 and "1." as 1.0, where standard JSON rejects all three.
        String n = s.substring(ini, p);
        if (n.isEmpty()) throw error("valor no valido");
        try {
            if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0) return Long.parseLong(n);
            return Double.parseDouble(n);
        } catch (NumberFormatException ex) {
            throw error("numero no valido");
        }
    }

    // ---------------------------------------------------------------- escritura

    static String escribir(Object v) {
        StringBuilder b = new StringBuilder();
        escribir(b, v);
        return b.toString();
    }

    private static void escribir(StringBuilder b, Object v) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof String) {
            cadena(b, (String) v);
        } else if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) b.append("null");
            else if (d == Math.rint(d) && Math.abs(d) < 1e15) b.append((long) d).append(".0");
            else b.append(d);
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else if (v instanceof Map) {
            b.append('{');
            boolean primero = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!primero) b.append(',');
                primero = false;
                cadena(b, String.valueOf(e.getKey()));
                b.append(':');
                escribir(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            boolean primero = true;
            for (Object o : (List<?>) v) {
                if (!primero) b.append(',');
                primero = false;
                escribir(b, o);
            }
            b.append(']');
        } else {
            cadena(b, v.toString());
        }
    }

    private static void cadena(StringBuilder b, String s) {
        b.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        b.append('"');
    }
}
