/*
 * Holds one manga as stored in htmanga_table, along with data kept only in memory, and moves all
 * of it between screens in a Parcel. The id, title, url and image url live in HTBaseModel and are
 * reached through its accessors. writeToParcel and the Parcel constructor must list fields in the
 * same order. The chapters of each stream are written as a count followed by pairs of stream id
 * and chapter list. IsAds is never written, so an unparcelled copy is never an ad slot.
 */
package obvelor.com.mangaauto.data.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A row of htmanga_table. Details is kept as a JSON object string; detailsInfo and chaptersByStream (the
 * chapters of each stream, by stream id) have no column.
 */
public class HTManga extends HTBaseModel implements Parcelable {
    private String Time;
    private double Rate;
    private String Vote;
    private String Info1;
    private String Info2;
    private String Info3;
    /**
     * Starts as an empty LinkedHashMap, so details keep their insertion order; the DAO and the
     * Parcel constructor both fill this same map rather than replacing it.
     */
    private Map<String, String> Details = new LinkedHashMap<>();
    private String Genres;
    private String Summary;
    private boolean IsFavorite;
    private boolean IsRecent;
    private long ChapReading;
    private int ServerReading;

    /** Marks a list row as an ad slot (MangaListAdapter2 shows an ad there); not stored. */
    private transient boolean IsAds;

    public Map<String, String> detailsInfo = new LinkedHashMap<>();
    public Map<Integer, List<HTChap>> chaptersByStream = new HashMap<>();

    public HTManga() {
    }

    public HTManga(long id, String title, String url, String imageUrl, String time) {
        setId(id);
        setTitle(title);
        setUrl(url);
        setImageUrl(imageUrl);
        Time = time;
    }

    /**
     * The status argument is kept in Info2 and summary in Info1; the Summary field itself stays
     * null.
     */
    public HTManga(long id, String title, String url, String imageUrl, String time, double rate, String status, String summary) {
        this(id, title, url, imageUrl, time);
        Rate = rate;
        Info2 = status;
        Info1 = summary;
    }

    public String getTime() { return Time; }
    public void setTime(String time) { Time = time; }
    public double getRate() { return Rate; }
    public void setRate(double rate) { Rate = rate; }
    public String getVote() { return Vote; }
    public void setVote(String vote) { Vote = vote; }
    public String getInfo1() { return Info1; }
    public void setInfo1(String info1) { Info1 = info1; }
    public String getInfo2() { return Info2; }
    public void setInfo2(String info2) { Info2 = info2; }
    public String getInfo3() { return Info3; }
    public void setInfo3(String info3) { Info3 = info3; }
    public Map<String, String> getDetails() { return Details; }
    public void setDetails(Map<String, String> details) { Details = details; }
    public String getGenres() { return Genres; }
    public void setGenres(String genres) { Genres = genres; }
    public String getSummary() { return Summary; }
    public void setSummary(String summary) { Summary = summary; }
    public boolean getIsFavorite() { return IsFavorite; }
    public void setIsFavorite(boolean isFavorite) { IsFavorite = isFavorite; }
    public boolean getIsRecent() { return IsRecent; }
    public void setIsRecent(boolean isRecent) { IsRecent = isRecent; }
    public long getChapReading() { return ChapReading; }
    public void setChapReading(long chapReading) { ChapReading = chapReading; }
    public int getServerReading() { return ServerReading; }
    public void setServerReading(int serverReading) { ServerReading = serverReading; }
    public Map<String, String> getDetailsInfo() { return detailsInfo; }
    public void setDetailsInfo(Map<String, String> detailsInfo) { this.detailsInfo = detailsInfo; }
    public Map<Integer, List<HTChap>> getChaptersByStream() { return chaptersByStream; }
    public boolean isAds() { return IsAds; }
    public void setAds(boolean ads) { IsAds = ads; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(getTitle());
        dest.writeString(getUrl());
        dest.writeString(getImageUrl());
        dest.writeString(Time);
        dest.writeDouble(Rate);
        dest.writeString(Vote);
        dest.writeString(Info1);
        dest.writeString(Info2);
        dest.writeString(Info3);
        dest.writeMap(Details);
        dest.writeString(Genres);
        dest.writeString(Summary);
        dest.writeInt(IsFavorite ? 1 : 0);
        dest.writeInt(IsRecent ? 1 : 0);
        dest.writeLong(ChapReading);
        dest.writeInt(ServerReading);
        dest.writeMap(detailsInfo);
        // Streams 1 and 2 holding 3 and 5 chapters are written as 2, then 1 with its 3 chapters,
        // then 2 with its 5. HashMap order decides which pair goes first, and that does not matter
        // because reading puts each list under its own key.
        dest.writeInt(chaptersByStream.size());
        for (Map.Entry<Integer, List<HTChap>> entry : chaptersByStream.entrySet()) {
            dest.writeInt(entry.getKey());
            dest.writeTypedList(entry.getValue());
        }
    }

    protected HTManga(Parcel in) {
        setId(in.readLong());
        setTitle(in.readString());
        setUrl(in.readString());
        setImageUrl(in.readString());
        Time = in.readString();
        Rate = in.readDouble();
        Vote = in.readString();
        Info1 = in.readString();
        Info2 = in.readString();
        Info3 = in.readString();
        in.readMap(Details, String.class.getClassLoader());
        Genres = in.readString();
        Summary = in.readString();
        IsFavorite = in.readInt() == 1;
        IsRecent = in.readInt() == 1;
        ChapReading = in.readLong();
        ServerReading = in.readInt();
        in.readMap(detailsInfo, String.class.getClassLoader());
        // Counts down from the count written before the pairs, so a count of 0 leaves
        // chaptersByStream empty; each list is a new ArrayList from createTypedArrayList.
        for (int i = in.readInt(); i > 0; i--) {
            int stream = in.readInt();
            chaptersByStream.put(stream, in.createTypedArrayList(HTChap.CREATOR));
        }
    }

    public static final Creator<HTManga> CREATOR = new Creator<HTManga>() {
        @Override
        public HTManga createFromParcel(Parcel in) {
            return new HTManga(in);
        }

        @Override
        public HTManga[] newArray(int size) {
            return new HTManga[size];
        }
    };
}
