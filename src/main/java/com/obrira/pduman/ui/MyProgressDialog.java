/*
 * Shows an indeterminate spinning progress dialog with a message given to newInstance. The message
 * lives in the arguments, so a recreated dialog shows the same text. It extends the platform
 * DialogFragment, not the support one InputDialog uses.
 */
package com.obrira.pduman.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A spinner with a message while SaveService works.
 */
public class MyProgressDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    public static MyProgressDialog newInstance(String message) {
        MyProgressDialog dialog = new MyProgressDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getArguments().getString(ARG_MESSAGE));
        return dialog;
    }
}
