/*
 * Shows one reader page image and its loading state in a FrameLayout whose children are looked up
 * by id in bind. bind stores the HTImage and the listeners, gives the image a fresh BehaviorRelay
 * of status codes and subscribes to it on the main thread. Each status pushed into that relay then
 * switches the visible children through updateStatus. Download percentages arrive through a
 * listener that is registered only while the status is 2. onDetachedFromWindow removes that
 * listener, the relay link and the subscription, and it dereferences image, so bind must run
 * before the view is detached.
 */
package obvelor.com.mangaauto.ui.page.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.calvevia.smangapro.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

import obvelor.com.mangaauto.data.db.entity.HTImage;
import obvelor.com.mangaauto.ui.page.core.listener.DownloadProgressListener;
import obvelor.com.mangaauto.ui.page.core.listener.PageImageClickListener;
import obvelor.com.mangaauto.utils.view.TileSizeUtils;
import obvelor.com.mangaauto.utils.view.photoview.GesturePagerListener;
import obvelor.com.mangaauto.utils.view.photoview.PhotoView;

public class PageView extends FrameLayout {
    private Context context;
    public HTImage image;
    private PhotoView photoView;
    private GesturePagerListener gestureListener;
    /**
     * Chosen per bind: true shows the page in the SubsamplingScaleImageView, false loads it with
     * Glide into the PhotoView.
     */
    private boolean useSubsampling = false;
    private LinearLayout progressContainer;
    private TextView progressText;
    private SubsamplingScaleImageView scaleView;
    private Button retryButton;
    private RequestOptions requestOptions;
    private PageImageClickListener listener;
    /**
     * Only the scale view feeds this detector, through touchListener, and only when subsampling is
     * on.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (gestureListener != null) {
                float x = e.getX();
                float y = e.getY();
                // The thirds are measured against the width of the default display, not the width
                // of this view.
                WindowManager wm = (WindowManager) photoView.getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();

                display.getSize(size);
                int screenWidth = size.x;

                // Right, left and middle thirds of the screen trigger separate actions
                if (x > screenWidth * 2 / 3) {
                    // Integer arithmetic: with a width of 1000, x above 666 counts as a right tap,
                    // x below 333 as a left tap, and anything between as a middle tap.
                    gestureListener.onSingleTapRight();
                } else if (x < screenWidth / 3) {
                    gestureListener.onSingleTapLeft();
                } else {
                    gestureListener.onSingleTapMiddle();
                }
            }
            return false;
        }
    });

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            // Returning false leaves the event unconsumed, so the scale view still handles its own
            // panning and zooming.
            return false;
        }
    };
    /**
     * The text is set through runOnUiThread, so onProgress may be called from any thread; a
     * progress of 42 shows "42%". The cast needs context to be an Activity.
     */
    private DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
        @Override
        public void onProgress(final int progress) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PageView.this.progressText.setText(progress + "%");
                }
            });
        }
    };

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setContext(context);
    }

    public PageView(Context context) {
        super(context);
        this.setContext(context);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setContext(context);
    }

    /**
     * Status 0: shows the progress area with its text hidden and no retry button; the image views
     * keep their current visibility.
     */
    private void showLoading() {
        this.progressContainer.setVisibility(View.VISIBLE);
        this.progressText.setVisibility(View.INVISIBLE);
        this.retryButton.setVisibility(View.GONE);
    }

    private void showDownloadProgress() {
        this.progressContainer.setVisibility(View.VISIBLE);
        this.progressText.setVisibility(View.VISIBLE);
    }

    /**
     * Status 4: loads the ic_error drawable into the photo view, even when subsampling is on.
     */
    private void showError() {
        this.progressContainer.setVisibility(View.GONE);
        this.retryButton.setVisibility(View.GONE);
        this.photoView.setVisibility(View.VISIBLE);
        Glide.with(this.context).load(R.drawable.ic_error).into(this.photoView);
    }

    /**
     * Status 3 prefers a file at offUrl when that path exists on disk, otherwise it uses the image
     * URI. The Glide branch opens the URI's path as a File, so that branch needs a file URI. It
     * uses the options built in bind and a cross-fade.
     */
    private void showImage() {
        this.progressContainer.setVisibility(View.GONE);
        this.progressText.setVisibility(View.GONE);
        if (this.useSubsampling) {
            this.scaleView.setVisibility(View.VISIBLE);
            if (this.image.getOffUrl() != null && (new File(this.image.getOffUrl()).exists())) {
                this.scaleView.setImage(ImageSource.uri(this.image.getOffUrl()));
            } else {
                this.scaleView.setImage(ImageSource.uri(this.image.getUri()));
            }
        } else {
            this.photoView.setVisibility(View.VISIBLE);
            if (this.image.getOffUrl() != null && (new File(this.image.getOffUrl()).exists())) {
                RequestBuilder<Drawable> requestBuilder = Glide.with(this.context).load(this.image.getOffUrl()).apply(this.requestOptions);
                requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                requestBuilder.into(photoView);
            } else {
                RequestBuilder<Drawable> requestBuilder = Glide.with(this.context).load(new File(this.image.getUri().getPath())).apply(this.requestOptions);
                requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                requestBuilder.into(photoView);
            }
        }
    }

    /**
     * Status 5: only the retry button stays visible; the photo view is hidden and the scale view
     * is left as it is.
     */
    private void showRetry() {
        this.progressContainer.setVisibility(View.GONE);
        this.progressText.setVisibility(View.GONE);
        this.retryButton.setVisibility(View.VISIBLE);
        this.photoView.setVisibility(View.GONE);
    }

    /**
     * Status 1: the text reads "Downloading..." until progress updates replace it.
     */
    private void showDownloading() {
        this.progressContainer.setVisibility(View.VISIBLE);
        this.progressText.setVisibility(View.VISIBLE);
        this.progressText.setText("Downloading...");
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private Disposable statusDisposable;

    /**
     * Also called again when the view is reused for another image. The child views are looked up
     * by id here, so the layout must already contain them, and every show method depends on these
     * lookups.
     */
    public void bind(final GesturePagerListener listener, HTImage image, boolean useSubsampling, PageImageClickListener clickListener) {
        // The previous image stops pushing its progress here, as on a detach.
        if (this.image != null && this.image != image) {
            this.image.removeOnPageDownloadProgress();
        }
        this.image = image;
        this.useSubsampling = useSubsampling;
        this.gestureListener = listener;
        this.listener = clickListener;
        // Rebuilt on each bind: errors show ic_error, and Glide caches the original data on disk
        // (DiskCacheStrategy.DATA).
        this.requestOptions = (new RequestOptions()).error(R.drawable.ic_error).diskCacheStrategy(DiskCacheStrategy.DATA);
        this.progressContainer = this.findViewById(R.id.progress_container);
        this.progressText = this.findViewById(R.id.progress_text);
        this.photoView = this.findViewById(R.id.image_view);
        this.photoView.setGesturePagerListener(listener);
        this.retryButton = this.findViewById(R.id.retry_button);
        this.scaleView = this.findViewById(R.id.imageScaleView);
        // The tile size, the tap routing and the image event listener are set only for
        // subsampling; that event listener only calls the default handlers.
        if (useSubsampling) {
            this.scaleView.setMaxTileSize(TileSizeUtils.getMaxTileSize());
            this.scaleView.setOnTouchListener(touchListener);
            this.scaleView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                @Override
                public void onImageLoadError(Exception e) {
                    super.onImageLoadError(e);
                }

                @Override
                public void onReady() {
                    super.onReady();
                }
            });
        }
        // Reads the listener field at click time, so the listener from the latest bind is the one
        // called.
        this.retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PageView.this.listener != null) {
                    PageView.this.listener.onRetry(PageView.this.image);
                }

            }
        });
        // The relay is attached before the first status is applied, so status changes after bind
        // reach the view.
        subscribeStatus();
        // Status 5 at bind time asks for a retry at once instead of showing the retry button. With
        // no click listener, nothing is drawn for it until a new status arrives. Any other code is
        // drawn immediately.
        if (image.getStatus() == 5) {
            if (this.listener != null) {
                this.listener.onRetry(this.image);
            }
        } else {
            this.updateStatus(image.getStatus());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaches this view from the bound image, so the image stops pushing progress and status
        // to it.
        this.image.removeOnPageDownloadProgress();
        this.image.setBehaviorRelay(null);
        if (this.statusDisposable != null && !this.statusDisposable.isDisposed()) {
            this.statusDisposable.dispose();
        }
        this.statusDisposable = null;
        super.onDetachedFromWindow();
    }

    private void subscribeStatus() {
        // Any earlier subscription is disposed first, so a rebound view follows only the new
        // relay.
        if (this.statusDisposable != null && !this.statusDisposable.isDisposed()) {
            this.statusDisposable.dispose();
        }
        // Each bind creates a new relay that replaces whatever relay the image held. Updates are
        // observed on the main thread because they change views.
        BehaviorRelay<Integer> statusRelay = BehaviorRelay.create();
        this.image.setBehaviorRelay(statusRelay);
        this.statusDisposable = statusRelay.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(final Integer newStatus) throws Exception {
                updateStatus(newStatus);
            }
        });
    }

    /**
     * Maps status codes 0 to 5 to UI states, and any other value changes nothing. The progress
     * listener is attached at status 2 and removed at 3, 4 and 5.
     */
    private void updateStatus(int status) {
        switch(status) {
            case 0:
                this.showLoading();
                break;
            case 1:
                this.showDownloading();
                break;
            case 2:
                this.image.setOnPageDownloadProgress(this.downloadProgressListener);
                this.showDownloadProgress();
                break;
            case 3:
                this.showImage();
                this.image.removeOnPageDownloadProgress();
                break;
            case 4:
                this.showError();
                this.image.removeOnPageDownloadProgress();
                break;
            case 5:
                this.showRetry();
                this.image.removeOnPageDownloadProgress();
        }

    }
}
