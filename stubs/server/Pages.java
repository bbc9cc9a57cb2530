/*
 * Part of the backend replacement (see WtktServer): the web pages the app opens and the images
 * whose URLs the server hands out. Pages are plain HTML built from the State; their links use the
 * app:// bridge that the app's MyWebView handles. Images are small solid placeholders, or the
 * photos users uploaded.
 */
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class Pages {

    static final String HOST = "http://203.0.113.10:19780";
    private final State state;

    Pages(State state) {
        this.state = state;
    }

    /** The address of a placeholder image of the given colour (RRGGBB). */
    static String image(String color) {
        return HOST + "/img/" + color + ".png";
    }

    WtktServer.Response get(String path, String rawQuery) {
        Map<String, String> query = query(rawQuery);
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            return new WtktServer.Response(200, "image/png", placeholder(path.substring(5, path.length() - 4)));
        }
        byte[] photo = state.images.get(path);
        if (photo != null) {
            return new WtktServer.Response(200, "image/jpeg", photo);
        }
        String body = page(path, query);
        if (body == null) {
            return new WtktServer.Response(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"></head><body>" + body + "</body></html>";
        return new WtktServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private String page(String path, Map<String, String> query) {
        switch (path) {
            default:
                return null;
        }
    }

    static String link(String href, String text) {
        return "<p><a href=\"" + href + "\">" + text + "</a></p>";
    }

    static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static byte[] placeholder(String color) {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb;
        try {
            rgb = Color.decode("#" + color).getRGB();
        } catch (NumberFormatException e) {
            rgb = Color.LIGHT_GRAY.getRGB();
        }
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
