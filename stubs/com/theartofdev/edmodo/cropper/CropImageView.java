// Stand-in for the Android Image Cropper library (not served): only the guidelines setting the
// app names; the stand-in's crop has no screen to draw them on.
package com.theartofdev.edmodo.cropper;

/**
 * Unlike the library's class, this is not a View.
 */
public class CropImageView {
    public enum Guidelines {
        ON
    }
}
