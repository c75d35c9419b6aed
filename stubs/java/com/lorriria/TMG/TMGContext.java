// Stand-in for the voice engine behind ITMGContext (its native library and cloud are not here).
// No microphone, speaker or voice server: rooms are entered when the ticket (AuthBuffer) names this
// app, user and room; PTT "records" silence into the file the app names (header + length), the
// "cloud" is a folder of the app's files, and speech recognition is not available. Every result is
// queued as an event and handed to the delegate in Poll, as the real engine does.
package com.lorriria.TMG;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

final class TMGContext extends ITMGContext {
    static final int OK = 0;
    static final int ERR_HAS_IN_THE_STATE = 1003;
    static final int ERR_INVALID_ARGUMENT = 1004;
    static final int ERR_NOT_INIT = 1101;
    static final int ERR_NOT_IN_ROOM = 1201;
    static final int ERR_AUTH_REFUSED = 7006;
    static final int ERR_PTT_RECORD = 4097;
    static final int ERR_PTT_UPLOAD = 8193;
    static final int ERR_PTT_DOWNLOAD = 12289;
    static final int ERR_PTT_PLAY = 20481;
    static final int ERR_PTT_SPEECH2TEXT = 32769;

    private static final byte[] MAGIC = "#PTT".getBytes(StandardCharsets.US_ASCII);

    static {
        // The face/pose trackers' natives come with the engine's library (stubs/native/tmg_trackers.c).
        System.loadLibrary("tmg_trackers");
    }

    private Context app;
    private final List<Object[]> events = new ArrayList<>();
    private ITMGDelegate delegate;
    private boolean inited;
    private String appId;
    private String openId;

    private String roomId = "";
    private int roomType;
    private boolean sharing;

    private final Room room = new Room();
    private final AudioCtrl audio = new AudioCtrl();
    private final EffectCtrl effect = new EffectCtrl();
    private final Ptt ptt = new Ptt();

    TMGContext(Context app) {
        this.app = app;
    }

    /** The app's context as last handed to GetInstance (one per process on a device). */
    void attach(Context app) {
        this.app = app;
    }

    private synchronized void post(ITMG_MAIN_EVENT_TYPE type, Intent data, long delayMs) {
        events.add(new Object[]{SystemClock.uptimeMillis() + delayMs, type, data});
    }

    private static Intent result(int result, String errorInfo) {
        return new Intent().putExtra("result", result).putExtra("error_info", errorInfo);
    }

    /** Whether the ticket names this app and user, the given room (null: any), and is not expired. */
    private boolean ticketValid(byte[] authBuffer, String forRoom) {
        if (authBuffer == null) {
            return false;
        }
        String[] f = new String(authBuffer, StandardCharsets.UTF_8).split("\\|", -1);
        try {
            return f.length == 5 && f[0].equals(appId) && f[2].equals(openId)
                    && (forRoom == null || f[1].equals(forRoom))
                    && Long.parseLong(f[3]) > System.currentTimeMillis() / 1000;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Key and value are ignored and OK is returned, whereas the real engine applies the named
     * advanced setting.
     */
    @Override
    public int SetAdvanceParams(String key, String value) {
        return OK;
    }

    @Override
    public synchronized int Init(String sdkAppId, String openId) {
        if (inited) {
            return ERR_HAS_IN_THE_STATE;
        }
        if (TextUtils.isEmpty(sdkAppId) || !TextUtils.isDigitsOnly(sdkAppId) || TextUtils.isEmpty(openId)) {
            return ERR_INVALID_ARGUMENT;
        }
        appId = sdkAppId;
        this.openId = openId;
        inited = true;
        return OK;
    }

    @Override
    public synchronized int Uninit() {
        inited = false;
        roomId = "";
        sharing = false;
        ptt.reset();
        events.clear();
        return OK;
    }

    @Override
    public void Poll() {
        List<Object[]> due = new ArrayList<>();
        synchronized (this) {
            long now = SystemClock.uptimeMillis();
            for (Iterator<Object[]> it = events.iterator(); it.hasNext(); ) {
                Object[] e = it.next();
                if ((Long) e[0] <= now) {
                    due.add(e);
                    it.remove();
                }
            }
        }
        ITMGDelegate target = delegate;
        for (Object[] e : due) {
            if (target != null) {
                target.OnEvent((ITMG_MAIN_EVENT_TYPE) e[1], (Intent) e[2]);
            }
        }
    }

    /**
     * Pause and Resume below only report whether Init has run; the real engine also stops and
     * restarts its audio capture and playback, none of which exists here.
     */
    @Override
    public int Pause() {
        return inited ? OK : ERR_NOT_INIT;
    }

    @Override
    public int Resume() {
        return inited ? OK : ERR_NOT_INIT;
    }

    @Override
    public void SetTMGDelegate(ITMGDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized int EnterRoom(String roomId, int roomType, byte[] authBuffer) {
        if (!inited) {
            return ERR_NOT_INIT;
        }
        if (IsRoomEntered()) {
            return ERR_HAS_IN_THE_STATE;
        }
        if (!ticketValid(authBuffer, roomId)) {
            post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, result(ERR_AUTH_REFUSED, "auth buffer refused"), 0);
            return OK;
        }
        this.roomId = roomId;
        this.roomType = roomType;
        post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, result(OK, ""), 0);
        return OK;
    }

    @Override
    public synchronized int ExitRoom() {
        if (!IsRoomEntered()) {
            return ERR_NOT_IN_ROOM;
        }
        roomId = "";
        sharing = false;
        post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM, result(OK, ""), 0);
        return OK;
    }

