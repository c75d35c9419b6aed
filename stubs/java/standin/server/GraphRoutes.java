package standin.server;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for Facebook's Graph API picture edge (graph.facebook.com, which target/hosts points at
 * this server): GET /v11.0/<id>/picture. Known ids are those the account stand-in (OverseasRoutes)
 * holds as a Facebook binding. With redirect=false the answer is {"data":{"height","is_silhouette",
 * "url","width"}}, the url being the same edge without redirect=false; without it, the picture
 * itself: a PNG of the asked width x height (50 x 50 unless asked) in one colour made from the id.
 * Other ids get Graph's "object does not exist" error (code 100, subcode 33) with status 400.
 */
final class GraphRoutes {
    /** Facebook's third-party type in the account API's binds. */
    private static final int FACEBOOK = 1;

    private GraphRoutes() {
    }

    static void register(HttpServer s) {
        StandInServer.route(s, "/v11.0/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            String id = parts.length == 4 && "picture".equals(parts[3]) ? parts[2] : "";
            if (!bound(id)) {
                StandInServer.send(exchange, 400, "application/json", "{\"error\":{\"message\":"
                        + PayRoutes.json("Unsupported get request. Object with ID '" + id + "' does not exist, cannot be"
                        + " loaded due to missing permissions, or does not support this operation.")
                        + ",\"type\":\"GraphMethodException\",\"code\":100,\"error_subcode\":33}}");
                return;
            }
            Map<String, String> q = PayRoutes.params(exchange);
            int width = Integer.parseInt(q.getOrDefault("width", "50"));
            int height = Integer.parseInt(q.getOrDefault("height", "50"));
            if ("false".equals(q.get("redirect"))) {
                String url = PayRoutes.base(exchange) + "/v11.0/" + id + "/picture?width=" + width + "&height=" + height;
                StandInServer.send(exchange, 200, "application/json", "{\"data\":{\"height\":" + height
                        + ",\"is_silhouette\":false,\"url\":" + PayRoutes.json(url) + ",\"width\":" + width + "}}");
                return;
            }
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(id.hashCode() & 0xffffff));
            g.fillRect(0, 0, width, height);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            StandInServer.send(exchange, 200, "image/png", png.toByteArray());
        });
    }

    private static boolean bound(String id) {
        for (OverseasRoutes.Account account : OverseasRoutes.ACCOUNTS.values()) {
            String[] bind = account.thirdBinds.get(FACEBOOK);
            if (bind != null && bind[0].equals(id)) {
                return true;
            }
        }
        return false;
    }
}
