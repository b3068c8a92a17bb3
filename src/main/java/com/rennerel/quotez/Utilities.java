package com.rennerel.quotez;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sharing a quote, as text or drawn over a photo, for the activity that it is made for.
 */
public class Utilities {
    // Request codes that the activity's onActivityResult takes: REQUEST_CAMERA and SELECT_FILE.
    private static final int REQUEST_CAMERA = 0;
    private static final int SELECT_FILE = 1;
    // Neither side of a decoded photo exceeds this many pixels.
    private static final int MAX_SIDE = 1024;
    private final Activity activity;

    public Utilities(Activity activity) {
        this.activity = activity;
    }

    /**
     * Lets the user share the quote as text, or take or pick a photo to draw it over.
     */
    public void selectAction(final String quote, final String author) {
        new MaterialDialog.Builder(activity)
                .title(R.string.share)
                .items(R.array.share_choices)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Positions follow R.array.share_choices: 0 shares text, 1 takes a photo,
                        // any other picks one from the gallery.
                        if (which == 0) {
                            Intent send = new Intent(Intent.ACTION_SEND);
                            send.setType("text/plain");
                            // Quote and author go on separate lines; the tapped item's text titles
                            // the chooser.
                            send.putExtra(Intent.EXTRA_TEXT, quote + "\n" + author);
                            activity.startActivity(Intent.createChooser(send, text));
                        } else if (which == 1) {
                            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                        } else {
                            activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_FILE);
                        }
                    }
                })
                .show();
    }

    /**
     * Decodes the image at the Uri, sampled down by powers of two until neither side exceeds
     * MAX_SIDE, and turned upright by its EXIF orientation.
     */
    public Bitmap handleSamplingAndRotationBitmap(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size: no pixels are allocated, and outWidth and outHeight
        // are set.
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        options.inSampleSize = 1;
        // Integer division, so a side of exactly 1024 passes. A 3000 x 1000 photo tries 1, 2 and 4
        // and is decoded at 750 x 250; 1600 x 1200 stops at 2, giving 800 x 600.
        while (options.outWidth / options.inSampleSize > MAX_SIDE || options.outHeight / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(context, uri, options);

        // The orientation comes from the file at the Uri's path; when absent it counts as normal.
        int orientation = new ExifInterface(uri.getPath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        Matrix matrix = new Matrix();
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) matrix.postRotate(90);
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) matrix.postRotate(180);
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) matrix.postRotate(270);
        else return bitmap;
        // A quarter turn swaps the sides, so 750 x 250 becomes 250 x 750. True filters the turned
        // pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // The stream is closed whether or not decoding throws.
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Offers the image at the URL to the apps that share images.
     */
    public void shareImageToSocialMedia(String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share)));
    }
}
