/*
 * A spinner that fills itself from a server command. open sends the configured command through
 * contextoHttp to the configured URL, or to iaerptabcmd.php by default. When the reply arrives,
 * the first object of its "data" array becomes a CTTableFieldList, which backs an
 * AdaptadorGenericoTitulo set as the adapter. The command, id field, table, title field and URL
 * come from XML attributes.
 */
package com.teltemex.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.Toast;

import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.contextoHttp;
import com.teltemex.erp.bdcom.iAsyncTaskListener;
import com.teltemex.erp.bdcom.modelo.CTTableFieldList;
import com.teltemex.erp.clases.adaptadores.AdaptadorGenericoTitulo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComboBoxSelectList extends Spinner{

	public static final String c_LIB_IAERPTABCMD_PHP="iaerptabcmd.php";
	public static final String c_CMDTEXTOERROR="cmdtextoerror";
	public static final String c_DATA="data";
	private String fcommand=null;
	private String ftablename=null;
	private String ftitlefield=null;
	private String fidfield=null;
	private String furl=null;

	protected contextoHttp ctxhttp=null;

	protected CTTableFieldList fdatos=null;

	
	public ComboBoxSelectList(Context context) {
        super(context);
        inicializa();
    }

	public ComboBoxSelectList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inicializa();
    }
	
	public ComboBoxSelectList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styleable positions 0 to 4 map to the command, id field, table name, title field and
        // URL. The attribute array is recycled before any error is rethrown.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComboBoxSelectList);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
        	try{
            int attr = a.getIndex(i);
            int index=a.getIndex(i);
            switch (index)
            {
             case 0:
            	 fcommand=a.getString(attr);
                 break;
             case 1:
            	 fidfield=a.getString(attr);
                 break;
             case 2:
            	 ftablename=a.getString(attr);
                 break;
             case 3:
            	 ftitlefield=a.getString(attr);
                 break;
             case 4:
            	 furl=a.getString(attr);
                 break;
             }
        	}catch(Throwable e){
        		a.recycle();
        	    inicializa();
        	    throw e;
        	}
        }
        a.recycle();
        inicializa();
    }
	
	private void inicializa(){
		
	}
	
	

	public void open(){
	      if(fcommand!=null){
	    	  // Creates a new HTTP context on every call and runs the command right away.
	    	  createContextHttp();
	    	  ctxhttp.ejecutar(fcommand);
	      }else{
	    	  // With no command set, open only shows a toast tagged 001 and sends nothing.
	    	  showToast(getResources().getString(R.string.faltaconfiguracion)+" ComboBoxSelectList:001");
	      }
	      
	}
	
	
	protected void createContextHttp() {
		ctxhttp = new contextoHttp(ComboBoxSelectList.this.getContext(),
				getUrl(), new iAsyncTaskListener() {
					@Override
					public void onProgressUpdate(Integer progress) {

					}

					@Override
					public void onInit() {
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onFinish(JSONObject result) {
						// A null reply or a missing "data" entry is ignored, and the current
						// adapter stays.
						if ((result != null)) {
							if (!result.isNull(c_DATA)) {
							String textoerror = "";
							try {
								// The error text is read first, so it can appear in the 002 toast
								// when the array parsing fails; if reading it fails, the toast
								// shows no text.
								textoerror = result.getString(c_CMDTEXTOERROR);
								JSONArray fieldsArray = result.getJSONArray(c_DATA);
								// Only the first element of the data array is used to build the
								// list.
								JSONObject json = fieldsArray.getJSONObject(0);
								fdatos =new CTTableFieldList(ftablename,null,json);
							    AdaptadorGenericoTitulo adaptador= new AdaptadorGenericoTitulo(ComboBoxSelectList.this.getContext(), fdatos, R.layout.itemlistagenericos);
							    ComboBoxSelectList.this.setAdapter(adaptador);
							} catch (JSONException e) {
								showToast(textoerror+" ComboBoxSelectList:002");
							}
							}
						}
					}
				});
	}
	
	
	/**
	 * Needs a context created by createContextHttp; otherwise it throws with the "context not
	 * started" message.
	 */
	protected void addParametroContextoHttp(String fieldName,String fieldValue) throws Exception{
		if(ctxhttp!=null){
			ctxhttp.addParametro(fieldName, fieldValue);
		}else{
			throw new Exception(getResources().getString(R.string.ctxnoiniciazado));
		}
	}
	
	
	protected String getUrl(){
		if(furl!=null)
			return furl;
		else
			return c_LIB_IAERPTABCMD_PHP;
	}
	
    private void showToast(String msg){
    	Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    
}
