/*
 * A preference list whose choices are the visible navigation menu titles from mainPlagiser, used
 * both as the shown text and as the stored value. The list is loaded once in the constructor, so
 * later menu changes only appear when the preference is built again.
 */
package com.teltemex.erp.preferencias;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.teltemex.erp.mainPlagiser;

public class CustomListPreferenceTareas extends ListPreference { 

	public CustomListPreferenceTareas(Context context, AttributeSet attrs) {
	    super(context, attrs);
	        
	        // carga en memoria las entradas y valores.- 
	        setEntries(entries());
	        setEntryValues(entryValues());    
	}

	public CustomListPreferenceTareas(Context context) {
	        this(context, null);
	}
	
	
	
    // ************** Funciones Autoconfigurables **********************************************  

    
    private CharSequence[] entries() { 
    	// retorna los textos.- 
    	return mainPlagiser.getNavMenuTitlesVisibles();
    }
    
    /**
     * Returns the same array as entries, so the saved value equals the chosen title.
     */
    private CharSequence[] entryValues() { 
    	// retorna los valores.- 
    	return mainPlagiser.getNavMenuTitlesVisibles();
    }
    
    private int initializeIndex() { 
        return 0;
    }   
    	
}
