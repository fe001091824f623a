/*
 * Queue entry that pairs an image with a priority for ImageDownloader's PriorityBlockingQueue. A
 * static AtomicInteger gives each task a creation sequence number that breaks priority ties, even
 * when tasks are created on different threads.
 */
package app.image.download;

import java.util.concurrent.atomic.AtomicInteger;

import obvelor.com.mangaauto.data.db.entity.HTImage;

public class ImageTask implements Comparable<ImageTask> {
    public HTImage image;
    public int priority;
    private static AtomicInteger counter = new AtomicInteger();
    private final int sequence;

    public ImageTask(HTImage image, int priority) {
        this.image = image;
        this.priority = priority;
        sequence = counter.incrementAndGet();
    }

    // Lower priority values come first; equal priorities keep insertion order.
    @Override public int compareTo(ImageTask another) {
        int diff = this.priority - another.priority;
        return diff == 0 ? this.sequence - another.sequence : diff;
    }
}
