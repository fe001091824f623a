/*
 * Holds one chapter row together with its page images, so chapters can be sorted and handed
 * between screens in a Parcel. compareTo orders chapters by Group, then by IndexOfGroup. The
 * Parcel constructor reads the fields back in exactly the order writeToParcel writes them, and the
 * images travel in HTImage's own parcel format.
 */
package obvelor.com.mangaauto.data.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of htchap_table: a chapter of one stream (Group), at IndexOfGroup in its volume. listImage
 * has no column. Chapters order by stream, then by position.
 */
public class HTChap implements Parcelable, Comparable<HTChap> {
    private long Id;
    private String Title = "";
    private String Url = "";
    private String ImageUrl;
    private long IdManga;
    private String Time = "";
    private int Group;
    private int IndexOfGroup;
    private boolean isRead;
    private boolean isDownloaded;
    private List<HTImage> listImage = new ArrayList<>();

    public HTChap() {
    }

    public HTChap(String title, String url, String time, int group, int indexOfGroup) {
        Title = title;
        Url = url;
        Time = time;
        Group = group;
        IndexOfGroup = indexOfGroup;
    }

    public long getId() { return Id; }
    public void setId(long id) { Id = id; }
    public String getTitle() { return Title; }
    public void setTitle(String title) { Title = title; }
    public String getUrl() { return Url; }
    public void setUrl(String url) { Url = url; }
    public String getImageUrl() { return ImageUrl; }
    public void setImageUrl(String imageUrl) { ImageUrl = imageUrl; }
    public long getIdManga() { return IdManga; }
    public void setIdManga(long idManga) { IdManga = idManga; }
    public String getTime() { return Time; }
    public void setTime(String time) { Time = time; }
    public int getGroup() { return Group; }
    public void setGroup(int group) { Group = group; }
    public int getIndexOfGroup() { return IndexOfGroup; }
    public void setIndexOfGroup(int indexOfGroup) { IndexOfGroup = indexOfGroup; }
    public boolean isRead() { return isRead; }
    public void setRead(boolean read) { isRead = read; }
    public boolean getDownloaded() { return isDownloaded; }
    public void setDownloaded(boolean downloaded) { isDownloaded = downloaded; }
    public List<HTImage> getListImage() { return listImage; }
    public void setListImage(List<HTImage> listImage) { this.listImage = listImage; }

    @Override
    public int compareTo(HTChap other) {
        // Group decides first: a chapter at Group 1, IndexOfGroup 9 sorts before one at Group 2,
        // IndexOfGroup 0. Integer.compare avoids the overflow that subtracting far-apart ints
        // could cause. Equal Group and IndexOfGroup compare as 0.
        if (Group != other.Group) return Integer.compare(Group, other.Group);
        return Integer.compare(IndexOfGroup, other.IndexOfGroup);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(Id);
        dest.writeString(Title);
        dest.writeString(Url);
        dest.writeString(ImageUrl);
        dest.writeLong(IdManga);
        dest.writeString(Time);
        dest.writeInt(Group);
        dest.writeInt(IndexOfGroup);
        // Booleans travel as 1 or 0, and the constructor reads only an exact 1 as true.
        dest.writeInt(isRead ? 1 : 0);
        dest.writeInt(isDownloaded ? 1 : 0);
        dest.writeTypedList(listImage);
    }

    protected HTChap(Parcel in) {
        Id = in.readLong();
        Title = in.readString();
        Url = in.readString();
        ImageUrl = in.readString();
        IdManga = in.readLong();
        Time = in.readString();
        Group = in.readInt();
        IndexOfGroup = in.readInt();
        isRead = in.readInt() == 1;
        isDownloaded = in.readInt() == 1;
        // listImage already holds the empty list from its field initializer, which runs before
        // this body, so readTypedList fills that list in place. Title, Url and Time are
        // overwritten, so a null that was written comes back as null, not "".
        in.readTypedList(listImage, HTImage.CREATOR);
    }

    public static final Creator<HTChap> CREATOR = new Creator<HTChap>() {
        @Override
        public HTChap createFromParcel(Parcel in) {
            return new HTChap(in);
        }

        @Override
        public HTChap[] newArray(int size) {
            return new HTChap[size];
        }
    };
}
