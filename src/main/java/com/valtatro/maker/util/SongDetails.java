package com.valtatro.maker.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;

/**
 * The title of a song file from its tags, or the file's name when it has none.
 */
public class SongDetails {

    public String title;

    public SongDetails(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            this.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            retriever.release();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(this.title)) {
            this.title = new File(path).getName();
        }
    }
}
