package com.teltemex.components;

import android.content.DialogInterface;

import com.teltemex.erp.R;
import com.teltemex.erp.bdcom.contextoHttp;
import com.teltemex.erp.bdcom.iAsyncTaskListener;
import com.teltemex.erp.utilidades.contextoApp;

import org.json.JSONObject;

/**
 * Clase base para los DialogFragment que ejecutan comandos contra el servidor
 */
public abstract class BaseDialogFragment extends DialogFragmentBasico {


	protected contextoHttp ctxhttp = null;

	//Flag para indicar si debe refrescarse los datos.
	protected boolean frefrescar=false;

	protected void setRefrescar(boolean siono){
		frefrescar=siono;
	}

	/**
	 * Estos metodos deben estar implementados en la clase que herede de esta
	 */
	protected abstract void onFinishProcess(JSONObject data);

	protected abstract void onCancelProcess();

	protected abstract void onProgressUpdateProcess(Integer progreso);

	protected abstract void onInitProcess();

	protected String getUrl(){
		return "iaerptabcmd.php";
	}


	public void prepararComando(){
		if(ctxhttp!=null){
			ctxhttp.clearParametros();
		}else{
			createContextoHttp();
		}
	}

	protected void createContextoHttp(){
		ctxhttp=new contextoHttp(getActivity(),getUrl(),new iAsyncTaskListener() {
			@Override
			public void onProgressUpdate(Integer progress) {
				onProgressUpdateProcess(progress);
			}
			@Override
			public void onInit() {
				onInitProcess();
			}
			@Override
			public void onCancel() {
				//Realiza acciones al cancelar
				onCancelProcess();
			}
			@Override
			public void onFinish(JSONObject result) {
				onFinishProcess(result);
			}
		});
	}


	protected void addParametroContextoHttp(String fieldName,String fieldValue) throws Exception{
		if(ctxhttp!=null){
			ctxhttp.addParametro(fieldName, fieldValue);
		}else{
			throw new Exception(getResources().getString(R.string.ctxnoiniciazado));
		}
	}


	/**
	 * Método para ejecutar un comando en el servidor
	 * @param comando
	 * @param ShowProgresssdialog
	 */
	protected void executeCommand(String comando,boolean ShowProgresssdialog){
		ctxhttp.setShowProgresssdialog(ShowProgresssdialog);
		ctxhttp.ejecutar(comando);
	}


	/**
	 * Este metodo muestra un mensaje en un Toast.
	 * @param mensaje
	 */
	protected void showAlertDialog(String mensaje){
		Utilidades.muestraMensajeToast(getActivity(), mensaje);
	}

	/**
	 * Indica si el ultimo comando ejecutado produjo un error
	 */
	protected boolean hayErrores(){
		int error=Integer.valueOf(Integer.parseInt(contextoApp.getError()));
		return error!=1;
	}


	public interface IDialogFragmentClose{
		void manejadorDialogFragmentClose(DialogInterface dialog,
										  boolean resultado);
	}

	private IDialogFragmentClose listener;

	public void setIDialogFragmentClose(IDialogFragmentClose thelistener){
		listener=thelistener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if(listener!=null)
			listener.manejadorDialogFragmentClose(dialog,frefrescar);

	}
}
