/*
 * STAND-IN for the outside web services the program calls (lyrics search, MusicBrainz artist and
 * release search, Wikidata image claims, Wikimedia Commons files, Cover Art Archive), which can't be
 * reached here. One small HTTPS server on the loopback address answers their requests from a folder
 * of local data, in the formats the program parses, searching the data for real:
 *
 *   lyrics/<artist> - <title>.lrc and .txt   synced and plain lyrics, searched by artist and title
 *   artists.tsv    mbid, name, wikidata id, image file (one artist a line, tab-separated)
 *   releases.tsv   mbid, title, artist, cover image file (one release a line)
 *   images/        the image files named in the two tables
 *
 * start() points the program at it: it sets the system properties that hold each service's base
 * address (lrclib.url, musicbrainz.url, wikidata.url, commons.url, coverartarchive.url) and makes
 * this JVM trust the server's self-signed certificate, made with the JDK's keytool at start.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one HTTPS server on a free loopback port: start() serves it, and handle routes each request
 * by path to lookups over the data folder's lyrics files, two tab-separated tables and images. The
 * tables and files are read again on every request, so data written after start is seen. start()
 * must run before any request, because redirect and image URLs are built from base. It also sets
 * JVM-wide HTTPS defaults and system properties, which stop() leaves in place.
 */
public class WebServicesServer {

    final File data;
    HttpsServer server;
    String base;

    public WebServicesServer(File data) {
        this.data = data;
    }

