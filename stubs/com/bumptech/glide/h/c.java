// Stand-in for the outside image loader (Glide): a cache signature of a mime type and a date.
package com.bumptech.glide.h;

public class c {

    public c(String mimeType, long dateModified) {
    }
}
