package com.teltemex.components;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltemex.erp.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Calculadora en un dialogo. Parte del valor recibido y, al aceptar, devuelve el resultado y el
 * idcontrol por IDialogFragmentCalculadora. Al cerrar de cualquier otra forma devuelve aceptar a
 * false y el valor inicial.
 */
public class cCalculadora extends DialogFragmentBasico implements View.OnClickListener {

    public interface IDialogFragmentCalculadora {
        void manejadorDialogFragmentCalculadoraClose(DialogInterface dialog, int idControl, boolean aceptar, Double valor);
    }

    private IDialogFragmentCalculadora listener;
    private int fidcontrol;
    private String ftitulo;
    private Double fvalorinicial = 0.0;
    private Double fresultado = 0.0;
    private boolean faceptado = false;

    private TextView tvdisplay;
    // Texto que se está tecleando; cadena vacía si aún no se ha tecleado nada del operando.
    private String fentrada = "";
    // Operando acumulado y operación pendiente (' ' si no hay ninguna).
    private double facumulado = 0;
    private char foperacion = ' ';
    private boolean ferror = false;
    // El valor mostrado es un resultado (o el inicial): el siguiente dígito empieza un número nuevo.
    private boolean freemplazar = true;

    public cCalculadora() {
    }

    public static cCalculadora newInstance(int idcontrol, String titulo, Double valor) {
        cCalculadora f = new cCalculadora();
        f.fidcontrol = idcontrol;
        f.ftitulo = titulo;
        f.fvalorinicial = (valor == null) ? 0.0 : valor;
        f.fresultado = f.fvalorinicial;
        return f;
    }

    public void setIDialogFragmentCalculadora(IDialogFragmentCalculadora thelistener) {
        listener = thelistener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_calculadora, container, false);
        getDialog().setTitle(ftitulo);

        tvdisplay = (TextView) view.findViewById(R.id.tvdisplaycalculadora);

        int[] botones = {R.id.btncalc0, R.id.btncalc1, R.id.btncalc2, R.id.btncalc3, R.id.btncalc4,
                R.id.btncalc5, R.id.btncalc6, R.id.btncalc7, R.id.btncalc8, R.id.btncalc9,
                R.id.btncalcpunto, R.id.btncalcsumar, R.id.btncalcrestar, R.id.btncalcmultiplicar,
                R.id.btncalcdividir, R.id.btncalcigual, R.id.btncalcborrar, R.id.btnaceptar, R.id.btncancelar};
        for (int id : botones) {
            ((Button) view.findViewById(id)).setOnClickListener(this);
        }

