// Stand-in for the two web services the app calls and which cannot be reached here: the Wikipedia
// geosearch query (/w/api.php) with its thumbnails, and the Google geocoding API (/maps/api/geocode/json).
package com.quavator.advwikiwhere.host;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/**
 * Local HTTP/1.1 server answering from the rows of /places.tsv, one request per connection. It reads
 * the request line itself, since the app sends a raw '|' in ggscoord, which URI parsers refuse.
 */
public class ApiServer {
    private static final double EARTH_RADIUS = 6371008.8;
    private static final Color[] PALETTE = {
        new Color(0x4A7FB5), new Color(0xC0504D), new Color(0x6BA34A),
        new Color(0xD4A017), new Color(0x8064A2), new Color(0x4BACC6)
    };

    /** One row of places.tsv: pageid, title, lat, lon, address, thumb (y/n), extract. */
    private static class Place {
        final int pageid;
        final String title, address, extract;
        final double lat, lon;
        final boolean thumb;

        Place(String[] f) {
            pageid = Integer.parseInt(f[0].trim());
            title = f[1];
            lat = Double.parseDouble(f[2].trim());
            lon = Double.parseDouble(f[3].trim());
            address = f[4];
            thumb = f[5].trim().equalsIgnoreCase("y");
            extract = f[6];
        }
    }

    private final List<Place> places = new ArrayList<>();
    private final ExecutorService pool = Executors.newFixedThreadPool(4, ApiServer::daemon);
    private ServerSocket socket;

    private ApiServer() {
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer();
        s.load();
        s.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(s::acceptLoop).start();
        return s;
    }

