/*
 * Holds the data for one row of the main drawer menu: a title, an icon resource id, an option id
 * and a position, plus a separator flag and an optional counter text that
 * MainElementoMenuAdaptador reads when it draws the row. The option id, position and separator
 * flag are set only through the constructors, while title, icon, count and counter visibility also
 * have setters.
 */
package com.teltemex.erp.menu.main;

public class MainElementoMenu {
    
    private String title;
    private int icon;
    /**
     * Defaults to "0" so getCount does not return null for rows built without a count; the text is
     * only shown when the counter is visible.
     */
    private String count = "0";
    private int idopcionmovil=0;
    private int posicion=0;
    /**
     * The adapter treats the value 1 as a separator row; any other value, including the default 0,
     * is drawn as a normal entry.
     */
    private int separador=0;

    // boolean to set visiblity of the counter
    private boolean isCounterVisible = false;

    public MainElementoMenu(){

    }

    //para los maindrawer
    public MainElementoMenu(String title, int icon, int idopcionmovil, int posicion){
        this.title = title;
        this.icon = icon;
        this.idopcionmovil = idopcionmovil;
        this.posicion = posicion;
        this.separador = 0;
    }
    //para los separadores
    public MainElementoMenu(String title, int icon, int idopcionmovil, int posicion, int separador){
        this.title = title;
        this.icon = icon;
        this.idopcionmovil = idopcionmovil;
        this.posicion = posicion;
        this.separador = separador;
    }

    public MainElementoMenu(String title, int icon, int idopcionmovil, int posicion, boolean isCounterVisible, String count){
        this.title = title;
        this.icon = icon;
        this.idopcionmovil = idopcionmovil;
        this.posicion = posicion;
        this.isCounterVisible = isCounterVisible;
        this.count = count;
        this.separador = 0;
    }

    public String getTitle(){
        return this.title;
    }
    public int getIcon(){
        return this.icon;
    }
    public String getCount(){
        return this.count;
    }
    public int getIdopcionmovil(){
        return this.idopcionmovil;
    }
    public int getPosicion(){
        return this.posicion;
    }
    public int getSeparador(){ return this.separador; }
    public boolean getCounterVisibility(){
        return this.isCounterVisible;
    }

    public void setTitle(String title){
        this.title = title;
    }
    public void setIcon(int icon){
        this.icon = icon;
    }
    public void setCount(String count){
        this.count = count;
    }
    public void setCounterVisibility(boolean isCounterVisible){
        this.isCounterVisible = isCounterVisible;
    }
}
