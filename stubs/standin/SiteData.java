// Part of the stand-in server for the manga website (see StandInServer): the site's data set, read
// from site.json beside this file and held in memory, with the searches, filters and orderings the
// site's list pages compute. Tests may change it at run time (addChapter).
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SiteData {

    /** The orderby values the list pages understand, in the order a ranking filter lists them. */
    public static final List<String> ORDERS = List.of("views", "rating", "update", "title");

    public static final class Genre {
        public String slug;
        public String title;
    }

    public static final class Chapter {
        public int n;
        public String title;
        public String date;
        public int pages;
        public int volume = 1;
    }

    public static final class Manga {
        public String slug;
        public String title;
        public String alternative = "";
        public String author = "";
        public String artist = "";
        public String type = "Manga";
        public String status = "Ongoing";
        public List<String> genres = new ArrayList<>();
        public long views;
        public double rating;
        public int votes;
        public String source = "";
        public String summary = "";
        /** Chapters of each stream (server) id, in any order. */
        public Map<Integer, List<Chapter>> streams = new LinkedHashMap<>();

        /** The newest chapter over all streams: the latest date, then the highest number. */
        public Chapter latest() {
            Chapter best = null;
            for (List<Chapter> list : streams.values())
                for (Chapter c : list)
                    if (best == null || c.date.compareTo(best.date) > 0
                            || (c.date.equals(best.date) && c.n > best.n))
                        best = c;
            return best;
        }

        public String updated() {
            Chapter c = latest();
            return c == null ? "" : c.date;
        }

        public Chapter chapter(int stream, int n) {
            for (Chapter c : streams.getOrDefault(stream, List.of()))
                if (c.n == n) return c;
            return null;
        }
    }

    public List<Genre> genres = new ArrayList<>();
    public List<Manga> mangas = new ArrayList<>();

    public static SiteData load(Path file) throws IOException {
        return new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), SiteData.class);
    }

    public synchronized Genre genre(String slug) {
        for (Genre g : genres) if (g.slug.equals(slug)) return g;
        return null;
    }

    public synchronized Manga manga(String slug) {
        for (Manga m : mangas) if (m.slug.equals(slug)) return m;
        return null;
    }

    public synchronized int genreCount(String slug) {
        int n = 0;
        for (Manga m : mangas) if (m.genres.contains(slug)) n++;
        return n;
    }

    /** Genre titles of a manga, joined with ", ", in the data set's genre order. */
    public synchronized String genreTitles(Manga m) {
        List<String> titles = new ArrayList<>();
        for (Genre g : genres) if (m.genres.contains(g.slug)) titles.add(g.title);
        return String.join(", ", titles);
    }

    /**
     * The mangas matching every given filter (null or blank filters match all), in the given
     * order (one of ORDERS; anything else orders by views). q matches the title or alternative
     * names, autart the author or artist, both as case-insensitive substrings; a manga must have
     * every genre slug in genreSlugs; status is compared ignoring case.
     */
    public synchronized List<Manga> query(String q, String autart, List<String> genreSlugs,
            String status, String order) {
        List<Manga> out = new ArrayList<>();
        for (Manga m : mangas) {
            if (!blank(q) && !(has(m.title, q) || has(m.alternative, q))) continue;
            if (!blank(autart) && !(has(m.author, autart) || has(m.artist, autart))) continue;
            if (genreSlugs != null && !m.genres.containsAll(genreSlugs)) continue;
            if (!blank(status) && !m.status.equalsIgnoreCase(status.trim())) continue;
            out.add(m);
        }
        Comparator<Manga> cmp;
        switch (order == null ? "" : order) {
            case "rating": cmp = Comparator.comparingDouble((Manga m) -> m.rating).reversed(); break;
            case "update": cmp = Comparator.comparing(Manga::updated).reversed(); break;
            case "title": cmp = Comparator.comparing((Manga m) -> m.title.toLowerCase(Locale.ROOT)); break;
            default: cmp = Comparator.comparingLong((Manga m) -> m.views).reversed();
        }
        out.sort(cmp.thenComparing(m -> m.slug));
        return out;
    }

    /**
     * Adds a chapter, dated today, to a manga's stream (created when missing), numbered one past
     * the stream's highest number, in the stream's newest volume. Returns it; null when the
     * manga does not exist.
     */
    public synchronized Chapter addChapter(String slug, int stream, String title, int pages) {
        Manga m = manga(slug);
        if (m == null) return null;
        List<Chapter> list = m.streams.computeIfAbsent(stream, k -> new ArrayList<>());
        Chapter c = new Chapter();
        for (Chapter old : list) {
            c.n = Math.max(c.n, old.n);
            c.volume = Math.max(c.volume, old.volume);
        }
        c.n++;
        c.title = title != null ? title : "Ch." + c.n;
        c.date = LocalDate.now().toString();
        c.pages = pages;
        list.add(c);
        return c;
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static boolean has(String field, String part) {
        return field != null && field.toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
    }
}