    /** Base URL of the server, "http://127.0.0.1:port". */
    public String baseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** Stops the server and its threads. */
    public void stop() throws IOException {
        socket.close();
        pool.shutdownNow();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "ApiServer");
        t.setDaemon(true);
        return t;
    }

    private void load() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/places.tsv");
        if (in == null) {
            throw new IOException("places.tsv not on the classpath");
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            r.readLine();
            for (String line; (line = r.readLine()) != null; ) {
                String[] f = line.split("\t", -1);
                if (f.length >= 7) {
                    places.add(new Place(f));
                }
            }
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                pool.execute(() -> handle(c));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads one GET request (line and headers) and writes its answer. */
    private void handle(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            String host = null;
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                if (line.toLowerCase().startsWith("host:")) {
                    host = line.substring(5).trim();
                }
            }
            String target = request.length > 1 ? request[1] : "/";
            int mark = target.indexOf('?');
            String path = mark < 0 ? target : target.substring(0, mark);
            Map<String, String> q = parseQuery(mark < 0 ? null : target.substring(mark + 1));
            OutputStream out = c.getOutputStream();
            if (path.equals("/w/api.php")) {
                send(out, 200, "application/json; charset=utf-8", geosearch(q, host != null ? "http://" + host : baseUrl()));
            } else if (path.equals("/maps/api/geocode/json")) {
                send(out, 200, "application/json; charset=utf-8", geocode(q));
            } else if (path.matches("/thumb/\\d{1,9}\\.png")
                    && places.stream().anyMatch(p -> path.equals("/thumb/" + p.pageid + ".png"))) {
                send(out, 200, "image/png", thumbnail(Integer.parseInt(path.replaceAll("\\D", ""))));
            } else {
                send(out, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException ignored) {
        }
    }

    /** A 320x240 PNG of one solid colour picked from the pageid. */
    private static byte[] thumbnail(int pageid) throws IOException {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(PALETTE[pageid % PALETTE.length]);
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    /**
     * Hits carry coordinates, an extract and, for rows marked y, a thumbnail, whatever prop the
     * request names, while the Wikipedia API returns only the properties asked for.
     */
    private byte[] geosearch(Map<String, String> q, String base) {
        double[] at = parseCoords(q.get("ggscoord"), "\\|");
        if (at == null) {
            return json("{\"error\":{\"code\":\"badcoord\",\"info\":\"Invalid coordinate provided\"}}");
        }
        double radius = parseNumber(q.get("ggsradius"), 10000);
        int limit = (int) parseNumber(q.get("ggslimit"), 10);
        int size = (int) parseNumber(q.get("pithumbsize"), 50);
        List<Place> hits = places.stream().filter(p -> distance(at, p) <= radius)
                .sorted(Comparator.comparingDouble(p -> distance(at, p))).limit(Math.max(limit, 0)).collect(Collectors.toList());
        if (hits.isEmpty()) {
            return json("{\"batchcomplete\":\"\"}");
        }
        StringBuilder sb = new StringBuilder("{\"batchcomplete\":\"\",\"query\":{\"pages\":{");
        for (int i = 0; i < hits.size(); i++) {
            Place p = hits.get(i);
            sb.append(i > 0 ? "," : "").append('"').append(p.pageid).append("\":{\"pageid\":").append(p.pageid)
                    .append(",\"ns\":0,\"title\":").append(quote(p.title)).append(",\"index\":").append(i + 1)
                    .append(",\"coordinates\":[{\"lat\":").append(p.lat).append(",\"lon\":").append(p.lon)
                    .append(",\"primary\":\"\",\"globe\":\"earth\"}]");
            if (p.thumb) {
                // The width listed is pithumbsize and the height three quarters of it, yet the PNG
                // served at this source is always 320x240; Wikipedia scales the thumbnail to the
                // requested size and lists its real dimensions.
                sb.append(",\"thumbnail\":{\"source\":").append(quote(base + "/thumb/" + p.pageid + ".png"))
                        .append(",\"width\":").append(size).append(",\"height\":").append(size * 3 / 4)
                        .append("},\"pageimage\":").append(quote(p.pageid + ".png"));
            }
            sb.append(",\"extract\":").append(quote(p.extract)).append('}');
        }
        return json(sb.append("}}}").toString());
    }

    /**
     * No key parameter is checked and at most one result comes back, unlike Google, which denies
     * requests without a valid key and may return several results.
     */
    private byte[] geocode(Map<String, String> q) {
        Place found;
        if (q.containsKey("latlng")) {
            double[] at = parseCoords(q.get("latlng"), ",");
            if (at == null) {
                return json("{\"results\":[],\"status\":\"INVALID_REQUEST\"}");
            }
            // The nearest row comes back however far it lies from latlng, while Google describes
            // the point itself.
            found = places.stream().min(Comparator.comparingDouble(p -> distance(at, p))).orElse(null);
        } else {
            String text = q.getOrDefault("address", "").trim();
            // Only a row whose title, or one comma-separated part of its address, equals the text
            // ignoring case matches; an empty or missing address gives ZERO_RESULTS here, where
            // Google answers INVALID_REQUEST.
            found = places.stream().filter(p -> !text.isEmpty() && (p.title.equalsIgnoreCase(text)
                    || Arrays.stream(p.address.split(",")).anyMatch(x -> x.trim().equalsIgnoreCase(text))))
                    .findFirst().orElse(null);
        }
        if (found == null) {
            return json("{\"results\":[],\"status\":\"ZERO_RESULTS\"}");
        }
        return json("{\"results\":[{\"formatted_address\":" + quote(found.address)
                + ",\"geometry\":{\"location\":{\"lat\":" + found.lat + ",\"lng\":" + found.lon + "}}}],\"status\":\"OK\"}");
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return q;
    }

    /** Parses "lat<sep>lon", or returns null. */
    private static double[] parseCoords(String s, String sep) {
        String[] parts = s == null ? new String[0] : s.split(sep, -1);
        try {
            return parts.length == 2 ? new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double parseNumber(String s, double fallback) {
        try {
            return s == null ? fallback : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Haversine distance in metres from at = {lat, lon} to a place. */
    private static double distance(double[] at, Place p) {
        double dLat = Math.toRadians(p.lat - at[0]);
        double dLon = Math.toRadians(p.lon - at[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(at[0])) * Math.cos(Math.toRadians(p.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default: sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }

    private static byte[] json(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
