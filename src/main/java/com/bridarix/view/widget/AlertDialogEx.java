/*
 * The Builder owns one dialog, created and filled with dlg_alert at once so its views can be set
 * before show. The title and both buttons start hidden and appear only when their setter runs,
 * while the message view is never hidden. show displays the dialog and returns it so the caller
 * can close it later.
 */
package com.bridarix.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridarix.R;

/**
 * The app's confirmation dialog (dlg_alert): a title, a message and up to two buttons.
 */
public class AlertDialogEx extends Dialog {

    public AlertDialogEx(Context context) {
        super(context, R.style.popProgressDialog);
        setContentView(R.layout.dlg_alert);
    }

    public static class Builder {
        private final AlertDialogEx dialog;

        public Builder(Context context) {
            dialog = new AlertDialogEx(context);
            // Until a setter shows them, these stay GONE, so they take no room in the layout.
            dialog.findViewById(R.id.tv_title).setVisibility(View.GONE);
            dialog.findViewById(R.id.btn_positive).setVisibility(View.GONE);
            dialog.findViewById(R.id.btn_negative).setVisibility(View.GONE);
        }

        public Builder setTitle(String title) {
            TextView tv = dialog.findViewById(R.id.tv_title);
            tv.setText(title);
            tv.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setMessage(String message) {
            ((TextView) dialog.findViewById(R.id.tv_msg)).setText(message);
            return this;
        }

        /**
         * dismiss: whether a click also closes the dialog.
         */
        public Builder setPositiveButton(String text, View.OnClickListener listener, boolean dismiss) {
            return button(R.id.btn_positive, text, listener, dismiss);
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener, boolean dismiss) {
            return button(R.id.btn_negative, text, listener, dismiss);
        }

        /**
         * Both buttons share this wiring: the caller's listener runs first, then the dialog closes
         * if dismiss is true. A null listener with dismiss false gives a button that does nothing.
         */
        private Builder button(int id, String text, final View.OnClickListener listener, final boolean dismiss) {
            Button btn = dialog.findViewById(id);
            btn.setText(text);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    if (dismiss) {
                        dialog.dismiss();
                    }
                }
            });
            return this;
        }

        public AlertDialogEx show() {
            dialog.show();
            return dialog;
        }
    }
}
