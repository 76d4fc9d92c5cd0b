/*
 * Keeps the message in a field so it can be set before or after the dialog's views exist: onCreate
 * applies a message already set, and setMessage updates the text view once it is there.
 */
package com.meldelin.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.meldelin.R;

/**
 * A spinner with a message, shown while a request runs.
 */
public class DialogLoading extends Dialog {
    private TextView messageView;
    private CharSequence message;

    public DialogLoading(Context context) {
        super(context);
    }

    public DialogLoading(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        messageView = (TextView) findViewById(R.id.dialog_loading_message);
        if (message != null) {
            messageView.setText(message);
        }
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        // messageView is null until onCreate has run, so an early call only stores the message for
        // onCreate to apply.
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
