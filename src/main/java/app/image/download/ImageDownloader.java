/*
 * Downloads images into a disk cache through a priority queue drained by an RxJava loop on the io
 * scheduler. enqueue and redownload add ImageTasks, and start launches a pipeline that takes one
 * task at a time and drops images whose status is not 0. For each remaining image it keeps an
 * existing local file, keeps an existing uri, or serves the image from the cache, fetching it over
 * OkHttp on a miss. Each outcome is written back onto the HTImage as a status value and, on
 * success, a file uri; errors become statuses, so the loop keeps running. cancelAll stops running
 * pipelines and discards pending tasks.
 */
package app.image.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.reactivestreams.Publisher;

import app.image.download.network.ImageHttpClient;
import app.image.download.network.ImageRequestFactory;
import app.image.download.network.ProgressResponseBody;
import app.util.ConnectivityUtils;
import obvelor.com.mangaauto.data.db.entity.HTImage;
import obvelor.com.mangaauto.ui.page.core.listener.ProgressListener;

public class ImageDownloader {

    private Context context;
    /**
     * Reassigned by cancelAll. A pipeline keeps the instance that was current when it started.
     */
    private PriorityBlockingQueue<ImageTask> queue;
    private CompositeDisposable disposables;
    private DiskImageCache cache;

    private ImageHttpClient httpClientHolder;
    /**
     * Overwritten by newCall with the client it builds for each request.
     */
    private OkHttpClient client;

    private ImageRequestFactory requestFactory;

    private Headers headers;

    // The cache argument is not used; a cache is created from the context instead.
    public ImageDownloader(Context context, DiskImageCache cache) {
        this.context = context;
        queue = new PriorityBlockingQueue<>();
        this.cache = new DiskImageCache(context);
        httpClientHolder = new ImageHttpClient(context);
        client = httpClientHolder.client;
        requestFactory = new ImageRequestFactory();
        Headers.Builder builder = new Headers.Builder();
        builder.add("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64)");
        headers = builder.build();
        disposables = new CompositeDisposable();
    }

    private void processQueue() {
        // This pipeline keeps to the queue it starts with: after cancelAll, a pipeline still
        // waiting in take() cannot take a task meant for the next one.
        final PriorityBlockingQueue<ImageTask> tasks = queue;
        // defer runs this body again on every repeat, so each iteration blocks in take until a
        // task arrives and then emits one image.
        disposables.add(Flowable.defer((Callable<Publisher<?>>) () -> {
                    try {
                        ImageTask task = tasks.take();
                        HTImage image = task.image;
                        // A task without an image gets a placeholder with status 6, which the
                        // filter below drops, so the loop moves on instead of ending.
                        if (image == null) {
                            image = new HTImage();
                            image.setStatusValue(6);
                        }
                        return Flowable.just(image);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Exceptions.throwIfFatal(e);
                        // A failure while taking also becomes a status 6 placeholder. This
                        // includes an InterruptedException when the pipeline is disposed while
                        // blocked in take.
                        HTImage image = new HTImage();
                        image.setStatusValue(6);
                        return Flowable.just(image);
                    }
                })
                .filter((Predicate<Object>) o -> ((HTImage) o).getStatus() == 0)
                .flatMap((Function<Object, Publisher<HTImage>>) o -> prepareImage((HTImage) o))
                .repeat()
                .subscribeOn(Schedulers.io())
                .subscribe(image -> {
                }, error -> {
                    // Interruption is how a blocked take ends when the pipeline is disposed, so it
                    // is not logged.
                    if (!(error instanceof InterruptedException)) {
                        error.printStackTrace();
                    }
                }));
    }

    private Flowable<Response> fetchResponse(final HTImage image) {
        // The image itself is passed as the progress listener, so download progress is reported to
        // the HTImage.
        return this.checkResponse(this.newCall(this.client, this.createRequest(image), image));
    }

    private Flowable<HTImage> prepareImage(HTImage image) {
        if (image == null) return null;
        image.setStatusValue(1);
        // A non-empty offUrl naming a file that exists is treated as ready, with status 3, without
        // touching the cache or the network.
        if (!TextUtils.isEmpty(image.getOffUrl()) && new File(image.getOffUrl()).exists()) {
            image.setStatusValue(3);
            return Flowable.just(image);
        } else {
            return resolveImage(image);
        }
    }

