package standin.server;

import com.sun.net.httpserver.HttpServer;

/**
 * Target of NetEcho's HTTP probe: answers each request with its own method, path and the caller's
 * address.
 */
class ShareMiscRoutes {

    static void register(HttpServer s) {
        StandInServer.route(s, "/netecho", exchange -> StandInServer.send(exchange, 200, "text/plain",
                exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " from "
                        + exchange.getRemoteAddress().getAddress().getHostAddress()));
    }
}
