/*
 * Carries one page image both as a stored row and as the reader's live state for that page.
 * Download code reports bytes through update, which turns them into a percentage for the page
 * view's DownloadProgressListener. Status changes made with setStatusValue reach the view through
 * its BehaviorRelay. Only the stored fields go into a Parcel, so a parcelled copy starts with no
 * uri, relay or listener.
 */
package obvelor.com.mangaauto.data.db.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.jakewharton.rxrelay2.BehaviorRelay;

import obvelor.com.mangaauto.ui.page.core.listener.DownloadProgressListener;
import obvelor.com.mangaauto.ui.page.core.listener.ProgressListener;

/**
 * A row of htimage_table: one page image of a chapter. OffUrl is the downloaded file's path ("" when
 * not downloaded); status is the page's loading state and progress its download percentage.
 */
public class HTImage implements ProgressListener, Parcelable {
    private long Id;
    private String Url = "";
    private long IdManga;
    private long IdChap;
    private String OffUrl = "";
    private int status;
    private int progress;
    // The reader's state, not stored: where the image sits once fetched, and the page view
    // following its status and download progress.
    private Uri uri;
    private volatile BehaviorRelay<Integer> behaviorRelay;
    private volatile DownloadProgressListener onPageDownloadProgress;

    public HTImage() {
    }

    public HTImage(long id, String url, long idManga, long idChap) {
        Id = id;
        Url = url;
        IdManga = idManga;
        IdChap = idChap;
    }

    public long getId() { return Id; }
    public void setId(long id) { Id = id; }
    public String getUrl() { return Url; }
    public void setUrl(String url) { Url = url; }
    public long getIdManga() { return IdManga; }
    public void setIdManga(long idManga) { IdManga = idManga; }
    public long getIdChap() { return IdChap; }
    public void setIdChap(long idChap) { IdChap = idChap; }
    public String getOffUrl() { return OffUrl; }
    public void setOffUrl(String offUrl) { OffUrl = offUrl; }
    public int getStatus() { return status; }
    /**
     * setStatus only stores the value; setStatusValue also tells the page view.
     */
    public void setStatus(int status) { this.status = status; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }

    public Uri getUri() { return uri; }
    public void setUri(Uri uri) { this.uri = uri; }

    public void setBehaviorRelay(BehaviorRelay<Integer> behaviorRelay) { this.behaviorRelay = behaviorRelay; }
    public void setOnPageDownloadProgress(DownloadProgressListener listener) { onPageDownloadProgress = listener; }
    public void removeOnPageDownloadProgress() { onPageDownloadProgress = null; }

    /** Sets the status and passes it to the page view that follows this image, if any. */
    public void setStatusValue(int status) {
        this.status = status;
        BehaviorRelay<Integer> relay = behaviorRelay;
        // A BehaviorRelay keeps the last status, so a view that subscribes later still gets it at
        // once.
        if (relay != null) relay.accept(status);
    }

    /** The download's progress in percent, passed on to the page view's listener. */
    @Override
    public void update(long bytesRead, long contentLength, boolean done) {
        // A length of 0 or less is skipped, which avoids dividing by zero and leaves progress
        // unchanged.
        if (contentLength <= 0) return;
        // Multiplies in long before dividing: 512 of 2048 bytes gives 51200 / 2048 = 25, where
        // dividing first would give 0.
        progress = (int) (100 * bytesRead / contentLength);
        // The volatile hook is read once into a local, so clearing it between the null check and
        // the call cannot lead to a call on null.
        DownloadProgressListener listener = onPageDownloadProgress;
        if (listener != null) listener.onProgress(progress);
    }

    // Parcelled with its chapter (HTChap), which the manga screen hands to the reader.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(Id);
        dest.writeString(Url);
        dest.writeLong(IdManga);
        dest.writeLong(IdChap);
        dest.writeString(OffUrl);
        dest.writeInt(status);
        dest.writeInt(progress);
    }

    protected HTImage(Parcel in) {
        Id = in.readLong();
        Url = in.readString();
        IdManga = in.readLong();
        IdChap = in.readLong();
        OffUrl = in.readString();
        status = in.readInt();
        progress = in.readInt();
    }

    public static final Creator<HTImage> CREATOR = new Creator<HTImage>() {
        @Override
        public HTImage createFromParcel(Parcel in) {
            return new HTImage(in);
        }

        @Override
        public HTImage[] newArray(int size) {
            return new HTImage[size];
        }
    };
}
