package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the spots progress dialog library, which no registry serves: the app only declares
 * fields of this type, so it is a plain AlertDialog.
 */
public class SpotsDialog extends AlertDialog {

    /**
     * Shows no progress spots, unlike the library's dialog, which animates them.
     */
    public SpotsDialog(Context context) {
        super(context);
    }
}
