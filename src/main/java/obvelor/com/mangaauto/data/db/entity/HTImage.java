package obvelor.com.mangaauto.data.db.entity;

/**
 * A row of htimage_table: one page image of a chapter. OffUrl is the downloaded file's path ("" when
 * not downloaded); status is the page's loading state and progress its download percentage.
 */
public class HTImage {
    private long Id;
    private String Url = "";
    private long IdManga;
    private long IdChap;
    private String OffUrl = "";
    private int status;
    private int progress;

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
    public void setStatus(int status) { this.status = status; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }

    public void setStatusValue(int status) {
        this.status = status;
    }
}
