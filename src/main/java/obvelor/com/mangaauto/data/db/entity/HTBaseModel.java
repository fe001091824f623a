/*
 * Plain mutable holder for an id, title, url and image url. It does no validation, and the fields
 * stay 0 or null until their setters run.
 */
package obvelor.com.mangaauto.data.db.entity;

public class HTBaseModel {
    private long Id;
    private String Title;
    private String Url;

    /**
     * Every accessor is final, so subclasses inherit these getters and setters unchanged and
     * cannot override them.
     */
    public final String getImageUrl() {
        return ImageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    private String ImageUrl;

    public final long getId() {
        return Id;
    }

    public final void setId(long id) {
        Id = id;
    }

    public final String getTitle() {
        return Title;
    }

    public final void setTitle(String title) {
        Title = title;
    }

    public final String getUrl() {
        return Url;
    }

    public final void setUrl(String url) {
        Url = url;
    }
}
