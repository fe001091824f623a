// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper, not served by any registry).
// Written from the app's callers (ui/fake: AddMangaFragment, AddChapterFragment).
// The crop screen, its views built in code. Without a source uri it first asks the system picker for an
// image. It cuts the largest centred area of the requested aspect ratio out of the image (the whole image
// when no ratio is set), scales it to the requested size (SAMPLING) and shows it; the crop button writes it
// as a JPEG in the cache dir and returns its file uri with RESULT_OK. Cancel or back returns RESULT_CANCELED;
// a failure returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE_REQUEST_CODE = 200;
    private static final int MAX_SIDE = 2048;

    private CropImageOptions options;
    private CropImageView preview;
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = CropImageOptions.fromBundle(getIntent().getBundleExtra(CropImage.EXTRA_OPTIONS));
        CharSequence title = options.activityTitle != null ? options.activityTitle : "Crop";
        setTitle(title);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(20f);
        titleView.setPadding(32, 32, 32, 32);
        root.addView(titleView);
        preview = new CropImageView(this);
        preview.setGuidelines(options.guidelines);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finishWith(RESULT_CANCELED, null, null));
        buttons.addView(cancel);
        Button crop = new Button(this);
        crop.setText(options.cropMenuCropButtonTitle != null ? options.cropMenuCropButtonTitle : "Crop");
        crop.setOnClickListener(v -> saveCropped());
        buttons.addView(crop);
        root.addView(buttons);
        setContentView(root);

        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        if (source != null) {
            load(source);
        } else if (savedInstanceState == null) {
            // The library shows a chooser of camera and gallery apps here, first asking for the
            // camera permission when it is needed; this opens only the system content picker.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            load(data.getData());
        } else {
            finishWith(RESULT_CANCELED, null, null);
        }
    }

    @Override
    public void onBackPressed() {
        finishWith(RESULT_CANCELED, null, null);
    }

    private void load(Uri source) {
        try {
            cropped = crop(source);
            preview.setImageBitmap(cropped);
        } catch (Exception e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
        }
    }

    /**
     * The library lets the user move and resize the crop window before cropping; here the area is
     * fixed at the image's centre as soon as it loads.
     */
    private Bitmap crop(Uri source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(source, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Cannot read an image from " + source);
        }
        int[] area = cropSize(bounds.outWidth, bounds.outHeight);
        // Any option other than NONE scales to exactly the requested width and height here, as the
        // library does only for RESIZE_EXACT; the library's SAMPLING only decodes at a power-of-2
        // sample size and may return a larger image, and its RESIZE_INSIDE and RESIZE_FIT keep the
        // aspect ratio.
        boolean resize = options.outputRequestSizeOptions != CropImageView.RequestSizeOptions.NONE
                && options.outputRequestWidth > 0 && options.outputRequestHeight > 0;
        // The output size: the requested one, or else the crop's own, scaled down to MAX_SIDE at most.
        float shrink = Math.min(1f, MAX_SIDE / (float) Math.max(area[0], area[1]));
        int needW = resize ? options.outputRequestWidth : Math.max(1, Math.round(area[0] * shrink));
        int needH = resize ? options.outputRequestHeight : Math.max(1, Math.round(area[1] * shrink));
        // Decode at the coarsest power-of-2 sampling that still leaves the crop at least the size needed.
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        while (area[0] / (decodeOptions.inSampleSize * 2) >= needW && area[1] / (decodeOptions.inSampleSize * 2) >= needH) {
            decodeOptions.inSampleSize *= 2;
        }
        Bitmap full = decode(source, decodeOptions);
        if (full == null) {
            throw new IOException("Cannot decode the image " + source);
        }
        int[] sampled = cropSize(full.getWidth(), full.getHeight());
        Bitmap centre = Bitmap.createBitmap(full, (full.getWidth() - sampled[0]) / 2,
                (full.getHeight() - sampled[1]) / 2, sampled[0], sampled[1]);
        if (centre.getWidth() != needW || centre.getHeight() != needH) {
            centre = Bitmap.createScaledBitmap(centre, needW, needH, true);
        }
        return centre;
    }

    /** The width and height of the largest centred area of the requested aspect ratio in a w x h image. */
    private int[] cropSize(int w, int h) {
        int ax = options.aspectRatioX, ay = options.aspectRatioY;
        if (ax <= 0 || ay <= 0) {
            return new int[] {w, h};
        }
        if ((long) w * ay > (long) h * ax) {
            return new int[] {Math.max(1, (int) ((long) h * ax / ay)), h};
        }
        return new int[] {w, Math.max(1, (int) ((long) w * ay / ax))};
    }

    private Bitmap decode(Uri source, BitmapFactory.Options decodeOptions) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(source)) {
            if (in == null) {
                throw new IOException("Cannot open " + source);
            }
            return BitmapFactory.decodeStream(in, null, decodeOptions);
        }
    }

    private void saveCropped() {
        if (cropped == null) {
            return;
        }
        try {
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("Cannot write " + file);
                }
            }
            finishWith(RESULT_OK, Uri.fromFile(file), null);
        } catch (IOException e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
        }
    }

    /**
     * A result intent is set even for RESULT_CANCELED, so CropImage.getActivityResult then gives a
     * result with a null uri and error; the library cancels with no intent, for which it gives
     * null.
     */
    private void finishWith(int resultCode, Uri uri, Exception error) {
        Intent data = new Intent();
        data.putExtra(CropImage.EXTRA_RESULT_URI, uri);
        data.putExtra(CropImage.EXTRA_RESULT_ERROR, error);
        setResult(resultCode, data);
        finish();
    }
}