    /** Starts the server on a free loopback port and points the program's service settings at it. */
    public String start() throws Exception {
        SSLContext ssl = selfSignedContext();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        base = "https://127.0.0.1:" + server.getAddress().getPort();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> host.equals("127.0.0.1"));
        for (String service : new String[]{"lrclib", "musicbrainz", "wikidata", "commons", "coverartarchive"}) {
            System.setProperty(service + ".url", base + "/" + service);
        }
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = param(exchange, "query");
        try {
            if (path.equals("/lrclib/api/search")) {
                send(exchange, 200, searchLyrics(param(exchange, "q")).toString());
            } else if (path.equals("/musicbrainz/ws/2/artist/")) {
                send(exchange, 200, new JSONObject().put("artists", search("artists.tsv", query, limit(exchange))).toString());
            } else if (path.startsWith("/musicbrainz/ws/2/artist/")) {
                send(exchange, 200, artistRelations(path.substring(path.lastIndexOf('/') + 1)));
            } else if (path.equals("/musicbrainz/ws/2/release/")) {
                send(exchange, 200, new JSONObject().put("releases", search("releases.tsv", query, limit(exchange))).toString());
            } else if (path.equals("/wikidata/w/api.php")) {
                send(exchange, 200, imageClaims(param(exchange, "entity")));
            } else if (path.equals("/commons/w/index.php")) {
                // Commons file titles take underscores for spaces
                String file = param(exchange, "title").replace("Special:Redirect/file/", "");
                if (!new File(data, "images/" + file).exists()) {
                    file = file.replace('_', ' ');
                }
                exchange.getResponseHeaders().add("Location", base + "/commons/files/" + URLEncoder.encode(file, "UTF-8").replace("+", "%20"));
                send(exchange, 302, "");
            } else if (path.startsWith("/commons/files/") || path.startsWith("/coverartarchive/files/")) {
                sendFile(exchange, new File(data, "images/" + URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8")));
            } else if (path.startsWith("/coverartarchive/release/")) {
                String mbid = path.split("/")[3];
                String cover = column("releases.tsv", mbid, 3);
                if (cover == null) {
                    send(exchange, 404, "");
                } else {
                    String url = base + "/coverartarchive/files/" + cover;
                    JSONObject thumbnails = new JSONObject().put("small", url).put("large", url).put("1200", url);
                    // Only the image and thumbnail URLs are given, not the other fields the Cover
                    // Art Archive lists for each image, and all three sizes point at the same
                    // file.
                    send(exchange, 200, new JSONObject().put("images", new JSONArray().put(new JSONObject().put("image", url).put("thumbnails", thumbnails))).toString());
                }
            } else {
                send(exchange, 404, "");
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    /** Lyrics files whose "artist - title" name holds every word of the query. */
    JSONArray searchLyrics(String q) throws Exception {
        JSONArray results = new JSONArray();
        File[] files = new File(data, "lyrics").listFiles();
        if (files == null) {
            return results;
        }
        List<String> names = new ArrayList<>();
        for (File f : files) {
            String name = f.getName().substring(0, f.getName().lastIndexOf('.'));
            if (!names.contains(name) && matches(name, q)) {
                names.add(name);
            }
        }
        names.sort(null);
        for (String name : names) {
            String[] parts = name.split(" - ", 2);
            // Result ids are positions counted from 1, not the lyrics service's own record ids.
            results.put(new JSONObject().put("id", results.length() + 1)
                    .put("artistName", parts[0]).put("trackName", parts.length > 1 ? parts[1] : "")
                    .put("syncedLyrics", text(new File(data, "lyrics/" + name + ".lrc")))
                    .put("plainLyrics", text(new File(data, "lyrics/" + name + ".txt"))));
        }
        return results;
    }

    /** Rows whose name (a release's with its artist) holds every word of the query, best matches first. */
    JSONArray search(String table, String query, int limit) throws Exception {
        boolean releases = table.startsWith("releases");
        List<String[]> found = new ArrayList<>();
        for (String[] row : rows(table)) {
            if (matches(releases ? row[1] + " " + row[2] : row[1], query)) {
                found.add(row);
            }
        }
        found.sort((a, b) -> Boolean.compare(!a[1].equalsIgnoreCase(query), !b[1].equalsIgnoreCase(query)));
        JSONArray results = new JSONArray();
        for (String[] row : found.subList(0, Math.min(limit, found.size()))) {
            // Scores are fixed at 100 for an exact name match and 90 otherwise, unlike
            // MusicBrainz, whose scores grade relevance from 0 to 100.
            int score = row[1].equalsIgnoreCase(query) ? 100 : 90;
            results.put(new JSONObject().put("id", row[0]).put(releases ? "title" : "name", row[1]).put("score", score));
        }
        return results;
    }

    String artistRelations(String mbid) throws Exception {
        JSONArray relations = new JSONArray();
        String qid = column("artists.tsv", mbid, 2);
        if (qid != null && !qid.isEmpty()) {
            relations.put(new JSONObject().put("type", "wikidata")
                    .put("url", new JSONObject().put("resource", base + "/wikidata/wiki/" + qid)));
        }
        // Relations are returned whatever the request's inc parameter says, whereas MusicBrainz
        // includes URL relations only when inc asks for url-rels.
        return new JSONObject().put("id", mbid).put("relations", relations).toString();
    }

    String imageClaims(String qid) throws Exception {
        JSONArray p18 = new JSONArray();
        for (String[] row : rows("artists.tsv")) {
            if (row.length > 3 && row[2].equals(qid)) {
                p18.put(new JSONObject().put("mainsnak", new JSONObject().put("datavalue", new JSONObject().put("value", row[3]))));
            }
        }
        return new JSONObject().put("claims", new JSONObject().put("P18", p18)).toString();
    }

    String column(String table, String id, int column) throws IOException {
        for (String[] row : rows(table)) {
            if (row[0].equals(id) && row.length > column) {
                return row[column];
            }
        }
        return null;
    }

    List<String[]> rows(String table) throws IOException {
        List<String[]> rows = new ArrayList<>();
        File file = new File(data, table);
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    rows.add(line.split("\t"));
                }
            }
        }
        return rows;
    }

    static boolean matches(String name, String query) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!lower.contains(word)) {
                return false;
            }
        }
        return true;
    }

    static Object text(File file) throws IOException {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : JSONObject.NULL;
    }

    static String param(HttpExchange exchange, String name) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return "";
    }

    static int limit(HttpExchange exchange) throws IOException {
        String limit = param(exchange, "limit");
        return limit.isEmpty() ? 25 : Integer.parseInt(limit);
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "");
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody(); FileInputStream in = new FileInputStream(file)) {
            in.transferTo(out);
        }
    }

    /** A key pair and self-signed certificate for 127.0.0.1, made by the JDK's keytool. */
    static SSLContext selfSignedContext() throws Exception {
        File store = File.createTempFile("webstub", ".p12");
        store.delete();
        char[] password = "stand-in".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(password), "-keypass", new String(password)).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ssl;
    }
}
