/*
 * Scans a barcode, sends its code and format to the server as command 669, and reads the first
 * record of the "articulos" list in the reply. It hands the article, lot, property, units-per-box
 * and gift values back to the calling activity as result extras. handleResult starts the request,
 * and onProcessFinish checks for errors and for the command name before procesaLista fills the
 * fields. Those fields must be filled before cerrarVentana copies them into the returned Intent. A
 * failure at any of these stages ends in cancelarVentana with a prefixed message instead of a
 * result.
 */
package com.teltemex.components.Erp;

import android.content.Intent;

import com.teltemex.components.EscanerCodigoBarras;
import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.modelo.CTField;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.utilidades.contextoApp;
import com.google.zxing.Result;

import org.json.JSONObject;

public class EscanerCodigoBarrasArticulos extends EscanerCodigoBarras {

    /**
     * These values are taken from row 0 of the reply and keep Java defaults (0, null, 0f) until
     * procesaLista fills them.
     */
    private int     fidarticulos;
    private int     fidlotes;
    private int     fiddetpropiedadart1;
    private int     fiddetpropiedadart2;
    private String  ftituloarticulos;
    private String  ftitulolotes;
    private String  ftitulopropiedadart1;
    private String  ftitulopropiedadart2;
    private float   funiadescaja;
    private float   fregalo;
    private CTTableFieldList flistaregistros;

    @Override
    public void handleResult(Result result) {
        super.handleResult(result);
        // prepararComando comes before the parameters are added so that they belong to this 669
        // request; an exception while adding or sending is only printed, and no cancelarVentana is
        // called here.
        prepararComando();
        try {
            addParametroContextoHttp("codigo", getCodigoBarras());
            addParametroContextoHttp("formato", getFormatoCodigo());
            ejecutaComando("669");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onProcessFinish(JSONObject result) {

        if (!hayErrores()) {
            if (contextoApp.getHayJSON()) {  // decidir si tiene contenido el JSON
                // Only command 669 is expected; any other command name in the context cancels the
                // window with the "command does not exist" text.
                switch (contextoApp.getComandoEntrada()) {
                    case "669":
                        flistaregistros = getListaRegistrosDelComando(result, "articulos");
                        procesaLista();
                        break;
                    default:
                        cancelarVentana("Default case: " + this.getString(R.string.comandoinexistente));
                }
            } else {
                cancelarVentana("On Finish: " +getString(R.string.nohaydatos));
            }
        } else {
            // Server errors are shown with the scanned code in front, e.g. "ID: 8412345678905",
            // then the error text on a new line.
            cancelarVentana("ID: " + getCodigoBarras() + "\n" + contextoApp.getTextoError());
        }
    }



    @Override
    public void cerrarVentana(){
        // Returns RESULT_OK with all ten values as extras; ints and floats keep their types, so
        // the caller must read them with getIntExtra and getFloatExtra under these keys.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("idarticulos", fidarticulos);
        returnIntent.putExtra("idlotes", fidlotes);
        // Property values under the names the caller reads (frgMtoDetalleventasGeneral, request 36).
        returnIntent.putExtra("iddetpropiedadart1", fiddetpropiedadart1);
        returnIntent.putExtra("iddetpropiedadart2", fiddetpropiedadart2);
        returnIntent.putExtra("tituloarticulos", ftituloarticulos);
        returnIntent.putExtra("titulolotes", ftitulolotes);
        returnIntent.putExtra("titulopropiedadart1", ftitulopropiedadart1);
        returnIntent.putExtra("titulopropiedadart2", ftitulopropiedadart2);
        returnIntent.putExtra("unidadescaja", funiadescaja);
        returnIntent.putExtra("regalo", fregalo);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Reads only index 0, even if the list holds more rows. unidadescaja and regalo are retyped to
     * float before asFloat is called on them, while the other fields are read as integer or string
     * directly. Any exception while reading cancels with "Procesa Lista 1" and its message, so
     * cerrarVentana is reached only after every field has been read.
     */
    private void procesaLista(){
        if (flistaregistros!=null) {
            try {
                fidarticulos = flistaregistros.getFieldByNameFromIndex(0, "idarticulos").asInteger();
                fidlotes = flistaregistros.getFieldByNameFromIndex(0, "idlotes").asInteger();
                fiddetpropiedadart1 = flistaregistros.getFieldByNameFromIndex(0, "iddetpropiedadart1").asInteger();
                fiddetpropiedadart2 = flistaregistros.getFieldByNameFromIndex(0, "iddetpropiedadart2").asInteger();
                ftituloarticulos = flistaregistros.getFieldByNameFromIndex(0, "tituloarticulos").asString();
                ftitulolotes = flistaregistros.getFieldByNameFromIndex(0, "titulolotes").asString();
                ftitulopropiedadart1 = flistaregistros.getFieldByNameFromIndex(0, "titulopropiedadart1").asString();
                ftitulopropiedadart2 = flistaregistros.getFieldByNameFromIndex(0, "titulopropiedadart2").asString();
                flistaregistros.getFieldByNameFromIndex(0, "unidadescaja").setType(CTField.typedata.ftfloat);
                funiadescaja = flistaregistros.getFieldByNameFromIndex(0, "unidadescaja").asFloat();
                flistaregistros.getFieldByNameFromIndex(0, "regalo").setType(CTField.typedata.ftfloat);
                fregalo = flistaregistros.getFieldByNameFromIndex(0, "regalo").asFloat();
                cerrarVentana();
            } catch (Exception ex) {
                cancelarVentana("Procesa Lista 1: " + ex.getMessage());
            }
        } else
            cancelarVentana("procesa Lista 2: " +getString(R.string.nohaydatos));
    }


}
