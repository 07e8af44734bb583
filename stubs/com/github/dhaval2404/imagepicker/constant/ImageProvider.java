/* Replacement for the image picker library, which is not served: where the image comes from. */
package com.github.dhaval2404.imagepicker.constant;

public enum ImageProvider {
    /**
     * Only GALLERY here; the library also has CAMERA and BOTH.
     */
    GALLERY
}
