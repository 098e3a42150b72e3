/*
 * Stand-in for the news server at https://news.example/mobileapp.php, which can't be had here.
 * It answers the query parameters that the app's FetchNews sends by filtering the posts of
 * posts.json (newest first), and serves the pictures those posts name from images/. It speaks
 * TLS on 127.0.0.1:443 with the key that build/android.sh makes for news.example; the run's
 * hosts file and trust store point the app at it. The test run starts it through
 * NewsServerListener.
 */
package newsserver;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsServer {

    // Posts a list holds when the request sets no limit
    private static final int PAGE_SIZE = 10;

    private static SSLServerSocket server;

    private final List<JSONObject> posts = new ArrayList<>();
    private final Path images;

    NewsServer(Path dir) throws IOException, JSONException {
        JSONArray array = new JSONObject(new String(Files.readAllBytes(dir.resolve("posts.json")),
                StandardCharsets.UTF_8)).getJSONArray("posts");
        for (int i = 0; i < array.length(); i++) {
            posts.add(array.getJSONObject(i));
        }
        posts.sort(new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("pid"), a.optLong("pid"));
            }
        });
        images = dir.resolve("images");
    }

    /**
     * Starts the server once per JVM, with the data in stubs/newsserver and the key store in
     * target/, both taken from the working directory (the project's).
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        final NewsServer news = new NewsServer(Paths.get("stubs", "newsserver"));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/news-server.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Sets up the JDK's TLS tables now, before Robolectric puts Conscrypt first among the
        // security providers: Conscrypt can't describe some of the curves those tables list.
        ssl.createSSLEngine();

        server = (SSLServerSocket) ssl.getServerSocketFactory()
                .createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket client = server.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                news.answer(client);
                            }
                        });
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "news-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Answers one GET request and closes the connection. The request line is read as UTF-8, and
     * its query's values are percent-decoded.
     */
    private void answer(Socket client) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    StandardCharsets.UTF_8));
            String requestLine = in.readLine();
            String header;
            do {
                header = in.readLine();
            } while (header != null && !header.isEmpty());

            // "GET <target> HTTP/1.1", where the target may itself hold spaces
            String target = requestLine.substring(requestLine.indexOf(' ') + 1,
                    requestLine.lastIndexOf(' '));
            int mark = target.indexOf('?');
            String path = mark < 0 ? target : target.substring(0, mark);
            String query = mark < 0 ? "" : target.substring(mark + 1);

            byte[] body;
            String status = "200 OK";
            try {
                if (path.equals("/mobileapp.php")) {
                    body = posts(parseQuery(query));
                } else {
                    body = image(path);
                }
                if (body == null) {
                    status = "404 Not Found";
                    body = new byte[0];
                }
            } catch (Exception e) {
                status = "400 Bad Request";
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            // The client went away
        }
    }

    private byte[] image(String path) throws IOException {
        if (!path.startsWith("/images/")) {
            return null;
        }
        Path file = images.resolve(Paths.get(path).getFileName().toString());
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private byte[] posts(Map<String, String> query) throws JSONException {
        long after = number(query, "after");
        long before = number(query, "before");
        long category = number(query, "category");
        long author = number(query, "author");
        long limit = number(query, "limit");
        String path = query.getOrDefault("path", "");
        String search = query.getOrDefault("search", "").toLowerCase();

        List<JSONObject> found = new ArrayList<>();
        for (JSONObject post : posts) {
            long pid = post.getLong("pid");
            if ((after > 0 && pid <= after) || (before > 0 && pid >= before)
                    || (category > 0 && !inCategory(post, category))
                    || (author > 0 && post.getLong("post_author") != author)
                    || (!path.isEmpty() && !path.equals(URI.create(post.getString("link")).getPath()))
                    || (!search.isEmpty() && !(post.getString("post_title").toLowerCase().contains(search)
                    || post.getString("post_content").toLowerCase().contains(search)))) {
                continue;
            }
            found.add(post);
        }

        String cats = query.getOrDefault("cats", "");
        if (!cats.isEmpty()) {
            found = newestOfCategories(found, cats.split(","), query.getOrDefault("counts", "").split(","));
        } else {
            found = found.subList(0, (int) Math.min(found.size(), limit > 0 ? limit : PAGE_SIZE));
        }
        return new JSONObject().put("posts", new JSONArray(found)).toString()
                .getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The newest posts of each listed category, as many as its count says; a category past the
     * end of the counts takes the last count given. Newest first, each post once.
     */
    private List<JSONObject> newestOfCategories(List<JSONObject> found, String[] cats, String[] counts)
            throws JSONException {
        Set<JSONObject> chosen = new HashSet<>();
        for (int i = 0; i < cats.length; i++) {
            String count = counts[Math.min(i, counts.length - 1)];
            int left = count.isEmpty() ? PAGE_SIZE : Integer.parseInt(count);
            long cid = Long.parseLong(cats[i].trim());
            for (JSONObject post : found) {
                if (left > 0 && inCategory(post, cid)) {
                    chosen.add(post);
                    left--;
                }
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject post : found) {
            if (chosen.contains(post)) {
                list.add(post);
            }
        }
        return list;
    }

    private static boolean inCategory(JSONObject post, long cid) throws JSONException {
        JSONArray categories = post.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getLong("cid") == cid) {
                return true;
            }
        }
        return false;
    }

    private static long number(Map<String, String> query, String name) {
        String value = query.getOrDefault(name, "");
        return value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
