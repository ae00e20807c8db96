// Stand-in for the UI library's progress dialog d: a platform ProgressDialog with a spinner.
package com.calvofen.support.dialog.app;

import android.app.ProgressDialog;
import android.content.Context;

@SuppressWarnings("deprecation")
public class d extends ProgressDialog {
    public d(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
