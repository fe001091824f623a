/*
 * Collects optional search filters through setters and turns them into a search URL on the
 * configured base address. buildUrl appends each non-blank filter as a key=value pair in a fixed
 * order: q, autart, genres, status, orderby.
 */
package obvelor.com.mangaauto.ui.main.search.filter;

import kotlin.text.StringsKt;

import obvelor.com.mangaauto.data.db.entity.Config;

public final class SearchUrlBuilder {
    private String query;
    private String status;
    private String orderBy;
    private String artist;
    private String genres;

    public final void setArtist(String artist) {
        this.artist = artist;
    }

    public final void setGenres(String genres) {
        this.genres = genres;
    }

    public final void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setQuery(String query) {
        this.query = query;
    }

    /**
     * The base URL is read from Config on every call. For example, query "abc" and status
     * "completed" with the other filters unset give base + "/search?q=abc&status=completed". If
     * every filter is null or blank, the result still ends in "/search?". Values are inserted as
     * given, without URL encoding.
     */
    public final String buildUrl() {
        String url = Config.Companion.getInstance().getBaseUrl() + "/search?";
        StringBuilder sb = new StringBuilder();
        String value = this.query;
        if (!(value == null || StringsKt.isBlank(value))) {
            sb.append("q=" + this.query);
        }

        value = this.artist;
        if (!(value == null || StringsKt.isBlank(value))) {
            // The separator is added only after an earlier pair, so the first pair written follows
            // '?' directly.
            if (sb.length() > 0) {
                sb.append("&");
            }

            sb.append("autart=" + this.artist);
        }

        value = this.genres;
        if (!(value == null || StringsKt.isBlank(value))) {
            if (sb.length() > 0) {
                sb.append("&");
            }

            sb.append("genres=" + this.genres);
        }

        value = this.status;
        if (!(value == null || StringsKt.isBlank(value))) {
            if (sb.length() > 0) {
                sb.append("&");
            }

            sb.append("status=" + this.status);
        }

        value = this.orderBy;
        if (!(value == null || StringsKt.isBlank(value))) {
            if (sb.length() > 0) {
                sb.append("&");
            }

            sb.append("orderby=" + this.orderBy);
        }

        return url + sb.toString();
    }
}
