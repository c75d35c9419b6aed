/*
 * Runs a small WebSocket server of its own on a loopback socket, with one daemon thread per
 * connection, and the first register call starts it while later calls return at once. Each
 * connection goes through handshake and then a loop of readText calls, whose JSON messages serve
 * handles: the first message must be a join whose ticket passes the 32-bit hash check in
 * signature, and after that microphone and mute messages change only that member's state. The
 * shared rooms map is guarded by synchronizing on it. Each member's output stream is locked inside
 * frame, so broadcasts from other threads and the member's own replies are written as whole
 * frames. When a connection ends, its member is removed only if it is still the one stored under
 * its identity, and every remaining member is sent a fresh participants list.
 */
package standin.server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Team Voice signalling server: WebSocket rooms on ws://127.0.0.1:18081/<room>,
 * speaking what AshveilVoiceAudio speaks. A client sends {"type":"join","token":...} and is let in
 * only with a ticket "<room>.<identity>.<signature>" for this room signed as the engine's stand-in
 * (stubs/native/ashveil_team_voice.c) signs it; otherwise it gets connection_failed and the socket
 * closes. Members get "connected" and the room's "participants" rows (identity, name, speaking,
 * muted for that member); "microphone" is kept and echoed, "mute" keeps the member's own mute list.
 * No audio is carried.
 */
public final class TeamVoiceRoutes {
    public static final int PORT = 18081;
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    /** room -> identity -> member, in joining order. */
    private static final Map<String, Map<String, Member>> rooms = new HashMap<>();
    private static ServerSocket listener;

    private TeamVoiceRoutes() {
    }

    /** The rooms have their own listener (the JDK's HttpServer cannot hand over a socket). */
    static synchronized void register(HttpServer s) {
        if (listener != null) {
            return;
        }
        try {
            listener = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = listener.accept();
                    Thread t = new Thread(() -> serve(socket), "standin-team-voice");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-team-voice-accept");
        accept.setDaemon(true);
        accept.start();
    }

    static String signature(String roomAndIdentity) {
        int hash = 0x811c9dc5;
        for (byte b : ("standin-team-voice:" + roomAndIdentity).getBytes(StandardCharsets.US_ASCII)) {
            hash = (hash ^ (b & 0xff)) * 16777619;
        }
        return String.format("%08x", hash);
    }

    private static final class Member {
        final String identity;
        final OutputStream out;
        final Set<String> muted = new HashSet<>();
        boolean microphone;

        Member(String identity, OutputStream out) {
            this.identity = identity;
            this.out = out;
        }
    }

    private static void serve(Socket socket) {
        String room = null;
        Member member = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String path = handshake(in, out);
            if (path == null) {
                return;
            }
            room = path.substring(1);
            while (true) {
                String text = readText(in, out);
                if (text == null) {
                    return;
                }
                JSONObject message = new JSONObject(text);
                String type = message.optString("type");
                if (member == null) {
                    member = "join".equals(type) ? join(room, message.optString("token"), out) : null;
                    if (member == null) {
                        send(out, new JSONObject().put("type", "connection_failed").put("reason", "ticket refused"));
                        frame(out, 0x8, new byte[]{0x03, (byte) 0xf0}); // 1008 policy violation
                        return;
                    }
                } else if ("microphone".equals(type)) {
                    synchronized (rooms) {
                        member.microphone = message.optBoolean("enabled");
                    }
                    send(out, new JSONObject().put("type", "microphone").put("enabled", member.microphone));
                } else if ("mute".equals(type)) {
                    synchronized (rooms) {
                        String identity = message.optString("identity");
                        if (rooms.get(room).containsKey(identity)) {
                            if (message.optBoolean("muted")) {
                                member.muted.add(identity);
                            } else {
                                member.muted.remove(identity);
                            }
                        }
                        participants(room, member);
                    }
                }
            }
        } catch (IOException | JSONException e) {
            // the connection ends
        } finally {
            if (member != null) {
                synchronized (rooms) {
                    Map<String, Member> members = rooms.get(room);
                    if (members.get(member.identity) == member) {
                        members.remove(member.identity);
                    }
                    for (Member other : members.values()) {
                        participants(room, other);
                    }
                }
            }
        }
    }

    /** Admits a valid ticket for this room: "connected", then everyone's participant rows. */
    private static Member join(String room, String token, OutputStream out)
            throws IOException, JSONException {
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !parts[0].equals(room)
                || !parts[2].equals(signature(parts[0] + "." + parts[1]))) {
            return null;
        }
        Member member = new Member(parts[1], out);
        synchronized (rooms) {
            Map<String, Member> members = rooms.computeIfAbsent(room, r -> new LinkedHashMap<>());
            members.put(member.identity, member);
            send(out, new JSONObject().put("type", "connected").put("room", room));
            for (Member each : members.values()) {
                participants(room, each);
            }
        }
        return member;
    }

    /** The room's rows as the given member sees them (its own mutes). Called holding rooms. */
    private static void participants(String room, Member viewer) {
        try {
            JSONArray rows = new JSONArray();
            for (Member each : rooms.get(room).values()) {
                rows.put(new JSONObject().put("identity", each.identity).put("name", each.identity)
                        .put("speaking", false).put("muted", viewer.muted.contains(each.identity)));
            }
            send(viewer.out, new JSONObject().put("type", "participants").put("rows", rows));
        } catch (IOException | JSONException e) {
            // that member's connection is ending; its own thread removes it
        }
    }

    /** Reads the upgrade request and answers 101; returns the path, or null if it is no upgrade. */
    private static String handshake(DataInputStream in, OutputStream out) throws IOException {
        String requestLine = line(in);
        String key = null;
        for (String header = line(in); header != null && !header.isEmpty(); header = line(in)) {
            int colon = header.indexOf(':');
            if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
                key = header.substring(colon + 1).trim();
            }
        }
        String[] request = requestLine == null ? new String[0] : requestLine.split(" ");
        if (key == null || request.length < 2 || !request[1].matches("/[A-Za-z0-9_-]+")) {
            out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            return null;
        }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        return request[1];
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return null;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("US-ASCII");
    }

    /** The next text message; answers pings and a close. Null when the client closes. */
    private static String readText(DataInputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (true) {
            int first = in.readUnsignedByte();
            int second = in.readUnsignedByte();
            long length = second & 0x7f;
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            byte[] mask = new byte[4];
            if ((second & 0x80) != 0) {
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            int opcode = first & 0x0f;
            if (opcode == 0x8) {
                frame(out, 0x8, payload.length >= 2 ? new byte[]{payload[0], payload[1]} : new byte[0]);
                return null;
            } else if (opcode == 0x9) {
                frame(out, 0xA, payload);
            } else if (opcode == 0x1 || opcode == 0x0) {
                message.write(payload);
                if ((first & 0x80) != 0) {
                    return message.toString("UTF-8");
                }
            }
        }
    }

    private static void send(OutputStream out, JSONObject message) throws IOException {
        frame(out, 0x1, message.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void frame(OutputStream out, int opcode, byte[] payload) throws IOException {
        synchronized (out) {
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xff);
            }
            out.write(payload);
            out.flush();
        }
    }
}
