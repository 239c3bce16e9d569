/*
 * Only dismisses the dialog; the activity passed in is not kept.
 */
package com.valtatro.maker.preview;

import android.content.DialogInterface;

/** Low storage: closes the dialog. */
final class LowStorageCancelListener implements DialogInterface.OnClickListener {
    LowStorageCancelListener(PreviewVideoActivity activity) {
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
