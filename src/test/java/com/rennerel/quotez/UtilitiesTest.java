/*
 * Checks handleSamplingAndRotationBitmap on a real JPEG with native graphics: the decoded photo
 * must fit under MAX_SIDE and be turned by its EXIF orientation.
 */
package com.rennerel.quotez;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilitiesTest {

    @Test
    public void photoIsSampledWithinTheBoundAndTurnedUpright() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A red left half and a blue right half let the direction of the rotation be read back
        // from pixel colours.
        Bitmap source = Bitmap.createBitmap(3000, 1000, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        Canvas left = new Canvas(source);
        left.clipRect(0, 0, 1500, 1000);
        left.drawColor(Color.RED);
        File photo = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation tag is written after compressing, since compress writes none.
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // A null activity is enough because this method never uses it. Worked: 3000 wide needs
        // inSampleSize 4 (3000, 1500, 750), giving 750×250; turning by 90 degrees gives 250×750.
        Bitmap upright = new Utilities(null).handleSamplingAndRotationBitmap(context, Uri.fromFile(photo));
        assertEquals(250, upright.getWidth());
        assertEquals(750, upright.getHeight());
        // Turned clockwise, the photo's left half, red, is on top.
        assertEquals(255, Color.red(upright.getPixel(125, 100)), 10);
        // The tolerance of 10 absorbs JPEG blur; y 100 lies in the red top part, y 650 in the blue
        // bottom part.
        assertEquals(0, Color.red(upright.getPixel(125, 650)), 10);
    }
}
