package com.teltemex.erp.utilidades;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Filtro de entrada que solo deja escribir números dentro del rango [min, max]. Un cambio que
 * deje el texto fuera del rango o que no sea un número se rechaza. El texto vacío se admite.
 */
public class InputFilterMinMax implements InputFilter {

    private double fmin;
    private double fmax;

    public InputFilterMinMax(String min, String max) {
        fmin = Double.parseDouble(min);
        fmax = Double.parseDouble(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Texto tal y como quedaría tras el cambio.
        String resultado = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length()).toString();
        if (resultado.length() == 0) return null;
        // Un signo menos suelto se deja escribir solo si el rango admite negativos.
        if (resultado.equals("-") && fmin < 0) return null;
        if (!resultado.matches("-?\\d*([.,]\\d*)?")) return "";
        try {
            double valor = Double.parseDouble(resultado.replace(',', '.'));
            if (valor >= fmin && valor <= fmax) return null;
        } catch (NumberFormatException e) {
            // No es un número: se rechaza.
        }
        return "";
    }
}
