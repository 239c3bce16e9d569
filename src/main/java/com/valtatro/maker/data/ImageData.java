package com.valtatro.maker.data;

/**
 * A picked image, copied to a file.
 */
public class ImageData {
    public String imagePath;
}
