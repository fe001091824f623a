// Stand-in server for the two servers the app cannot reach here: the remote config file
// (app.config.download.ConfigDownloader) and the manga website (app.di.MangaScraper). A small HTTP
// server on 127.0.0.1 (JDK com.sun.net.httpserver), started by the tests that need it and by the
// app's run command. It serves the config JSON (app_config.json beside this file, with BaseUrl set
// to this server) and the site's pages, rendered from the data set in site.json beside this file,
// with paging, genre filtering, ordering and search computed from the data and the request, and
// solid-colour placeholder PNGs for covers and chapter pages.
//
// URLs (BASE = url()):
//   BASE/app_config.json                          config JSON (query ignored)
//   BASE/ and BASE/?orderby=O&page=N               main page: genres, latest, popular, ranking list
//   BASE/latest?page=N                             list, newest update first
//   BASE/genre                                     genre index
//   BASE/genre/SLUG?orderby=O&page=N               list of one genre
//   BASE/search?q=&autart=&genres=a,b&status=&orderby=&page=N   search list
//   BASE/manga/SLUG                                manga page (details, streams, chapters)
//   BASE/manga/SLUG/sS/cN[/VIEW]                   chapter page (var _load_pages)
//   BASE/img/cover/SLUG.png, BASE/img/SLUG/sS/cN/P.png   images
// O is one of SiteData.ORDERS; it may also be given as a bare key ("BASE?views") or as
// "orderby=O" inside the orderby value. Unknown paths answer 404.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    static final int PAGE_W = 60, PAGE_H = 90, COVER_W = 45, COVER_H = 60;
    private static final Pattern CHAPTER = Pattern.compile("/manga/([^/]+)/s(\\d+)/c(\\d+)(/[^/]*)?");
    private static final Pattern PAGE_IMAGE = Pattern.compile("/img/([^/]+)/s(\\d+)/c(\\d+)/(\\d+)\\.png");
    private static final Pattern COVER = Pattern.compile("/img/cover/([^/]+)\\.png");

    private final SiteData data;
    private final JsonObject config;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private volatile int pageSize = 3;
    private HttpServer server;
    private ExecutorService executor;
    private SitePages pages;

    /** Reads the data set from stubs/standin/ under the working directory (the project root). */
    public StandInServer() throws IOException {
        this(Paths.get(System.getProperty("standin.dir", "stubs/standin")));
    }

    /** Reads site.json and app_config.json from dir. */
    public StandInServer(Path dir) throws IOException {
        data = SiteData.load(dir.resolve("site.json"));
        config = new Gson().fromJson(Files.readString(dir.resolve("app_config.json"), StandardCharsets.UTF_8), JsonObject.class);
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port). Returns this. */
    public synchronized StandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        pages = new SitePages(data, url());
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The base address, e.g. http://127.0.0.1:41234 (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String configUrl() {
        return url() + "/app_config.json";
    }

    public String mangaUrl(String slug) {
        return url() + "/manga/" + slug;
    }

    /** The data set the pages are rendered from; synchronize on it to read it while serving. */
    public SiteData data() {
        return data;
    }

    /** Overrides a config key (Boolean, Number, String or a List of them); null removes it. */
    public void setConfig(String key, Object value) {
        synchronized (config) {
            if (value == null) config.remove(key);
            else config.add(key, new Gson().toJsonTree(value));
        }
    }

    /** The config JSON as served: the file's keys, the overrides, and BaseUrl = url(). */
    public String configJson() {
        synchronized (config) {
            JsonObject served = config.deepCopy();
            served.addProperty("BaseUrl", url());
            return served.toString();
        }
    }

    /** Mangas per list page (default 3). */
    public void setPageSize(int pageSize) {
        this.pageSize = Math.max(1, pageSize);
    }

    /**
     * Adds a chapter dated today to a manga's stream (see SiteData.addChapter) and returns its
     * page URL; null when the manga does not exist.
     */
    public String addChapter(String slug, int stream, String title, int pageCount) {
        synchronized (data) {
            SiteData.Chapter c = data.addChapter(slug, stream, title, pageCount);
            return c == null ? null : pages.chapterUrl(data.manga(slug), stream, c);
        }
    }

    /** Paths and queries of the requests received so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            requests.add(rawQuery == null ? path : path + "?" + rawQuery);
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            List<String[]> query = parseQuery(rawQuery);
            if (path.equals("/app_config.json")) {
                send(ex, 200, "application/json; charset=utf-8", configJson().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                byte[] png = image(path);
                if (png == null) notFound(ex);
                else send(ex, 200, "image/png", png);
            } else {
                String html;
                synchronized (data) {
                    html = page(path, query);
                }
                if (html == null) notFound(ex);
                else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The HTML for a site path, or null when there is no such page. */
    private String page(String path, List<String[]> query) {
        String order = order(query);
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(param(query, "page")));
        } catch (NumberFormatException | NullPointerException ignored) {
        }
        if (path.equals("/")) {
            List<SiteData.Manga> list = data.query(null, null, null, null, order);
            return pages.home(list, page, pageSize, next(path, query, page, list.size()));
        }
        if (path.equals("/latest")) {
            List<SiteData.Manga> list = data.query(null, null, null, null, order != null ? order : "update");
            return pages.listPage("Latest releases", list, page, pageSize, next(path, query, page, list.size()));
        }
        if (path.equals("/genre")) return pages.genreIndex();
        if (path.startsWith("/genre/")) {
            SiteData.Genre genre = data.genre(path.substring("/genre/".length()));
            if (genre == null) return null;
            List<SiteData.Manga> list = data.query(null, null, List.of(genre.slug), null, order);
            return pages.listPage(genre.title, list, page, pageSize, next(path, query, page, list.size()));
        }
        if (path.equals("/search")) {
            String genres = param(query, "genres");
            List<String> slugs = genres == null || genres.isBlank() ? null
                : Arrays.stream(genres.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
            List<SiteData.Manga> list = data.query(param(query, "q"), param(query, "autart"), slugs,
                param(query, "status"), order);
            return pages.listPage("Search", list, page, pageSize, next(path, query, page, list.size()));
        }
        if (path.startsWith("/manga/")) {
            Matcher m = CHAPTER.matcher(path);
            if (m.matches()) {
                SiteData.Manga manga = data.manga(m.group(1));
                int stream = Integer.parseInt(m.group(2));
                SiteData.Chapter c = manga == null ? null : manga.chapter(stream, Integer.parseInt(m.group(3)));
                return c == null ? null : pages.chapterPage(manga, stream, c);
            }
            SiteData.Manga manga = data.manga(path.substring("/manga/".length()));
            return manga == null ? null : pages.mangaPage(manga);
        }
        return null;
    }

    /** The requested order: the orderby value (less a repeated "orderby=" prefix) or a bare known key. */
    private static String order(List<String[]> query) {
        String o = param(query, "orderby");
        if (o != null) {
            if (o.startsWith("orderby=")) o = o.substring("orderby=".length());
            return SiteData.ORDERS.contains(o) ? o : null;
        }
        for (String[] p : query)
            if (p[1] == null && SiteData.ORDERS.contains(p[0])) return p[0];
        return null;
    }

    /** The same path and query with page+1, or null when this is the last page. */
    private String next(String path, List<String[]> query, int page, int total) {
        if ((long) page * pageSize >= total) return null;
        StringBuilder sb = new StringBuilder(url()).append(path).append('?');
        for (String[] p : query) {
            if (p[0].equals("page")) continue;
            sb.append(enc(p[0]));
            if (p[1] != null) sb.append('=').append(enc(p[1]));
            sb.append('&');
        }
        return sb.append("page=").append(page + 1).toString();
    }

    private byte[] image(String path) {
        Matcher m = COVER.matcher(path);
        if (m.matches()) {
            if (data.manga(m.group(1)) == null) return null;
            return images.computeIfAbsent(path, p -> png(p, COVER_W, COVER_H));
        }
        m = PAGE_IMAGE.matcher(path);
        if (!m.matches()) return null;
        synchronized (data) {
            SiteData.Manga manga = data.manga(m.group(1));
            SiteData.Chapter c = manga == null ? null
                : manga.chapter(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            int page = Integer.parseInt(m.group(4));
            if (c == null || page < 1 || page > c.pages) return null;
        }
        return images.computeIfAbsent(path, p -> png(p, PAGE_W, PAGE_H));
    }

    /** A PNG of one solid colour chosen from the path. */
    private static byte[] png(String path, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.5f, 0.9f);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static List<String[]> parseQuery(String raw) {
        List<String[]> out = new ArrayList<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            out.add(eq < 0 ? new String[]{dec(part), null}
                : new String[]{dec(part.substring(0, eq)), dec(part.substring(eq + 1))});
        }
        return out;
    }

    private static String param(List<String[]> query, String key) {
        for (String[] p : query) if (p[0].equals(key)) return p[1];
        return null;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * Runs the server until the process is stopped. Arguments: [port] [data-on|data-off]
     * (defaults 0 = a free port, and the config file's IsDataOn). Prints the address.
     */
    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer();
        if (args.length > 1) s.setConfig("IsDataOn", args[1].equals("data-on"));
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + s.url() + " (config: " + s.configUrl() + ")");
    }
}
