/*
 * Runs one Team Voice session for one activity, with all work done on the main thread. The public
 * static calls go through the main looper to the single live instance held in current. That
 * instance asks the bridge for a join, waits for onTicket, opens an AshveilVoiceAudio with the url
 * and token, and then follows the audio's messages through JOINING, CONNECTED, RECONNECTING, ERROR
 * and IDLE. Every change passes through update, which rebuilds an immutable Snapshot for the
 * listener. joinRequestId ties native replies, permission results and LEAVE to the open attempt,
 * and zero means no attempt is open.
 */
package com.Tq.CQ2ClientAndroid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AshveilTeamVoice implements Application.ActivityLifecycleCallbacks,
        AshveilVoiceAudio.Listener {
    public enum State { IDLE, JOINING, CONNECTED, RECONNECTING, ERROR }

    public interface Listener {
        void onChanged(Snapshot snapshot);
    }

    public static final class Participant {
        public final String identity;
        public final String name;
        public final boolean speaking;
        public final boolean muted;
        Participant(String identity, String name, boolean speaking, boolean muted) {
            this.identity = identity;
            this.name = name;
            this.speaking = speaking;
            this.muted = muted;
        }
    }

    /**
     * Immutable view handed to listeners; participants is either the unmodifiable list built by
     * readParticipants or an empty list.
     */
    public static final class Snapshot {
        public final State state;
        public final boolean microphoneEnabled;
        public final boolean microphoneChanging;
        public final String message;
        public final List<Participant> participants;
        Snapshot(State state, boolean microphoneEnabled, boolean microphoneChanging,
                String message, List<Participant> participants) {
            this.state = state;
            this.microphoneEnabled = microphoneEnabled;
            this.microphoneChanging = microphoneChanging;
            this.message = message;
            this.participants = participants;
        }
    }

    /**
     * Headless fragment that carries the RECORD_AUDIO request so the answer returns through
     * onRequestPermissionsResult, tagged with the join request that asked so permissionReturned
     * can drop answers meant for an older attempt.
     */
    public static final class MicrophonePermissionFragment extends Fragment {
        private static final int REQUEST_MICROPHONE = 1;
        private int joinRequestId;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                int[] results) {
            if (requestCode != REQUEST_MICROPHONE) return;
            // The id is cleared before forwarding so a new request can start even when the room
            // has moved on. A grant counts only if exactly one result came back granted, and only
            // while this fragment's activity still owns the room.
            int requestId = joinRequestId;
            joinRequestId = 0;
            if (ownsActivity(getActivity())) {
                current.permissionReturned(requestId,
                        results.length == 1 && results[0] == PackageManager.PERMISSION_GRANTED);
            }
        }

        void requestMicrophone(int requestId) {
            // Only one dialog may be open at a time; changeMicrophone catches this exception and
            // shows the settings hint instead.
            if (joinRequestId != 0) throw new IllegalStateException(
                    "A microphone permission request is still open");
            joinRequestId = requestId;
            try {
                requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO },
                        REQUEST_MICROPHONE);
            } catch (IllegalStateException error) {
                joinRequestId = 0;
                throw error;
            }
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final int JOIN = 1;
    private static final int LEAVE = 2;
    /**
     * joinTimeout is armed when a JOIN is sent and again on each reconnecting message; if no
     * connected message arrives within 15 s, it closes the session with ERROR and sends LEAVE.
     */
    private static final long JOIN_TIMEOUT_MS = 15_000;
    /**
     * Armed by sendMicrophoneCommand and cancelled by a microphone or microphone_failed message or
     * by close.
     */
    private static final long MICROPHONE_TIMEOUT_MS = 8_000;
    private static final int MAX_PARTICIPANTS = 5;
    private static final String PERMISSION_FRAGMENT = "ashveil.teamVoice.microphone";
    private static final Snapshot IDLE = new Snapshot(State.IDLE, false, false, "",
            Collections.emptyList());
    /**
     * requestSequence feeds nextRequestId; current is the one room, replaced when a different
     * activity asks for one.
     */
    private static int requestSequence;
    private static AshveilTeamVoice current;

    private final Activity activity;
    private final Runnable joinTimeout = () -> close(State.ERROR,
            "Team Voice could not connect. Try again.", true);
    private final Runnable microphoneTimeout = () -> close(State.ERROR,
            "Could not change the microphone. Rejoin Team Voice.", true);
    private Listener listener;
    private AshveilVoiceAudio audio;
    private int joinRequestId;
    private State state = State.IDLE;
    private Snapshot snapshot = IDLE;
    private List<Participant> participants = Collections.emptyList();
    private boolean microphoneEnabled;
    private boolean microphoneChanging;
    /**
     * requestedMicrophone is the target of the pending change. permissionResult stays null until a
     * dialog answer arrives, and it is kept across a pause so finishPermission can apply it on
     * resume.
     */
    private boolean requestedMicrophone;
    private boolean waitingForPermission;
    private Boolean permissionResult;
    private boolean activityPaused;

    /**
     * Each room registers its own lifecycle callbacks here, and dispose unregisters them.
     */
    private AshveilTeamVoice(Activity activity) {
        this.activity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public static void join(Activity activity) {
        onMain(() -> {
            AshveilTeamVoice room = roomFor(activity);
            if (room != null) room.beginJoin();
        });
    }

    public static void leave(Activity activity) {
        onMain(() -> {
            if (ownsActivity(activity)) current.close(State.IDLE, "", true);
        });
    }

    /**
     * A null listener never creates a room; it only clears the listener of a room the activity
     * already owns. A non-null listener may create the room, and it receives the current snapshot
     * at once rather than waiting for the next change.
     */
    public static void setListener(Activity activity, Listener listener) {
        onMain(() -> {
            AshveilTeamVoice room = (listener != null || ownsActivity(activity))
                    ? roomFor(activity) : null;
            if (room == null) return;
            room.listener = listener;
            if (listener != null) listener.onChanged(room.snapshot);
        });
    }

    /**
     * Reads current directly without posting, so it is meant for the main thread. Any activity
     * other than the owner sees IDLE.
     */
    public static Snapshot snapshot(Activity activity) {
        return ownsActivity(activity) ? current.snapshot : IDLE;
    }

    public static void setMicrophoneEnabled(Activity activity, boolean enabled) {
        onMain(() -> {
            if (ownsActivity(activity)) current.changeMicrophone(enabled);
        });
    }

    /**
     * Only identities present in the latest participants list are forwarded, and only while
     * CONNECTED.
     */
    public static void setParticipantMuted(Activity activity, String identity, boolean muted) {
        onMain(() -> {
            if (!ownsActivity(activity) || current.state != State.CONNECTED) return;
            for (Participant participant : current.participants) {
                if (participant.identity.equals(identity)) {
                    current.audio.setParticipantMuted(identity, muted);
                    return;
                }
            }
        });
    }

    /**
     * Posted to the main thread and acted on only when it answers the open attempt while still
     * JOINING, so a ticket that arrives after a timeout, a leave or a rejoin does nothing.
     */
    static void onTicket(int requestId, String url, String token) {
        MAIN.post(() -> {
            if (current != null && current.joinRequestId == requestId && current.state == State.JOINING) {
                current.connect(url, token);
            }
        });
    }

    static void onJoinError(int requestId, String message) {
        MAIN.post(() -> {
            if (current != null && current.joinRequestId == requestId && current.state == State.JOINING) {
                // notifyNative is false because the native side reported the failure itself.
                current.close(State.ERROR, displayText(message, "Could not join Team Voice."), false);
            }
        });
    }

    /**
     * Ends any open attempt without checking the request id, and sends no LEAVE.
     */
    static void onRevoked() {
        MAIN.post(() -> {
            if (current != null && current.joinRequestId != 0) {
                current.close(State.IDLE, "Team Voice ended.", false);
            }
        });
    }

    /**
     * Runs inline when already on the main thread, so callers there see the effect before
     * returning.
     */
    private static void onMain(Runnable operation) {
        if (Looper.myLooper() == Looper.getMainLooper()) operation.run();
        else MAIN.post(operation);
    }

    private static boolean ownsActivity(Activity activity) {
        return current != null && current.activity == activity;
    }

    /**
     * A finishing or destroyed activity gets no room. A different activity first disposes the old
     * room, which closes its session and unregisters its callbacks, so at most one room is ever
     * registered.
     */
    private static AshveilTeamVoice roomFor(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return null;
        if (!ownsActivity(activity)) {
            if (current != null) current.dispose();
            current = new AshveilTeamVoice(activity);
        }
        return current;
    }

    /**
     * Skips zero because zero means no open attempt. After Integer.MAX_VALUE the increment wraps
     * to Integer.MIN_VALUE, and only the step from -1 to 0 is remapped to 1.
     */
    private static int nextRequestId() {
        requestSequence++;
        if (requestSequence == 0) requestSequence = 1;
        return requestSequence;
    }

    /**
     * Ignored while paused or while an attempt is already open. JOINING is published before the
     * bridge call. If the bridge refuses, close sends no LEAVE because no JOIN went out.
     */
    private void beginJoin() {
        if (activityPaused || joinRequestId != 0) return;
        joinRequestId = nextRequestId();
        update(State.JOINING, "");
        if (!AshveilTeamVoiceBridge.request(JOIN, joinRequestId)) {
            close(State.ERROR, "Team Voice is unavailable. Try again after entering the game.",
                    false);
            return;
        }
        // The timeout is armed only once the bridge has accepted the request.
        MAIN.postDelayed(joinTimeout, JOIN_TIMEOUT_MS);
    }

    private void connect(String url, String token) {
        // A repeated ticket for the same attempt is ignored once audio exists.
        if (audio != null) return;
        try {
            audio = new AshveilVoiceAudio(activity, this, url, token);
            audio.open();
        } catch (RuntimeException error) {
            // Failing to build or open the audio closes the session and sends LEAVE, since the
            // JOIN already succeeded.
            close(State.ERROR, "Team Voice could not start on this device.", true);
        }
    }

    /**
     * Clears joinRequestId first so late tickets, permission answers and timers no longer match.
     * It cancels both timers and detaches audio before closing it, so that audio's callbacks fail
     * the audio == source checks. It then resets microphone and participant state and sends LEAVE
     * only if an attempt was open and the caller asks. The new state is published last, so the
     * snapshot shows the reset fields.
     */
    private void close(State nextState, String message, boolean notifyNative) {
        boolean wasOpen = joinRequestId != 0;
        joinRequestId = 0;
        MAIN.removeCallbacks(joinTimeout);
        MAIN.removeCallbacks(microphoneTimeout);
        AshveilVoiceAudio oldAudio = audio;
        audio = null;
        if (oldAudio != null) oldAudio.close();
        microphoneEnabled = false;
        microphoneChanging = false;
        requestedMicrophone = false;
        waitingForPermission = false;
        permissionResult = null;
        participants = Collections.emptyList();
        if (wasOpen && notifyNative) AshveilTeamVoiceBridge.request(LEAVE, nextRequestId());
        update(nextState, message);
    }

    /**
     * The snapshot copies the fields as they are at this call, so callers must change fields
     * before calling update.
     */
    private void update(State nextState, String message) {
        state = nextState;
        snapshot = new Snapshot(state, microphoneEnabled, microphoneChanging, message, participants);
        Listener observer = listener;
        if (observer != null) observer.onChanged(snapshot);
    }

    /**
     * Allows one change at a time, only while CONNECTED and in the foreground, and only when the
     * change would alter the state. Turning the microphone off never needs permission. Turning it
     * on without permission opens the dialog, keyed by joinRequestId, and finishPermission
     * completes the change once the answer is applied.
     */
    private void changeMicrophone(boolean enabled) {
        if (state != State.CONNECTED || activityPaused) return;
        if (microphoneChanging || microphoneEnabled == enabled) return;
        requestedMicrophone = enabled;
        microphoneChanging = true;
        update(state, "");
        if (enabled && !hasMicrophonePermission()) {
            waitingForPermission = true;
            try {
                permissionFragment().requestMicrophone(joinRequestId);
            } catch (IllegalStateException error) {
                waitingForPermission = false;
                microphoneChanging = false;
                update(state, "Allow microphone access in Android settings to speak.");
            }
            return;
        }
        sendMicrophoneCommand(enabled);
    }

    private void sendMicrophoneCommand(boolean enabled) {
        // Arming the timer before the call means any microphone reply, even one delivered during
        // the call, finds the timer and cancels it.
        MAIN.postDelayed(microphoneTimeout, MICROPHONE_TIMEOUT_MS);
        audio.microphone(enabled);
    }

    private boolean hasMicrophonePermission() {
        return activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Drops answers when no dialog is pending or when the answer is for an older attempt. The
     * answer is stored rather than applied so that finishPermission can wait for
     * onActivityResumed.
     */
    private void permissionReturned(int requestId, boolean granted) {
        if (!waitingForPermission || joinRequestId != requestId) return;
        permissionResult = granted;
        finishPermission();
    }

    private void finishPermission() {
        if (activityPaused || permissionResult == null) return;
        // Both the dialog answer and a fresh permission check must agree.
        boolean granted = permissionResult && hasMicrophonePermission();
        permissionResult = null;
        waitingForPermission = false;
        // If the session is no longer CONNECTED (for example RECONNECTING), the change is
        // abandoned with a hint to retry after reconnecting.
        if (granted && state == State.CONNECTED) {
            sendMicrophoneCommand(true);
            return;
        }
        microphoneChanging = false;
        update(state, granted
                ? "Unmute after Team Voice reconnects."
                : "Microphone permission is off. You can still listen.");
    }

    /**
     * Reuses the tagged fragment so only one is attached. executePendingTransactions attaches a
     * new fragment immediately, so the requestPermissions call that follows finds it attached.
     */
    private MicrophonePermissionFragment permissionFragment() {
        FragmentManager manager = activity.getFragmentManager();
        Fragment existing = manager.findFragmentByTag(PERMISSION_FRAGMENT);
        if (existing instanceof MicrophonePermissionFragment) {
            return (MicrophonePermissionFragment) existing;
        }
        MicrophonePermissionFragment fragment = new MicrophonePermissionFragment();
        manager.beginTransaction().add(fragment, PERMISSION_FRAGMENT).commit();
        manager.executePendingTransactions();
        return fragment;
    }

    /**
     * Capture is allowed only for the live audio, in the foreground, while CONNECTED or
     * RECONNECTING, and when the microphone is on or an enable is in flight with no dialog open.
     * For example, right after sendMicrophoneCommand(true), microphoneEnabled is still false but
     * microphoneChanging and requestedMicrophone are true, so capture may begin. The OS permission
     * is always checked last.
     */
    @Override
    public boolean canCaptureAudio(AshveilVoiceAudio source) {
        if (audio != source || activityPaused ||
                (state != State.CONNECTED && state != State.RECONNECTING)) return false;
        if (!microphoneEnabled && !(microphoneChanging && requestedMicrophone && !waitingForPermission)) {
            return false;
        }
        return hasMicrophonePermission();
    }

    @Override
    public void onMessage(AshveilVoiceAudio source, JSONObject message) {
        // Messages from a replaced or closed audio are ignored.
        if (audio != source) return;
        switch (message.optString("type")) {
            case "connected":
                MAIN.removeCallbacks(joinTimeout);
                update(State.CONNECTED, "");
                break;
            case "reconnecting":
                // Participants are cleared, and joinTimeout is re-armed so a reconnect that never
                // completes ends in ERROR.
                participants = Collections.emptyList();
                MAIN.removeCallbacks(joinTimeout);
                MAIN.postDelayed(joinTimeout, JOIN_TIMEOUT_MS);
                update(State.RECONNECTING, "");
                break;
            case "microphone":
            case "microphone_failed":
                MAIN.removeCallbacks(microphoneTimeout);
                microphoneChanging = false;
                // Both message types take their state from the enabled flag, and a missing flag
                // reads as false.
                microphoneEnabled = message.optBoolean("enabled");
                update(state, "microphone_failed".equals(message.optString("type"))
                        ? "Could not use the microphone." : "");
                break;
            case "participants":
                participants = readParticipants(message.optJSONArray("rows"));
                // Keeps the current message so a participant refresh does not erase a visible
                // notice.
                update(state, snapshot.message);
                break;
            case "disconnected":
                close(State.IDLE, "Team Voice ended.", true);
                break;
            case "connection_failed":
                onFailure(source);
                break;
            default:
                break;
        }
    }

    /**
     * Only the first five rows are examined, so an invalid row among them lowers the count rather
     * than letting a later row in. Rows with an empty identity, or one longer than 128 chars, are
     * skipped. Fallback names count accepted rows: if row 0 is skipped, an unnamed row 1 becomes
     * Teammate 1.
     */
    private static List<Participant> readParticipants(JSONArray rows) {
        if (rows == null) return Collections.emptyList();
        List<Participant> result = new ArrayList<>();
        for (int index = 0; index < Math.min(rows.length(), MAX_PARTICIPANTS); index++) {
            JSONObject row = rows.optJSONObject(index);
            if (row == null) continue;
            String identity = row.optString("identity");
            if (identity.isEmpty() || identity.length() > 128) continue;
            String fallback = "Teammate " + (result.size() + 1);
            result.add(new Participant(identity, displayText(row.optString("name"), fallback),
                    row.optBoolean("speaking"), row.optBoolean("muted")));
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Keeps at most the first 96 chars, drops control characters, then trims. For example, "\t
     * Blue \n" becomes "Blue", and an empty result falls back.
     */
    private static String displayText(String value, String fallback) {
        if (value == null || value.isEmpty()) return fallback;
        StringBuilder result = new StringBuilder();
        for (int index = 0; index < Math.min(value.length(), 96); index++) {
            char character = value.charAt(index);
            if (!Character.isISOControl(character)) result.append(character);
        }
        String trimmed = result.toString().trim();
        return trimmed.isEmpty() ? fallback : trimmed;
    }

    @Override
    public void onFailure(AshveilVoiceAudio source) {
        if (audio == source) {
            close(State.ERROR, "Team Voice could not connect. Try again.", true);
        }
    }

    /**
     * Applies a permission answer that arrived while the activity was paused.
     */
    @Override
    public void onActivityResumed(Activity changedActivity) {
        if (changedActivity != activity) return;
        activityPaused = false;
        finishPermission();
    }

    /**
     * The permission dialog itself pauses the activity, so an open session survives that pause.
     * Any other pause closes the session and sends LEAVE.
     */
    @Override
    public void onActivityPaused(Activity changedActivity) {
        if (changedActivity != activity) return;
        activityPaused = true;
        if (joinRequestId != 0 && !waitingForPermission) {
            close(State.IDLE, "", true);
        }
    }

    @Override
    public void onActivityStopped(Activity changedActivity) {
        // Stopping closes an open session even while a permission dialog is pending.
        if (changedActivity == activity && joinRequestId != 0) close(State.IDLE, "", true);
    }

    /**
     * current is cleared only if it still points at this room, since roomFor may already have
     * replaced it.
     */
    @Override
    public void onActivityDestroyed(Activity changedActivity) {
        if (changedActivity != activity) return;
        dispose();
        if (current == this) current = null;
    }

    private void dispose() {
        // The listener is cleared first so the final IDLE snapshot is not delivered to it.
        listener = null;
        close(State.IDLE, "", true);
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedState) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
}
