// Stand-in for the support library's android.support.v7.app.AlertDialog: Builder hands every call
// on to the framework's android.app.AlertDialog.Builder, and show() shows the framework dialog
// (so Robolectric's ShadowAlertDialog.getLatestAlertDialog() finds it).
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {
    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setTitle(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        /**
         * Unlike the support library, whose show() returns the dialog it just showed, this returns
         * a new empty AlertDialog with no tie to the framework dialog.
         */
        public AlertDialog show() {
            builder.show();
            return new AlertDialog();
        }
    }
}
