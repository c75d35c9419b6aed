/*
 * Manages one voice room session over a WebSocket. open starts the socket; on connect it sends a
 * join message with the token. Each JSON text frame is handed to the listener through deliver,
 * which posts to the main thread and drops the call once close has set the closed flag. microphone
 * and setParticipantMuted send JSON commands on the same socket, and both do nothing before open
 * because socket is still null.
 */
package com.Tq.CQ2ClientAndroid;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The voice room connection behind a Team Voice ticket: a WebSocket to the ticket's URL that joins
 * with the ticket's token, passes the room's JSON messages (connected, reconnecting, microphone,
 * participants, disconnected ...) to the listener on the main thread, and sends microphone and
 * mute changes. Capture is asked of the listener before the microphone is switched on.
 */
final class AshveilVoiceAudio {
    interface Listener {
        boolean canCaptureAudio(AshveilVoiceAudio source);
        void onMessage(AshveilVoiceAudio source, JSONObject message);
        void onFailure(AshveilVoiceAudio source);
    }

    /**
     * One client is shared by all instances. A ping every 15 seconds lets a silent dead connection
     * end in onFailure.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .pingInterval(15, TimeUnit.SECONDS).build();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private final String url;
    private final String token;
    private WebSocket socket;
    /**
     * Volatile because close writes it on the calling thread, while the callbacks posted by
     * deliver read it on the main thread.
     */
    private volatile boolean closed;

    AshveilVoiceAudio(Activity activity, Listener listener, String url, String token) {
        this.listener = listener;
        this.url = url;
        this.token = token;
    }

    void open() {
        // open should be called once per instance; a second call would replace the socket field
        // and leave the first socket open.
        socket = CLIENT.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override public void onOpen(WebSocket webSocket, Response response) {
                send(webSocket, message("join").put("token", token));
            }

            @Override public void onMessage(WebSocket webSocket, String text) {
                try {
                    // Frames that are not a JSON object are dropped without telling the listener.
                    JSONObject message = new JSONObject(text);
                    deliver(() -> listener.onMessage(AshveilVoiceAudio.this, message));
                } catch (JSONException ignored) {
                }
            }

            @Override public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the server's close with the normal code 1000, then reports a made-up
                // "disconnected" message so the listener treats both ends of the session alike.
                webSocket.close(1000, null);
                deliver(() -> listener.onMessage(AshveilVoiceAudio.this, message("disconnected")));
            }

            @Override public void onFailure(WebSocket webSocket, Throwable error, Response response) {
                deliver(() -> listener.onFailure(AshveilVoiceAudio.this));
            }
        });
    }

    void close() {
        // The flag is set before closing, so callbacks already posted, including the
        // "disconnected" message from onClosing, are dropped.
        closed = true;
        if (socket != null) socket.close(1000, "leave");
    }

    void microphone(boolean enabled) {
        // Enabling the microphone is refused locally when the listener reports that capture is not
        // possible. The listener then gets a local "microphone_failed" message with enabled false,
        // and nothing is sent.
        if (enabled && !listener.canCaptureAudio(this)) {
            deliver(() -> listener.onMessage(this, message("microphone_failed").put("enabled", false)));
            return;
        }
        send(socket, message("microphone").put("enabled", enabled));
    }

    void setParticipantMuted(String identity, boolean muted) {
        send(socket, message("mute").put("identity", identity).put("muted", muted));
    }

    private void deliver(Runnable action) {
        main.post(() -> {
            if (!closed) action.run();
        });
    }

    private static void send(WebSocket webSocket, Message message) {
        if (webSocket != null) webSocket.send(message.toString());
    }

    private static Message message(String type) {
        return new Message().put("type", type);
    }

    /** A JSONObject whose put never throws for the plain values used here. */
    private static final class Message extends JSONObject {
        /**
         * The JSONException from put is swallowed, so calls can be chained.
         */
        @Override public Message put(String name, Object value) {
            try {
                super.put(name, value);
            } catch (JSONException ignored) {
            }
            return this;
        }

        /**
         * This routes to the Object overload so that a chain ending in a boolean still returns a
         * Message for send.
         */
        @Override public Message put(String name, boolean value) {
            return put(name, (Object) value);
        }
    }
}
