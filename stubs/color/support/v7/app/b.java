// Stand-in for the UI library's alert dialog b and its builder b.a: a platform AlertDialog.
package color.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class b extends AlertDialog {
    b(Context context) {
        super(context);
    }

    public static class a {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;
        private DialogInterface.OnKeyListener keyListener;

        public a(Context context) {
            this.context = context;
        }

        public a a(int titleId) {
            return a(context.getText(titleId));
        }

        public a a(CharSequence title) {
            this.title = title;
            return this;
        }

        public a b(CharSequence message) {
            this.message = message;
            return this;
        }

        public a a(int textId, DialogInterface.OnClickListener listener) {
            positiveText = context.getText(textId);
            positiveListener = listener;
            return this;
        }

        public a b(int textId, DialogInterface.OnClickListener listener) {
            negativeText = context.getText(textId);
            negativeListener = listener;
            return this;
        }

        public a a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public a a(DialogInterface.OnKeyListener listener) {
            keyListener = listener;
            return this;
        }

        /** Builds the dialog; show() puts it on screen. */
        public b a() {
            b dialog = new b(context);
            dialog.setTitle(title);
            if (message != null) {
                dialog.setMessage(message);
            }
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            dialog.setOnKeyListener(keyListener);
            return dialog;
        }
    }
}
