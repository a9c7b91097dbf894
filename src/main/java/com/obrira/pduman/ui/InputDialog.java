/*
 * Shows a dialog with one text field, its title and hint taken from the arguments, and on OK
 * passes the typed text with the target request code to the target fragment, which must be an
 * OutletDetailFragment. Keeping title and hint in the argument Bundle lets a recreated dialog
 * rebuild the same view.
 */
package com.obrira.pduman.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.obrira.pduman.R;

/**
 * Asks for one value and hands it to the target fragment's setOutletDetails with the request code.
 */
public class InputDialog extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_HINT = "hint";

    public static InputDialog newInstance(String title, String hint) {
        InputDialog dialog = new InputDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_HINT, hint);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        input.setHint(getArguments().getString(ARG_HINT));
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OutletDetailFragment) getTargetFragment()).setOutletDetails(getTargetRequestCode(), input.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