    private Flowable<HTImage> resolveImage(final HTImage target) {
        // An image that already has a uri is returned as it is and keeps status 1 from
        // prepareImage.
        if (target.getUri() != null) return Flowable.just(target);
        return Flowable.just(target)
                .flatMap(image -> {
                    if (!cache.contains(target.getUrl())) {
                        // Connectivity is checked only on a cache miss, so a cached image is
                        // served offline.
                        if (!ConnectivityUtils.isConnected(context)) {
                            throw new Exception("No connection");
                        }
                        return fetchAndCache(target);
                    }
                    return Flowable.just(target);
                })
                .doOnNext(image -> {
                    // Reached on both a cache hit and a completed fetch. The uri points at the
                    // cache file, e.g. "<md5 of url>.0" in the cache folder.
                    target.setUri(Uri.fromFile(cache.getFile(target.getUrl())));
                    target.setStatusValue(3);
                })
                .doOnError(error -> {
                    // String.valueOf turns a null message into "null", which matches nothing and
                    // gives status 4. For example, the writeResponse failure text gives 5, while
                    // "HTTP error 404" from checkResponse gives 4.
                    String message = String.valueOf(error.getMessage());
                    if (message.contains("No source or fetching interrupted")) {
                        target.setStatusValue(5);
                    } else if (message.contains("No connection")) {
                        target.setStatusValue(5);
                    } else if (message.contains("Failed to connect")) {
                        target.setStatusValue(5);
                    } else {
                        target.setStatusValue(4);
                    }
                })
                .onErrorReturn(error -> {
                    // The error is swallowed once the status is set, so the image is emitted
                    // without a uri and one bad download never ends the queue loop.
                    return target;
                });
    }

    public void restart() {
        // Disposes running pipelines before starting one on the new queue. Calling start without
        // cancelAll first would add a second consumer of the same queue.
        cancelAll();
        start();
    }

    public void cancelAll() {
        // Pending tasks are dropped with the old queue.
        disposables.clear();
        queue = new PriorityBlockingQueue<>();
    }

    /**
     * Each call adds another pipeline. Tasks enqueued before the first call wait in the queue.
     */
    public void start() {
        processQueue();
    }

    public void enqueue(HTImage image) {
        // Priority 1 sorts ahead of redownloads at priority 2.
        queue.offer(new ImageTask(image, 1));
    }

    public void redownload(HTImage image) {
        if (image == null) return;
        image.setStatusValue(0);
        if (image.getUri() != null) {
            // Uses the last path segment of the file uri. For example,
            // ".../image_disk_cache/<md5>.0" gives "<md5>.0", which DiskImageCache.remove cuts
            // down to the entry key.
            String key = image.getUri().getEncodedPath();
            int index = key.lastIndexOf("/");
            if (index != -1) {
                key = key.substring(index + 1, key.length());
            }
            if (image.getUri() != null) {
                cache.remove(key);
            }
        }
        // Priority 2 puts a redownload behind every pending enqueue.
        queue.offer(new ImageTask(image, 2));
    }

    private Flowable<Response> checkResponse(Call call) {
        return executeCall(call)
                .doOnNext(response -> {
                    // The failed response is closed before throwing so its connection is released.
                    // The "HTTP error <code>" message maps to status 4 in resolveImage.
                    if (!response.isSuccessful()) {
                        response.close();
                        try {
                            throw new Exception("HTTP error " + response.code());
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                });
    }

    public Request createRequest(final HTImage image) {
        return requestFactory.create(image.getUrl(), headers, null);
    }

    private Call newCall(OkHttpClient client, Request request, final ProgressListener listener) {
        // Wrap the original response body in a custom response body which allows tracking the current
        // download progress.
        OkHttpClient.Builder clientBuilder = client.newBuilder();
        // With OkHttp's HTTP cache turned off, every request goes to the network, and the disk
        // cache is the only cache used.
        clientBuilder.cache(null);
        // A network interceptor sees the raw network response, so wrapping its body makes every
        // read of the bytes report progress to the listener.
        clientBuilder.addNetworkInterceptor(
                new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        Response.Builder responseBuilder = response.newBuilder();
                        ProgressResponseBody progressResponse =
                                new ProgressResponseBody(response.body(), listener);
                        responseBuilder.body(progressResponse);
                        return responseBuilder.build();
                    }
                });
        // The built client replaces the field, so the next newCall builds from this one.
        client = clientBuilder.build();
        return client.newCall(request);
    }

    private Flowable<HTImage> fetchAndCache(final HTImage image) {
        image.setStatusValue(2);
        return fetchResponse(image)
                .doOnNext(response -> {
                    // writeResponse reads the whole body into the cache and closes it. map then
                    // passes the image on so resolveImage can set its uri.
                    cache.writeResponse(image.getUrl(), response);
                })
                .map(response -> {
                    return image;
                });
    }

    private Flowable<Response> executeCall(final Call call) {
        return Flowable.create(new FlowableOnSubscribe<Response>() {
            @Override
            public void subscribe(FlowableEmitter<Response> emitter) throws Exception {
                try {
                    // execute blocks the subscribing thread, which inside the queue pipeline is an
                    // io scheduler thread.
                    Response response = call.execute();
                    if (!emitter.isCancelled()) {
                        emitter.onNext(response);
                        emitter.onComplete();
                    } else {
                        // If the subscriber cancelled while the call ran, the response is closed
                        // because nothing will read it.
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors after cancellation are not sent to the subscriber that has gone.
                    if (!emitter.isCancelled()) {
                        emitter.onError(e);
                    }
                }
            }
        }, BackpressureStrategy.BUFFER)
                .doOnCancel(() -> call.cancel());
    }
}