    @Override
    public synchronized boolean IsRoomEntered() {
        return inited && !TextUtils.isEmpty(roomId);
    }

    @Override
    public ITMGRoom GetRoom() {
        return room;
    }

    @Override
    public ITMGAudioCtrl GetAudioCtrl() {
        return audio;
    }

    @Override
    public ITMGAudioEffectCtrl GetAudioEffectCtrl() {
        return effect;
    }

    @Override
    public ITMGPTT GetPTT() {
        return ptt;
    }

    private final class Room extends ITMGRoom {
        @Override
        public String GetRoomID() {
            return roomId;
        }

        @Override
        public int SwitchRoom(String targetRoomId, byte[] authBuffer) {
            synchronized (TMGContext.this) {
                if (!IsRoomEntered()) {
                    return ERR_NOT_IN_ROOM;
                }
                boolean ok = ticketValid(authBuffer, targetRoomId);
                if (ok) {
                    roomId = targetRoomId;
                }
                post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_SWITCH_ROOM,
                        result(ok ? OK : ERR_AUTH_REFUSED, ok ? "" : "auth buffer refused"), 0);
                return OK;
            }
        }

        @Override
        public int StartRoomSharing(String targetRoomId, String targetOpenId, byte[] authBuffer) {
            synchronized (TMGContext.this) {
                if (!IsRoomEntered()) {
                    return ERR_NOT_IN_ROOM;
                }
                if (TextUtils.isEmpty(targetRoomId) || TextUtils.isEmpty(targetOpenId)) {
                    return ERR_INVALID_ARGUMENT;
                }
                sharing = true;
                post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_SHARING_START, result(OK, ""), 0);
                return OK;
            }
        }

        @Override
        public int StopRoomSharing() {
            synchronized (TMGContext.this) {
                if (!sharing) {
                    return ERR_HAS_IN_THE_STATE;
                }
                sharing = false;
                post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_SHARING_STOP, result(OK, ""), 0);
                return OK;
            }
        }

        @Override
        public int ChangeRoomType(int type) {
            synchronized (TMGContext.this) {
                if (!IsRoomEntered()) {
                    return ERR_NOT_IN_ROOM;
                }
                if (type < 1 || type > 3) {
                    return ERR_INVALID_ARGUMENT;
                }
                roomType = type;
                post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_CHANGE_ROOM_TYPE,
                        result(OK, "").putExtra("new_room_type", type), 0);
                return OK;
            }
        }

        @Override
        public int GetRoomType() {
            return IsRoomEntered() ? roomType : 0;
        }
    }

    /** Audio switches and volumes are kept; with no device the levels are 0. */
    private final class AudioCtrl extends ITMGAudioCtrl {
        private boolean capture;
        private boolean send;
        private boolean playDevice = true;
        private boolean recv = true;
        private int micVolume = 100;
        private int speakerVolume = 100;
        private final Set<String> blackList = new HashSet<>();

        @Override
        public int EnableMic(boolean enable) {
            capture = enable;
            send = enable;
            return OK;
        }

        @Override
        public int GetMicState() {
            return capture && send ? 1 : 0;
        }

        @Override
        public int GetMicLevel() {
            return 0;
        }

        @Override
        public int SetMicVolume(int volume) {
            micVolume = Math.max(0, Math.min(200, volume));
            return OK;
        }

        @Override
        public int GetMicVolume() {
            return micVolume;
        }

        @Override
        public int EnableAudioCaptureDevice(boolean enable) {
            capture = enable;
            return OK;
        }

        @Override
        public boolean IsAudioCaptureDeviceEnabled() {
            return capture;
        }

        @Override
        public int EnableAudioSend(boolean enable) {
            send = enable;
            return OK;
        }

        @Override
        public boolean IsAudioSendEnabled() {
            return send;
        }

        @Override
        public int GetSendStreamLevel() {
            return 0;
        }

        @Override
        public int EnableSpeaker(boolean enable) {
            playDevice = enable;
            recv = enable;
            return OK;
        }

        @Override
        public int GetSpeakerState() {
            return playDevice && recv ? 1 : 0;
        }

        @Override
        public int SetSpeakerVolume(int volume) {
            speakerVolume = Math.max(0, Math.min(200, volume));
            return OK;
        }

        @Override
        public int GetSpeakerVolume() {
            return speakerVolume;
        }

        @Override
        public int GetSpeakerLevel() {
            return 0;
        }

        /**
         * The switch is dropped and OK is returned; in the real engine it turns on hearing one's
         * own captured voice through the speaker.
         */
        @Override
        public int EnableLoopBack(boolean enable) {
            return OK;
        }

        @Override
        public int GetRecvStreamLevel(String openId) {
            return 0;
        }

        @Override
        public int EnableAudioPlayDevice(boolean enable) {
            playDevice = enable;
            return OK;
        }

        @Override
        public boolean IsAudioPlayDeviceEnabled() {
            return playDevice;
        }

        @Override
        public int EnableAudioRecv(boolean enable) {
            recv = enable;
            return OK;
        }

        @Override
        public boolean IsAudioRecvEnabled() {
            return recv;
        }

        @Override
        public synchronized int AddAudioBlackList(String openId) {
            if (TextUtils.isEmpty(openId)) {
                return ERR_INVALID_ARGUMENT;
            }
            return blackList.add(openId) ? OK : ERR_HAS_IN_THE_STATE;
        }

        @Override
        public synchronized int RemoveAudioBlackList(String openId) {
            return blackList.remove(openId) ? OK : ERR_INVALID_ARGUMENT;
        }
    }

    /** Accompaniment: the file must exist; it plays until stopped (nothing is decoded). */
    private final class EffectCtrl extends ITMGAudioEffectCtrl {
        private boolean playing;
        private boolean paused;
        private int volume = 100;

        /**
         * loopBack and loopCount are ignored here; in the real engine they choose whether the
         * accompaniment is also sent to the room and how many times it repeats before the finish
         * event.
         */
        @Override
        public int StartAccompany(String filePath, boolean loopBack, int loopCount) {
            if (!IsRoomEntered()) {
                return ERR_NOT_IN_ROOM;
            }
            if (filePath == null || !new File(filePath).isFile()) {
                return ERR_INVALID_ARGUMENT;
            }
            playing = true;
            paused = false;
            return OK;
        }

        /**
         * duckerTime is ignored and the finish event is queued at once, where the real engine
         * fades the accompaniment out over that many milliseconds.
         */
        @Override
        public int StopAccompany(int duckerTime) {
            if (!playing) {
                return ERR_HAS_IN_THE_STATE;
            }
            playing = false;
            post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ACCOMPANY_FINISH, result(OK, ""), 0);
            return OK;
        }

        @Override
        public boolean IsAccompanyPlayEnd() {
            return !playing;
        }

        @Override
        public int PauseAccompany() {
            paused = playing;
            return playing ? OK : ERR_HAS_IN_THE_STATE;
        }

        @Override
        public int ResumeAccompany() {
            boolean was = paused;
            paused = false;
            return was ? OK : ERR_HAS_IN_THE_STATE;
        }

        @Override
        public int SetAccompanyVolume(int v) {
            volume = Math.max(0, Math.min(200, v));
            return OK;
        }

        @Override
        public int GetAccompanyVolume() {
            return volume;
        }

        /**
         * timeMs is ignored because nothing is decoded; the real engine seeks the accompaniment to
         * that position.
         */
        @Override
        public int SetAccompanyFileCurrentPlayedTimeByMs(int timeMs) {
            return playing ? OK : ERR_HAS_IN_THE_STATE;
        }
    }

    /**
     * PTT files: "#PTT", the length in ms (int), then one zero byte per 20 ms of silence. The
     * "cloud" keeps uploads under files/gme_store, named by their file id "ptt://<uuid>".
     */
    private final class Ptt extends ITMGPTT {
        private byte[] auth;
        private int maxLength = 60000;
        private int micVolume = 100;
        private int speakerVolume = 100;
        private String recordPath;
        private boolean streaming;
        private long recordStart;
        private long recorded;
        private boolean recordPaused;
        private String playing;

        void reset() {
            auth = null;
            recordPath = null;
            playing = null;
        }

        private File store(String fileId) {
            return new File(new File(app.getFilesDir(), "gme_store"), fileId.substring("ptt://".length()));
        }

        @Override
        public int ApplyPTTAuthbuffer(byte[] authBuffer) {
            synchronized (TMGContext.this) {
                if (!inited) {
                    return ERR_NOT_INIT;
                }
                if (!ticketValid(authBuffer, null)) {
                    return ERR_AUTH_REFUSED;
                }
                auth = authBuffer;
                return OK;
            }
        }

        @Override
        public int SetMaxMessageLength(int msTime) {
            if (msTime <= 0) {
                return ERR_INVALID_ARGUMENT;
            }
            maxLength = msTime;
            return OK;
        }

        @Override
        public int StartRecording(String filePath) {
            return start(filePath, false);
        }

        @Override
        public int StartRecordingWithStreamingRecognition(String filePath, String speechLanguage, String translateLanguage) {
            return start(filePath, true);
        }

        private synchronized int start(String filePath, boolean stream) {
            if (!inited || auth == null) {
                return ERR_NOT_INIT;
            }
            if (recordPath != null) {
                return ERR_HAS_IN_THE_STATE;
            }
            if (TextUtils.isEmpty(filePath)) {
                return ERR_INVALID_ARGUMENT;
            }
            recordPath = filePath;
            streaming = stream;
            recorded = 0;
            recordPaused = false;
            recordStart = SystemClock.uptimeMillis();
            return OK;
        }

        @Override
        public synchronized int PauseRecording() {
            if (recordPath == null || recordPaused) {
                return ERR_HAS_IN_THE_STATE;
            }
            recorded += SystemClock.uptimeMillis() - recordStart;
            recordPaused = true;
            return OK;
        }

        @Override
        public synchronized int ResumeRecording() {
            if (recordPath == null || !recordPaused) {
                return ERR_HAS_IN_THE_STATE;
            }
            recordStart = SystemClock.uptimeMillis();
            recordPaused = false;
            return OK;
        }

        @Override
        public synchronized int StopRecording() {
            if (recordPath == null) {
                return ERR_HAS_IN_THE_STATE;
            }
            long length = recorded + (recordPaused ? 0 : SystemClock.uptimeMillis() - recordStart);
            int ms = (int) Math.min(length, maxLength);
            String path = recordPath;
            recordPath = null;
            boolean written = write(new File(path), ms);
            if (streaming) {
                Intent data = result(written ? ERR_PTT_SPEECH2TEXT : ERR_PTT_RECORD,
                        written ? "speech recognition not available" : "cannot write " + path);
                post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE, data.putExtra("file_path", path), 0);
            } else {
                Intent data = result(written ? OK : ERR_PTT_RECORD, written ? "" : "cannot write " + path);
                post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE, data.putExtra("file_path", path), 0);
            }
            return OK;
        }

        @Override
        public synchronized int CancelRecording() {
            if (recordPath == null) {
                return ERR_HAS_IN_THE_STATE;
            }
            recordPath = null;
            return OK;
        }

        private boolean write(File file, int ms) {
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
                out.write(MAGIC);
                out.writeInt(ms);
                out.write(new byte[ms / 20]);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public int UploadRecordedFile(String filePath) {
            Intent data;
            if (GetVoiceFileDuration(filePath) < 0) {
                data = result(ERR_PTT_UPLOAD, "not a voice file: " + filePath);
            } else {
                String fileId = "ptt://" + UUID.randomUUID();
                File target = store(fileId);
                target.getParentFile().mkdirs();
                try {
                    Files.copy(new File(filePath).toPath(), target.toPath());
                    data = result(OK, "").putExtra("file_id", fileId);
                } catch (Exception e) {
                    data = result(ERR_PTT_UPLOAD, String.valueOf(e));
                }
            }
            post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE, data.putExtra("file_path", filePath), 0);
            return OK;
        }

        @Override
        public int DownloadRecordedFile(String fileId, String filePath) {
            Intent data;
            if (fileId == null || !fileId.startsWith("ptt://") || !store(fileId).isFile()) {
                data = result(ERR_PTT_DOWNLOAD, "no such file id: " + fileId);
            } else {
                try {
                    File target = new File(filePath);
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    Files.copy(store(fileId).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    data = result(OK, "");
                } catch (Exception e) {
                    data = result(ERR_PTT_DOWNLOAD, String.valueOf(e));
                }
            }
            post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE,
                    data.putExtra("file_path", filePath).putExtra("file_id", fileId), 0);
            return OK;
        }

        /** Plays for the file's length; the complete event comes then, or at once on stop. */
        @Override
        public synchronized int PlayRecordedFile(String filePath) {
            int ms = GetVoiceFileDuration(filePath);
            if (ms < 0) {
                post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE,
                        result(ERR_PTT_PLAY, "not a voice file: " + filePath).putExtra("file_path", filePath), 0);
                return OK;
            }
            playing = filePath;
            post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE,
                    result(OK, "").putExtra("file_path", filePath), ms);
            return OK;
        }

        @Override
        public int StopPlayFile() {
            synchronized (TMGContext.this) {
                if (playing == null) {
                    return ERR_HAS_IN_THE_STATE;
                }
                for (Object[] e : events) {
                    if (e[1] == ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE) {
                        e[0] = SystemClock.uptimeMillis();
                    }
                }
                playing = null;
                return OK;
            }
        }

        @Override
        public int GetFileSize(String filePath) {
            return filePath == null ? 0 : (int) new File(filePath).length();
        }

        /** @return the length in ms, or -1 when the file is not a voice file */
        @Override
        public int GetVoiceFileDuration(String filePath) {
            if (filePath == null) {
                return -1;
            }
            try (DataInputStream in = new DataInputStream(new FileInputStream(filePath))) {
                byte[] magic = new byte[MAGIC.length];
                in.readFully(magic);
                return java.util.Arrays.equals(magic, MAGIC) ? in.readInt() : -1;
            } catch (Exception e) {
                return -1;
            }
        }

        @Override
        public int SpeechToText(String fileId) {
            return SpeechToText(fileId, null, null);
        }

        @Override
        public int SpeechToText(String fileId, String speechLanguage, String translateLanguage) {
            post(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE,
                    result(ERR_PTT_SPEECH2TEXT, "speech recognition not available").putExtra("file_id", fileId), 0);
            return OK;
        }

        @Override
        public int GetMicLevel() {
            return 0;
        }

        @Override
        public int SetMicVolume(int volume) {
            micVolume = Math.max(0, Math.min(200, volume));
            return OK;
        }

        @Override
        public int GetMicVolume() {
            return micVolume;
        }

        @Override
        public int GetSpeakerLevel() {
            return 0;
        }

        @Override
        public int SetSpeakerVolume(int volume) {
            speakerVolume = Math.max(0, Math.min(200, volume));
            return OK;
        }

        @Override
        public int GetSpeakerVolume() {
            return speakerVolume;
        }
    }
}
