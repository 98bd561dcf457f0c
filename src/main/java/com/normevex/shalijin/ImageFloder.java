package com.normevex.shalijin;

/**
 * A folder of images, as the pickers' folder list names it.
 */
public class ImageFloder {
}
