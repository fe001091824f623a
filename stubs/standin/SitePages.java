// Part of the stand-in server for the manga website (see StandInServer): renders the site's pages
// from SiteData in the markup the app's scraper (app.di.MangaScraper) reads. Every link is an
// absolute URL on the server, so it reads the same as an attribute or as a resolved URL.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class SitePages {

    private final SiteData data;
    private final String base;

    SitePages(SiteData data, String base) {
        this.data = data;
        this.base = base;
    }

    String mangaUrl(SiteData.Manga m) {
        return base + "/manga/" + m.slug;
    }

    String chapterUrl(SiteData.Manga m, int stream, SiteData.Chapter c) {
        return mangaUrl(m) + "/s" + stream + "/c" + c.n;
    }

    String coverUrl(SiteData.Manga m) {
        return base + "/img/cover/" + m.slug + ".png";
    }

    String pageImageUrl(SiteData.Manga m, int stream, SiteData.Chapter c, int page) {
        return base + "/img/" + m.slug + "/s" + stream + "/c" + c.n + "/" + page + ".png";
    }

    /**
     * The main page: genres with their counts, the latest updates, the popular list, and below
     * them the ranking list (one page of all mangas in the requested order, with its paging bar).
     */
    String home(List<SiteData.Manga> ranking, int page, int pageSize, String nextUrl) {
        StringBuilder sb = head("Stand-in manga site");
        genres(sb);
        sb.append("<h2>Latest updates</h2>\n<div class=\"bd ls1\">\n");
        for (SiteData.Manga m : data.query(null, null, null, null, "update")) {
            sb.append("<div><a class=\"cover\" href=\"").append(esc(mangaUrl(m))).append("\" title=\"")
                .append(esc(m.title)).append("\"><img src=\"").append(esc(coverUrl(m))).append("\"></a>")
                .append("<h3>").append(esc(m.title)).append("</h3><ul>");
            for (SiteData.Chapter c : newest(m, 2))
                sb.append("<li>").append(esc(c.title)).append("</li>");
            sb.append("</ul></div>\n");
        }
        sb.append("</div>\n<h2>Popular</h2>\n<div id=\"switch-cnt\"><ul class=\"screen thm-list\">\n");
        for (SiteData.Manga m : data.query(null, null, null, null, "views")) {
            sb.append("<li><a href=\"").append(esc(mangaUrl(m))).append("\" title=\"").append(esc(m.title))
                .append("\"><img _src=\"").append(esc(coverUrl(m))).append("\"><span>")
                .append(esc(m.title)).append("</span></a></li>\n");
        }
        sb.append("</ul></div>\n<h2>Ranking</h2>\n");
        list(sb, ranking, page, pageSize, nextUrl);
        return sb.append("</body></html>\n").toString();
    }

    /** The genre index: the main page's genre list alone. */
    String genreIndex() {
        StringBuilder sb = head("Genres");
        genres(sb);
        return sb.append("</body></html>\n").toString();
    }

    private void genres(StringBuilder sb) {
        sb.append("<div class=\"genres\"><ul>\n");
        for (SiteData.Genre g : data.genres) {
            sb.append("<li><a href=\"").append(esc(base + "/genre/" + g.slug)).append("\">").append(esc(g.title))
                .append("</a> <span class=\"count\">").append(data.genreCount(g.slug)).append("</span></li>\n");
        }
        sb.append("</ul></div>\n");
    }

    /** A list page (latest, a genre, a search): one page of mangas and its paging bar. */
    String listPage(String title, List<SiteData.Manga> mangas, int page, int pageSize, String nextUrl) {
        StringBuilder sb = head(title);
        sb.append("<h1>").append(esc(title)).append("</h1>\n");
        list(sb, mangas, page, pageSize, nextUrl);
        return sb.append("</body></html>\n").toString();
    }

    /**
     * One page of a list, given twice: as div.ls1 items (read by loadMangaPage from the item's ul
     * and by loadRankedMangas from its div.pl-2) and as div.manga-list table items (read by
     * loadMangaListWithFields); then the paging bar, whose last li holds a link only when a next
     * page exists.
     */
    private void list(StringBuilder sb, List<SiteData.Manga> all, int page, int pageSize, String nextUrl) {
        int from = Math.min(all.size(), (page - 1) * pageSize);
        List<SiteData.Manga> items = all.subList(from, Math.min(all.size(), from + pageSize));
        sb.append("<div class=\"ls1\">\n");
        int rank = from;
        for (SiteData.Manga m : items) {
            String url = esc(mangaUrl(m));
            String title = esc(m.title);
            SiteData.Chapter latest = m.latest();
            sb.append("<div class=\"item\">\n<a class=\"cover\" href=\"").append(url).append("\" title=\"")
                .append(title).append("\"><img src=\"").append(esc(coverUrl(m))).append("\"></a>\n")
                .append("<div class=\"pl-2\"><h3><a href=\"").append(url).append("\">").append(title)
                .append("</a></h3><span class=\"rate\"><small class=\"ml-1\">").append(m.rating)
                .append("</small></span><div class=\"g\">").append(esc(m.status))
                .append("</div><span class=\"small\">").append(esc(m.summary)).append("</span></div>\n")
                .append("<ul><h3><a href=\"").append(url).append("\">").append(title).append("</a><i>")
                .append(++rank).append("</i></h3><li>").append(latest == null ? "" : esc(latest.title))
                .append("</li></ul>\n</div>\n");
        }
        sb.append("</div>\n<div class=\"manga-list\">\n");
        for (SiteData.Manga m : items) {
            sb.append("<div class=\"item\"><table><tbody><tr>\n<td><a class=\"cover\" href=\"")
                .append(esc(mangaUrl(m))).append("\"><img class=\"radius\" src=\"").append(esc(coverUrl(m)))
                .append("\"></a></td>\n<td><h2><a href=\"").append(esc(mangaUrl(m))).append("\" title=\"")
                .append(esc(m.title)).append("\">").append(esc(m.title)).append("</a></h2>\n")
                .append("<div class=\"rate\" title=\"").append(m.votes).append(" votes\"><i>").append(m.rating)
                .append("</i></div>\n<div class=\"info radius\"><div class=\"field\">").append(esc(m.summary))
                .append("</div><div class=\"field\">").append(esc(m.status)).append("</div><div class=\"field\">")
                .append(esc(m.source)).append("</div></div></td>\n</tr></tbody></table></div>\n");
        }
        sb.append("</div>\n<div id=\"paging-bar\" class=\"paging-bar\"><ul class=\"paging\">");
        int pages = Math.max(1, (all.size() + pageSize - 1) / pageSize);
        for (int p = 1; p <= pages; p++)
            sb.append(p == page ? "<li class=\"current\"><span>" + p + "</span></li>" : "<li><span>" + p + "</span></li>");
        sb.append(nextUrl != null ? "<li><a href=\"" + esc(nextUrl) + "\">Next</a></li>" : "<li class=\"disabled\"><span>Next</span></li>");
        sb.append("</ul></div>\n");
    }

    /**
     * A manga page: cover, the attribute table (an unlabeled first row holds the rating), the
     * summary, and one div#stream_N.stream per stream with its chapters grouped by volume, newest
     * volume and newest chapter first. Each chapter's em holds five links, the fifth being the
     * chapter itself.
     */
    String mangaPage(SiteData.Manga m) {
        StringBuilder sb = head(m.title);
        sb.append("<h1>").append(esc(m.title)).append("</h1>\n<div class=\"cover\"><img src=\"")
            .append(esc(coverUrl(m))).append("\"></div>\n<table class=\"attr\"><tbody>\n");
        String[][] rows = {
            {"", String.valueOf(m.rating)},
            {"Alternative", m.alternative},
            {"Author(s)", m.author},
            {"Artist(s)", m.artist},
            {"Genre(s)", data.genreTitles(m)},
            {"Type", m.type},
            {"Status", m.status},
            {"Views", String.valueOf(m.views)},
        };
        for (String[] row : rows)
            sb.append("<tr><th>").append(esc(row[0])).append("</th><td>").append(esc(row[1])).append("</td></tr>\n");
        sb.append("</tbody></table>\n<p class=\"summary\">").append(esc(m.summary)).append("</p>\n");
        for (Map.Entry<Integer, List<SiteData.Chapter>> e : m.streams.entrySet()) {
            int stream = e.getKey();
            List<SiteData.Chapter> chapters = new ArrayList<>(e.getValue());
            chapters.sort(Comparator.comparingInt((SiteData.Chapter c) -> c.volume).thenComparingInt(c -> c.n).reversed());
            sb.append("<div id=\"stream_").append(stream).append("\" class=\"stream\">\n");
            int volume = -1;
            for (SiteData.Chapter c : chapters) {
                if (c.volume != volume) {
                    if (volume != -1) sb.append("</ul></div>\n");
                    volume = c.volume;
                    sb.append("<div class=\"volume\"><h4>Volume ").append(volume).append("</h4><ul class=\"chapter\">\n");
                }
                String url = chapterUrl(m, stream, c);
                sb.append("<li><div><a href=\"").append(esc(url)).append("\">").append(esc(c.title))
                    .append("</a></div><em>");
                for (String view : new String[]{"/1", "/3", "/10", "/all", ""})
                    sb.append("<a href=\"").append(esc(url + view)).append("\">")
                        .append(view.isEmpty() ? "full" : view.substring(1)).append("</a>");
                sb.append("</em><span>").append(esc(c.date)).append("</span></li>\n");
            }
            if (volume != -1) sb.append("</ul></div>\n");
            sb.append("</div>\n");
        }
        return sb.append("</body></html>\n").toString();
    }

    /** A chapter page: its image list in a script, as var _load_pages = [{"n":..,"u":..},..]; */
    String chapterPage(SiteData.Manga m, int stream, SiteData.Chapter c) {
        StringBuilder sb = head(m.title + " " + c.title);
        sb.append("<h1>").append(esc(m.title)).append(" ").append(esc(c.title)).append("</h1>\n<script>\nvar _load_pages = [");
        for (int p = 1; p <= c.pages; p++) {
            if (p > 1) sb.append(",");
            sb.append("{\"n\":").append(p).append(",\"w\":").append(StandInServer.PAGE_W).append(",\"h\":")
                .append(StandInServer.PAGE_H).append(",\"u\":\"").append(pageImageUrl(m, stream, c, p)).append("\"}");
        }
        sb.append("];\n</script>\n");
        return sb.append("</body></html>\n").toString();
    }

    private static List<SiteData.Chapter> newest(SiteData.Manga m, int n) {
        List<SiteData.Chapter> all = new ArrayList<>();
        m.streams.values().forEach(all::addAll);
        all.sort(Comparator.comparing((SiteData.Chapter c) -> c.date).thenComparingInt(c -> c.n).reversed());
        return all.subList(0, Math.min(n, all.size()));
    }

    private static StringBuilder head(String title) {
        return new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
            .append(esc(title)).append("</title></head><body>\n");
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
