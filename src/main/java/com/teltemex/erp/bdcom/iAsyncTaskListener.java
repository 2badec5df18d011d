package com.teltemex.erp.bdcom;

import org.json.JSONObject;

//=============================================================================
// interface de delegado de intercambio con el host.
//=============================================================================
public interface iAsyncTaskListener {
    /**
     * Callbacks for one server command. After cancellation, onCancel is called instead of
     * onFinish.
     */
    void onInit();

    void onProgressUpdate(Integer progreso);

    void onFinish(JSONObject jObj);

    void onCancel();
}
