package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the image cropper library's crop screen, which no registry serves. It has no
 * layout: it asks for an image (ACTION_GET_CONTENT, image/*), keeps the largest centred square,
 * saves it as a PNG in the cache dir and finishes with RESULT_OK and the file's Uri. When the image
 * can't be read it finishes with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the error; when the
 * person cancels the pick it finishes with RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST_CODE = 200;

    private static final String CROPPED_FILE_NAME = "cropped_image.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen is already waiting for the pick it asked for.
        if (savedInstanceState == null) {
            // Unlike the library's crop screen, which also offers camera apps, this only asks for
            // an existing image.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            try {
                startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                finishWithError(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Uri cropped = cropToSquare(data.getData());
            Intent result = new Intent();
            // The Uri travels as an extra: a file Uri set as the result's data is refused when
            // the result leaves this activity.
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT_URI, cropped);
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception e) {
            finishWithError(e);
        }
    }

    /**
     * Reads the picked image, keeps its largest centred square and saves it in the cache dir,
     * replacing the previous crop. For example, a 400x300 image gives the 300x300 square that
     * starts at x=50.
     */
    private Uri cropToSquare(Uri source) throws IOException {
        Bitmap picked;
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        try {
            picked = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (picked == null) {
            throw new IOException("Not a readable image: " + source);
        }

        // Unlike the library, where the person moves and resizes the crop window, the area is
        // fixed here.
        int side = Math.min(picked.getWidth(), picked.getHeight());
        Bitmap square = Bitmap.createBitmap(picked, (picked.getWidth() - side) / 2,
                (picked.getHeight() - side) / 2, side, side);

        File file = new File(getCacheDir(), CROPPED_FILE_NAME);
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!square.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Cannot save " + file);
            }
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }

    private void finishWithError(Exception error) {
        Intent result = new Intent();
        result.putExtra(CropImage.CROP_IMAGE_EXTRA_ERROR, error);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        finish();
    }
}
