// Stand-in for the Android color picker library: holds the callback interface that reports
// the colour picked from a ColorPickerDialog.
package com.android.colorpicker;

public final class ColorPickerSwatch {

    private ColorPickerSwatch() {
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
