package com.tf.thinkdroid.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.seltatec.io.RoBinary;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image related Utility class
 * 
 *
 */
public class ImageUtils {
	public static Bitmap getBitmapFromPath(String imagePath) {
		Bitmap bitmap = null;
		
		// The path is resolved relative to this class's package
		InputStream is = ImageUtils.class.getResourceAsStream(imagePath);
		
		if (is != null) {
			bitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		
		return bitmap;
	}
	
	   /**
     * get the physical dimension
     * 
     * @return {width, height} in an int array
     */
    public static final int[] getBitmapSize(RoBinary roBin, int result[]) {
        // The given array is reused when it holds at least two ints; callers must use the returned
        // array.
        if (result == null || result.length < 2) {
            result = new int[2];
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = roBin.createInputStream();
        try {
            BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // BitmapFactory sets both to -1 when the stream cannot be decoded.
        result[0] = options.outWidth;
        result[1] = options.outHeight;
        return result;
    }

    /**
     * Returns a bitmap decoded from the given {@link RoBinary}, downsampled by a power of two
     * toward the requested size.
     * 
     * @param roBin the image binary
     * @param fitWidth the fit width or the screen width
     * @param fitHeight the fit height or the screen height
     * @return the scaled Bitmap image.
     */
    public static Bitmap getSampledBitmap(RoBinary roBin, int fitWidth, int fitHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = roBin.createInputStream();
        BitmapFactory.decodeStream(is, null, options);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The side whose size differs most from its target sets the sample.
        final boolean shouldFitToHeight =
                Math.abs(options.outHeight - fitHeight) >= Math.abs(options.outWidth - fitWidth);
        final int memLimit = 16 * 1024; // bytes at 2 bytes per pixel

        // At 2 bytes per pixel, images of 8192 pixels or more are sampled. For example, 2000x1500
        // fit to 480x800 fits width: 2000/480 = 4, giving inSampleSize 4. A ratio of 0 gives 0,
        // which the decoder treats as 1. The chosen fit side must be nonzero.
        if ((options.outWidth * options.outHeight * 2) >= memLimit) {
            options.inSampleSize = (int) Math.pow(2, Math.floor(Math
                    .log((double) (shouldFitToHeight ? options.outHeight / fitHeight : options.outWidth
                            / fitWidth))
                    / Math.log(2.0)));
        }

        options.inJustDecodeBounds = false;
        is = roBin.createInputStream();
        final Bitmap retval = BitmapFactory.decodeStream(is, null, options);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return retval;
    }

}
