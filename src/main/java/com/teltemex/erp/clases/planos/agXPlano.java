/*
 * Keeps a named floor plan as a list of numbered floors, where each floor holds drawable plan
 * objects tied to a RelativeLayout. agXPlano owns one agXPlantas, which creates, removes and
 * renumbers agXObjetos floors. agXBase is the abstract View for the objects on a plan, and
 * agXFondo sets a background image on a view. Both implement iJSONPlanos for JSON export. The
 * inner classes are not static, so each instance has to be created through an existing agXPlano.
 */
package com.teltemex.erp.clases.planos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds a named plan made of numbered floors (agXPlantas). Floors are only added once a layout is
 * held; otherwise the user gets a toast when the plan has a context.
 */
public class agXPlano {

     //region "properties"
    private Context context;
    /**
     * Both constructors create this floor list, so it is never null after construction and the
     * floor methods can delegate without checks.
     */
    private agXPlantas planoPlantas=null ;
    private String nombre=null;
    /**
     * Only the context constructor sets this; a plan built from a name alone keeps it null, so
     * addPlanta adds nothing for that plan.
     */
    private RelativeLayout layout;

    public Context getContext() {
        return context;
    }

    /**
     * Builds a plan that can add floors and show messages; the name stays null until setNombre is
     * called.
     */
    public agXPlano(Context context, RelativeLayout layoutBase) {
        this.context=context;
        this.layout=layoutBase;
        planoPlantas=new agXPlantas();
    }

    /**
     * Builds a plan that has a name but no context and no layout.
     */
    public agXPlano(String Nombre){
        this.nombre=Nombre;

        planoPlantas=new agXPlantas();
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * With no layout, no floor is added; a plan built with a context tells the user why in a
     * toast, and one built with a name only has no context to show it on.
     */
    public void addPlanta(){
        if (layout!=null){
            this.planoPlantas.addPlanta(layout);
        }else if (getContext()!=null){
            muestraMensaje(getContext(),"No has pasado el layout");
        }
    }

    /**
     * Delegates to the floor list, which removes the first floor with that number; the remaining
     * floors keep their old numbers.
     */
    public void deletePlanta(int numeroPlanta){
        this.planoPlantas.deletePlanta(numeroPlanta);
    }

    public void addAlzado(String nombre){

    }

    public void saveAsJson(String nombre){

    }

    public void saveAsImagen(String nombre){

    }

 //endregion


    //region "static muestramensaje"
    public static void muestraMensaje(Context context, String msg){
        // Shows a short toast; it needs a usable context, so callers check getContext first.
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();

    }
    //endregion


    public interface iJSONPlanos {
        public String getJson();
    }

    public enum fontAlignement {
        left,
        top,
        center,
        right,
        bottom
    }

    /**
     * Floors are stored in insertion order, which is also the order reordenaPlantas uses to number
     * them.
     */
    public class agXPlantas  {

        // region "properties"
        private ArrayList<agXObjetos> listaPlantas=new ArrayList<>();

        protected ArrayList<agXObjetos> getListaPlantas() {
            return listaPlantas;
        }

        // endregion

        protected void addPlanta (RelativeLayout layout){
            // The new floor's number is the current count plus one; with two floors already in the
            // list, the new one becomes floor 3.
            agXObjetos planta=new agXObjetos(getListaPlantas().size()+1, layout);
            listaPlantas.add(planta);
        }

        /**
         * Linear search that stops at the first match; if the number isn't found, the list stays
         * unchanged.
         */
        protected void deletePlanta(int numeroplanta){
            agXObjetos planta=null;
            for (agXObjetos unaplanta:listaPlantas){
                if (unaplanta.getNumeroPlanta()==numeroplanta){
                    planta=unaplanta;
                    break;
                }
            }
            if (planta!=null){
                listaPlantas.remove(planta);
            }
        }

        /**
         * Renumbers consecutively from 1 in list order; for example, floors numbered 1 and 3
         * become 1 and 2.
         */
        protected void reordenaPlantas(){
            int numero;
            numero=1;
            for (agXObjetos unaplanta: listaPlantas){
                unaplanta.setNumeroPlanta(numero);
                numero++;
            }
        }

    }



    //region "agXObjetos"
    public class agXObjetos {
    // region "properties"
        private int numeroPlanta=1;
        /**
         * Created empty in the constructor, so getListaObjetos never returns null.
         */
        private ArrayList<agXBase> listaObjetos;
        private RelativeLayout layout;

        /**
         * The number is taken as given; agXPlantas passes count plus one when it adds a floor.
         */
        public agXObjetos( int numeroPlanta, RelativeLayout layout) {
            this.numeroPlanta=numeroPlanta;
            listaObjetos=new ArrayList<>();
            this.layout=layout;
        }

    // endregion

    // region "Getters/Setter"

        protected int getNumeroPlanta() {
            return numeroPlanta;
        }

        protected void setNumeroPlanta(int numeroPlanta) {
            this.numeroPlanta = numeroPlanta;
        }

        protected ArrayList<agXBase> getListaObjetos() {
            return listaObjetos;
        }
    // endregion

    }
    //endregion


    //region "agXBase"
    public  abstract class agXBase extends View implements iJSONPlanos{
        //region "properties"
        private String nombre  ;
        /**
         * New objects start at layer 1.
         */
        private int zindex=1;
        private String fontFamilly;
        private String fontStyle;
        private Color fontColor;
        private fontAlignement fontAlign;
        private String text=null;
        //endregion

        //region "constructores"
        public agXBase(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        //endregion

        //region "Getter/Setter"
        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        public int getZindex() {
            return zindex;
        }

        public void setZindex(int zindex) {
            this.zindex = zindex;
        }

        public String getFontFamilly() {
            return fontFamilly;
        }

        public void setFontFamilly(String fontFamilly) {
            this.fontFamilly = fontFamilly;
        }

        public String getFontStyle() {
            return fontStyle;
        }

        public void setFontStyle(String fontStyle) {
            this.fontStyle = fontStyle;
        }

        public Color getFontColor() {
            return fontColor;
        }

        public void setFontColor(Color fontColor) {
            this.fontColor = fontColor;
        }

        public fontAlignement getFontAlign() {
            return fontAlign;
        }

        public void setFontAlign(fontAlignement fontAlign) {
            this.fontAlign = fontAlign;
        }




        //endregion

        //region "metodos"
        public void writeTextAlign(String text){
            // Stores the text and calls invalidate, which makes the view redraw through onDraw on
            // a later frame.
            this.text=text;
            this.invalidate();
        }

            @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);


        }

        /**
         * Subclasses implement this to act after the object has been placed on a view.
         */
        protected abstract void onAfterInsert(View v);


        @Override
        public abstract String getJson();
        //endregion

    }
    //endregion

    public class agXFondo implements iJSONPlanos{
        //region "properties"
        private View layout;
        //endregion

        public agXFondo(View layout){
            this.layout=layout;
        }

        //region "metodos"
        protected void setImagenFondo(Drawable imagen){
            // View.setBackground exists only from API 16, so on older devices the background is
            // left as it was.
            if (Build.VERSION.SDK_INT >= 16){
                layout.setBackground(imagen);
            }

        }



        @Override
        public String getJson() {
            // Returns null as the JSON of a background.
            return null;
        }
        //endregion
    }

}