        // El valor inicial se muestra y queda como operando en curso, se puede operar sobre él.
        fentrada = formatea(fvalorinicial);
        muestra(fentrada);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btncalc0: pulsaDigito("0"); break;
            case R.id.btncalc1: pulsaDigito("1"); break;
            case R.id.btncalc2: pulsaDigito("2"); break;
            case R.id.btncalc3: pulsaDigito("3"); break;
            case R.id.btncalc4: pulsaDigito("4"); break;
            case R.id.btncalc5: pulsaDigito("5"); break;
            case R.id.btncalc6: pulsaDigito("6"); break;
            case R.id.btncalc7: pulsaDigito("7"); break;
            case R.id.btncalc8: pulsaDigito("8"); break;
            case R.id.btncalc9: pulsaDigito("9"); break;
            case R.id.btncalcpunto: pulsaDigito("."); break;
            case R.id.btncalcsumar: pulsaOperacion('+'); break;
            case R.id.btncalcrestar: pulsaOperacion('-'); break;
            case R.id.btncalcmultiplicar: pulsaOperacion('*'); break;
            case R.id.btncalcdividir: pulsaOperacion('/'); break;
            case R.id.btncalcigual: pulsaIgual(); break;
            case R.id.btncalcborrar: borra(); break;
            case R.id.btnaceptar:
                // Una operación pendiente se resuelve antes de devolver el valor.
                pulsaIgual();
                if (ferror) return;
                fresultado = valorEntrada();
                faceptado = true;
                dismiss();
                break;
            case R.id.btncancelar:
                faceptado = false;
                dismiss();
                break;
        }
    }

    private void pulsaDigito(String digito) {
        if (ferror) borra();
        if (freemplazar) {
            fentrada = "";
            freemplazar = false;
        }
        if (digito.equals(".")) {
            if (fentrada.contains(".")) return;
            if (fentrada.length() == 0 || fentrada.equals("-")) fentrada = fentrada + "0";
        } else if (fentrada.equals("0")) {
            fentrada = "";
        } else if (fentrada.equals("-0")) {
            fentrada = "-";
        }
        fentrada = fentrada + digito;
        muestra(fentrada);
    }

    private void pulsaOperacion(char operacion) {
        if (ferror) return;
        // Un '-' sin operando empieza un número negativo.
        if (fentrada.length() == 0 && operacion == '-' && foperacion != ' ') {
            fentrada = "-";
            muestra(fentrada);
            return;
        }
        if (fentrada.length() > 0 && !fentrada.equals("-")) {
            if (foperacion == ' ') {
                facumulado = valorEntrada();
            } else {
                if (!opera(valorEntrada())) return;
            }
        }
        foperacion = operacion;
        fentrada = "";
        freemplazar = false;
        muestra(formatea(facumulado) + " " + operacion);
    }

    private void pulsaIgual() {
        if (ferror || foperacion == ' ') return;
        if (fentrada.length() == 0 || fentrada.equals("-")) {
            // Sin segundo operando se descarta la operación.
            fentrada = formatea(facumulado);
        } else {
            if (!opera(valorEntrada())) return;
            fentrada = formatea(facumulado);
        }
        foperacion = ' ';
        freemplazar = true;
        muestra(fentrada);
    }

    // Aplica la operación pendiente sobre el acumulado. Devuelve false si es una división por cero
    // o el resultado se desborda.
    private boolean opera(double operando) {
        switch (foperacion) {
            case '+': facumulado = facumulado + operando; break;
            case '-': facumulado = facumulado - operando; break;
            case '*': facumulado = facumulado * operando; break;
            case '/':
                if (operando == 0) {
                    ferror = true;
                    muestra("Error");
                    return false;
                }
                facumulado = facumulado / operando;
                break;
        }
        if (Double.isInfinite(facumulado) || Double.isNaN(facumulado)) {
            ferror = true;
            muestra("Error");
            return false;
        }
        return true;
    }

    private void borra() {
        fentrada = "";
        facumulado = 0;
        foperacion = ' ';
        ferror = false;
        freemplazar = false;
        muestra("0");
    }

    private double valorEntrada() {
        try {
            return Double.parseDouble(fentrada);
        } catch (Exception e) {
            return 0;
        }
    }

    private void muestra(String texto) {
        if (tvdisplay != null) tvdisplay.setText(texto);
    }

    // Sin decimales si es entero, si no hasta 10 decimales sin ceros al final.
    private static String formatea(double valor) {
        if (valor == Math.rint(valor) && Math.abs(valor) < 1e15) {
            return String.valueOf((long) valor);
        }
        return BigDecimal.valueOf(valor).setScale(10, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null)
            listener.manejadorDialogFragmentCalculadoraClose(dialog, fidcontrol, faceptado,
                    faceptado ? fresultado : fvalorinicial);
    }

    //region cálculos de importes

    /**
     * Importe de la comisión: porcentaje de comision sobre importe. 90 al 10 da 9.
     */
    public static Double Devuelve_importe_de_comision(double importe, double comision) {
        return importe * (comision / 100);
    }

    /**
     * El importe menos el porcentaje. 200 al 10 da 180.
     */
    public static Double Devuelve_total_menos_porcentaje(Double importe, Double porcentaje) {
        return importe * (1 - (porcentaje / 100));
    }

    /**
     * Quita un porcentaje como si se hubiera sumado (descuento comercial). 110 al 10 da 100.
     */
    public static Double Devuelve_importe_comercial_de_descuento(Double importe, Double descuento) {
        return importe / ((descuento / 100) + 1);
    }

    /**
     * Aplica el descuento comercial o el porcentaje normal según descuento_comercial.
     */
    public static Double Devuelve_Descuento_Condicional(Double importe, Double porciento, boolean descuento_comercial) {
        if (descuento_comercial)
            return Devuelve_importe_comercial_de_descuento(importe, porciento);
        return Devuelve_total_menos_porcentaje(importe, porciento);
    }

    //endregion
}
