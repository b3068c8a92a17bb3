package com.rennerel.quotez.graphics;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class PhotoUtils {

    /**
     * Stores the bitmap as a new picture in the MediaStore and returns its content URL, or null
     * when it could not be stored.
     */
    public static String saveQuoteImage(ContentResolver resolver, Bitmap bitmap, String title, String description) {
        // The string is a content URL, not a file path; Uri.parse turns it back into a Uri.
        return MediaStore.Images.Media.insertImage(resolver, bitmap, title, description);
    }
}
