// Stand-in for the outside image loader (Glide): the disk cache strategies the app names.
package com.bumptech.glide.d.b;

public enum e {
    SOURCE
}
