/*
 * Base dialog fragment whose onCreate applies STYLE_NORMAL with the app's FullscreenTheme before
 * any dialog is built.
 */
package com.teltemex.components;

import android.app.DialogFragment;
import android.os.Bundle;

import com.teltemex.erp.R;

public class DialogFragmentBasico extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenTheme);
    }
}
