/*
 * Image and file helpers for photos: EXIF-based rotation rewritten in place, PNG saving with
 * optional re-encoding, path lookup for content URIs, downsampled decoding, and text read from
 * assets or written to files. compressAndSaveImage drives decodeSampledBitmap, which uses
 * calculateInSampleSize, and saveBitmapAsPng reuses that chain when asked to resize. Several
 * methods catch failures, print them and return null, while rotateImageIfNeeded, saveBitmapAsPng
 * and writeStringToFile let IOException through.
 */
package yoga.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import yoga.config.AppSettings;

public class ImageUtils {
    private static final String tag = ImageUtils.class.getSimpleName();
    private static final boolean debug = AppSettings.isDebugBuild;

    /**
     * The EXIF orientation is read from the URI's path, so fileUri must point to a file on disk.
     * Only the 90, 180 and 270 degree orientations trigger work: the image is decoded, copied to
     * RGB_565, rotated and written back as JPEG at quality 100 over the same URI.
     */
    public static void rotateImageIfNeeded(Context context, Uri fileUri) throws IOException {

        if (debug)
            Logger.log(tag, "rotateImageIfNeeded getRealPathFromURI");
        ExifInterface exif = new ExifInterface(fileUri.getPath());

        if (debug)
            Logger.log(tag, "rotateImageIfNeeded ExifInterface");

        // A missing tag defaults to ORIENTATION_NORMAL, which maps to angle 0 and leaves the file
        // untouched.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        int angle = getExifRotation(orientation);

        if (debug)
            Logger.log(tag, "rotateImageIfNeeded rotation=" + angle);

        if (angle > 0) {

            Matrix matrix = new Matrix();
            matrix.preRotate(angle);

            if (debug)
                Logger.log(tag, "rotateImageIfNeeded rotate for image=" + angle);

            Bitmap origBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), fileUri);
            // The RGB_565 copy uses two bytes per pixel before the rotation allocates a second
            // bitmap of the same size.
            Bitmap bitmap = origBitmap.copy(Bitmap.Config.RGB_565, false);

            if (debug)
                Logger.log(tag, "rotateImageIfNeeded getBitmap for rotate");

            // With a 90 or 270 degree matrix createBitmap swaps width and height, so a 4000x3000
            // photo is saved as 3000x4000.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

            if (debug)
                Logger.log(tag, "rotateImageIfNeeded create new Bitmap");

            // Writing through the same URI replaces the original bytes, and Bitmap.compress writes
            // no EXIF orientation, so the saved pixels are already upright.
            OutputStream outputStream = context.getContentResolver().openOutputStream(fileUri);

            if (debug)
                Logger.log(tag, "rotateImageIfNeeded open output stream");

            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            if (debug)
                Logger.log(tag, "rotateImageIfNeeded save new Bitmap");

            bitmap.recycle();
            rotatedBitmap.recycle();

            outputStream.close();

            if (debug)
                Logger.log(tag, "rotateImageIfNeeded recycle bitmaps");
        }

    }

    /**
     * PNG is lossless, so the encoder ignores the quality value 50.
     */
    public static void saveBitmapAsPng(File file, Bitmap bitmap, boolean resize) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
        fos.flush();
        fos.close();

        // Resizing re-decodes the saved file aiming at 80% of each side and then writes it over
        // itself. For 1000x800 the targets are 800x640, both ratios round to 1, the sample size
        // stays 1, and the file is only re-encoded from an RGB_565 decode.
        if (resize) {
            ImageUtils.compressAndSaveImage(
                    file.getAbsolutePath(),
                    file.getAbsolutePath(),
                    bitmap.getWidth() * 4 / 5,
                    bitmap.getHeight() * 4 / 5,
                    Bitmap.CompressFormat.PNG
            );
        }
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Looks up the MediaStore DATA column for the URI. With no row it falls back to the URI's own
     * path, and any exception gives null. The finally block closes the cursor on every path,
     * including the early returns.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } else {
                return contentUri.getPath();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Decodes filePath with sampling toward reqWidth x reqHeight and writes it to destPath at
     * quality 60, which only lossy formats such as JPEG use. Exceptions from the write are printed
     * and swallowed. The return value is the absolute destPath whenever that file exists
     * afterwards, otherwise null.
     */
    public static String compressAndSaveImage(
            String filePath, String destPath, int reqWidth, int reqHeight, Bitmap.CompressFormat format
    ) {
        Bitmap bmp = decodeSampledBitmap(filePath, reqWidth, reqHeight);
        File file = new File(destPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(format, 60, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String realPath = (file != null && file.exists()) ? file.getAbsolutePath() : null;
        if (debug)
            Logger.log(tag, "For real path=" + filePath + ", create image " + realPath);

        return realPath;
    }

    /**
     * Decoding takes two passes. The first, with inJustDecodeBounds, fills only outWidth and
     * outHeight without allocating pixels; the second decodes as RGB_565 with the chosen sample
     * size. A file that cannot be decoded yields null.
     */
    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Returns 1 when the image already fits, otherwise the smaller of the two rounded ratios. For
     * 4000x3000 toward 1000x1000, heightRatio is 3 and widthRatio is 4, so the result is 3. The
     * decoder may round this down to a power of two.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Flipped or transposed orientations, and any unknown value, map to 0.
     */
    public static int getExifRotation(int orientation) {
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            return 90;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            return 180;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
            return 270;

        return 0;
    }

    /**
     * The buffer is sized from available() and filled in one read, then decoded as UTF-8. An
     * IOException is printed and null is returned.
     */
    public static String readAssetAsString(Context context, String filename) {
        String text = null;
        try {
            InputStream is = context.getAssets().open(filename);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Overwrites any existing file with the text, encoded in the platform default charset.
     */
    public static void writeStringToFile(File sdFile, String text) throws IOException {
        FileWriter fw = new FileWriter(sdFile);
        fw.write(text);
        fw.flush();
        fw.close();
    }

}
