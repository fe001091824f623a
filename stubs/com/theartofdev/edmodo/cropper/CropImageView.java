// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper, not served by any registry).
// Written from the app's callers (ui/fake: AddMangaFragment, AddChapterFragment).
// The crop screen's preview: an ImageView showing the cropped image, with a 3 x 3 grid over it when the
// guidelines are on. Also holds the option enums the builder takes. The crop window is fixed (a centre crop
// of the requested aspect ratio); it cannot be moved or resized.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * The library's CropImageView extends FrameLayout rather than ImageView, and its enums also offer
 * ON_TOUCH guidelines, an OVAL crop shape and further RequestSizeOptions, none of which this stub
 * has.
 */
public class CropImageView extends ImageView {

    /** When the grid lines over the crop area show. */
    public enum Guidelines { OFF, ON }

    /** The shape of the crop area; only rectangles are cut. */
    public enum CropShape { RECTANGLE }

    /** NONE keeps the cropped size; SAMPLING scales the crop to exactly the requested width and height. */
    public enum RequestSizeOptions { NONE, SAMPLING }

    private final Paint gridPaint = new Paint();
    private Guidelines guidelines = Guidelines.OFF;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
        gridPaint.setColor(Color.argb(170, 255, 255, 255));
        gridPaint.setStrokeWidth(2f);
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (guidelines != Guidelines.ON || getDrawable() == null) {
            return;
        }
        float w = getWidth(), h = getHeight();
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(w * i / 3, 0, w * i / 3, h, gridPaint);
            canvas.drawLine(0, h * i / 3, w, h * i / 3, gridPaint);
        }
    }
}
