/*
 * Declares one callback that fills a View's components from a CTFieldList.
 */
package com.teltemex.interfaces;

import android.view.View;

import com.teltemex.erp.bdcom.modelo.CTFieldList;

public interface iAdaptadorTableFieldList {


    public void setComponentsView(CTFieldList fl, View v);
}
