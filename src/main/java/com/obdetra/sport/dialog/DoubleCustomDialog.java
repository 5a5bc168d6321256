/*
 * Assembles a two-button dialog through a Builder: the setters store texts and listeners, and
 * create inflates the layout, fills in the title and message, binds each button and sets the view
 * on a new dialog. The dialog class itself adds nothing to Dialog. Each create call builds a fresh
 * dialog from the Builder's current values, so one Builder can produce several.
 */
package com.obdetra.sport.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdetra.sport.R;

/**
 * Dialog with a title, a message and two buttons (positive, negative), built by its Builder.
 */
public class DoubleCustomDialog extends Dialog {

    public DoubleCustomDialog(@NonNull Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Resource ids are turned into text at once through the Builder's context.
         */
        public Builder setTitle(int titleId) {
            return setTitle(context.getString(titleId));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getString(messageId));
        }

        /**
         * There is no String overload for button text; only resource ids are accepted.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getString(textId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getString(textId);
            this.negativeListener = listener;
            return this;
        }

        public DoubleCustomDialog create() {
            final DoubleCustomDialog dialog = new DoubleCustomDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_double_custom, null);
            ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(title);
            ((TextView) view.findViewById(R.id.tv_dialog_message)).setText(message);
            // The which value is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one OnClickListener can
            // serve both buttons by checking it.
            bind(dialog, (Button) view.findViewById(R.id.btn_positive), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, (Button) view.findViewById(R.id.btn_negative), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(view);
            return dialog;
        }

        private void bind(final DoubleCustomDialog dialog, Button button, String text,
                          final DialogInterface.OnClickListener listener, final int which) {
            // A button whose setter was never called gets no text and a click that does nothing.
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click never dismisses the dialog by itself; the listener must call dismiss
                    // on the DialogInterface it receives if the dialog should close.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
