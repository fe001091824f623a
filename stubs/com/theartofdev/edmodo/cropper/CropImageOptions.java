// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper, not served by any registry).
// Written from the app's callers (ui/fake: AddMangaFragment, AddChapterFragment).
// The options an ActivityBuilder collects and hands to CropImageActivity in its intent.
package com.theartofdev.edmodo.cropper;

import android.os.Bundle;

/**
 * The library's CropImageOptions is a public Parcelable class; this stub is package-private and is
 * carried as a Bundle through toBundle and fromBundle instead.
 */
class CropImageOptions {
    CropImageView.Guidelines guidelines = CropImageView.Guidelines.OFF;
    CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
    CharSequence activityTitle;
    CharSequence cropMenuCropButtonTitle;
    int aspectRatioX;
    int aspectRatioY;
    int outputRequestWidth;
    int outputRequestHeight;
    CropImageView.RequestSizeOptions outputRequestSizeOptions = CropImageView.RequestSizeOptions.NONE;

    Bundle toBundle() {
        Bundle b = new Bundle();
        b.putString("guidelines", guidelines.name());
        b.putString("cropShape", cropShape.name());
        b.putCharSequence("activityTitle", activityTitle);
        b.putCharSequence("cropMenuCropButtonTitle", cropMenuCropButtonTitle);
        b.putInt("aspectRatioX", aspectRatioX);
        b.putInt("aspectRatioY", aspectRatioY);
        b.putInt("outputRequestWidth", outputRequestWidth);
        b.putInt("outputRequestHeight", outputRequestHeight);
        b.putString("outputRequestSizeOptions", outputRequestSizeOptions.name());
        return b;
    }

    static CropImageOptions fromBundle(Bundle b) {
        CropImageOptions o = new CropImageOptions();
        if (b == null) {
            return o;
        }
        o.guidelines = CropImageView.Guidelines.valueOf(b.getString("guidelines", o.guidelines.name()));
        o.cropShape = CropImageView.CropShape.valueOf(b.getString("cropShape", o.cropShape.name()));
        o.activityTitle = b.getCharSequence("activityTitle");
        o.cropMenuCropButtonTitle = b.getCharSequence("cropMenuCropButtonTitle");
        o.aspectRatioX = b.getInt("aspectRatioX");
        o.aspectRatioY = b.getInt("aspectRatioY");
        o.outputRequestWidth = b.getInt("outputRequestWidth");
        o.outputRequestHeight = b.getInt("outputRequestHeight");
        o.outputRequestSizeOptions = CropImageView.RequestSizeOptions.valueOf(
                b.getString("outputRequestSizeOptions", o.outputRequestSizeOptions.name()));
        return o;
    }
}
