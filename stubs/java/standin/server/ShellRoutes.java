package standin.server;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The game shell's error-log endpoint (BaseCode.logToHttp): POST /errorlog stores the text it
 * receives and answers "ok <count>"; GET /errorlog lists what was stored, one entry a line
 * (newlines inside an entry are sent as "\n").
 */
final class ShellRoutes {
    private static final List<String> LOGS = new ArrayList<>();

    private ShellRoutes() {
    }

    static void register(HttpServer s) {
        StandInServer.route(s, "/errorlog", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                String text = new String(StandInServer.body(exchange), StandardCharsets.UTF_8);
                String version = exchange.getRequestHeaders().getFirst("X-Client-Version");
                int count;
                synchronized (LOGS) {
                    LOGS.add("[" + version + "] " + text.replace("\n", "\\n"));
                    count = LOGS.size();
                }
                StandInServer.send(exchange, 200, "text/plain", "ok " + count);
            } else {
                StringBuilder out = new StringBuilder();
                synchronized (LOGS) {
                    for (String line : LOGS) {
                        out.append(line).append('\n');
                    }
                }
                StandInServer.send(exchange, 200, "text/plain", out.toString());
            }
        });
    }
}
