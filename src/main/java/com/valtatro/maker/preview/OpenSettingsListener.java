/*
 * Low-storage dialog action that sends the user to the system's internal storage settings; neither
 * the dialog nor the activity is closed here.
 */
package com.valtatro.maker.preview;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** Low storage: opens the storage settings. */
final class OpenSettingsListener implements DialogInterface.OnClickListener {
    private final PreviewVideoActivity activity;

    OpenSettingsListener(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
    }
}
