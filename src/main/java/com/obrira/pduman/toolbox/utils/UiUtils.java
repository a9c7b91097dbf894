/*
 * Declares UiUtils as an empty class with no fields or methods.
 */
package com.obrira.pduman.toolbox.utils;

public class UiUtils {

}
