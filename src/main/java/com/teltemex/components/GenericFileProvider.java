package com.teltemex.components;

import android.support.v4.content.FileProvider;

/**
 * Es un FileProvider generico donde se pueden asignar los paths a utilizar
*/
public class GenericFileProvider extends FileProvider {
}
