// Stand-in for the Android color picker library: a DialogFragment showing a grid of colour
// swatches; tapping one reports its colour to the listener and closes the dialog.
package com.android.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;

public class ColorPickerDialog extends DialogFragment {

    private static final String KEY_TITLE_ID = "title_id";
    private static final String KEY_COLORS = "colors";
    private static final String KEY_SELECTED_COLOR = "selected_color";
    private static final String KEY_COLUMNS = "columns";
    private static final String KEY_SIZE = "size";

    private static final int SIZE_SMALL = 2;

    private ColorPickerSwatch.OnColorSelectedListener mListener;

    public ColorPickerDialog() {
    }

    public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor,
            int columns, int size) {
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE_ID, titleResId);
        args.putIntArray(KEY_COLORS, colors);
        args.putInt(KEY_SELECTED_COLOR, selectedColor);
        args.putInt(KEY_COLUMNS, columns);
        args.putInt(KEY_SIZE, size);
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int titleResId = args.getInt(KEY_TITLE_ID);
        int[] colors = args.getIntArray(KEY_COLORS);
        int selectedColor = args.getInt(KEY_SELECTED_COLOR);
        int columns = Math.max(1, args.getInt(KEY_COLUMNS, 4));
        boolean small = args.getInt(KEY_SIZE) == SIZE_SMALL;

        Context context = getActivity();
        int swatchSize = dp(context, small ? 40 : 64);
        int margin = dp(context, 4);

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(columns);
        if (colors != null) {
            for (int i = 0; i < colors.length; i++) {
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.width = swatchSize;
                lp.height = swatchSize;
                lp.setMargins(margin, margin, margin, margin);
                grid.addView(createSwatch(context, colors[i], colors[i] == selectedColor), lp);
            }
        }

        FrameLayout container = new FrameLayout(context);
        int padding = dp(context, 16);
        container.setPadding(padding, padding, padding, padding);
        container.addView(grid, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER_HORIZONTAL));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }
        return builder.setView(container).create();
    }

    private View createSwatch(Context context, final int color, boolean selected) {
        View swatch = new View(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(color);
        if (selected) {
            // Mark the current colour with a contrasting ring.
            int ring = Color.luminance(color) > 0.5f ? Color.BLACK : Color.WHITE;
            background.setStroke(dp(context, 3), ring);
        }
        swatch.setBackground(background);
        swatch.setSelected(selected);
        // Each swatch is described by its RGB hex, such as "#FF4444". The library's palette
        // instead describes swatches with numbered "Color" strings.
        swatch.setContentDescription(String.format("#%06X", 0xFFFFFF & color));
        swatch.setClickable(true);
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the listener set here is told of the pick. The library's dialog also
                // notifies a target fragment that implements the listener, and redraws its palette
                // with the new selection before dismissing.
                if (mListener != null) {
                    mListener.onColorSelected(color);
                }
                dismiss();
            }
        });
        return swatch;
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
