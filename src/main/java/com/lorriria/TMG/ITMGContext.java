/*
 * Declares the voice engine's API as an abstract root plus abstract controllers for the room,
 * real-time audio, accompaniment and push-to-talk, which the engine hands out through GetRoom,
 * GetAudioCtrl, GetAudioEffectCtrl and GetPTT. GetInstance is the only way to reach the engine,
 * and it yields either null or the one TMGContext created for the process. The enums name the
 * event kinds a delegate receives and the image formats and rotations the trackers accept; the
 * last two are turned into numbers for native code.
 */
package com.lorriria.TMG;

import android.content.Context;
import android.content.Intent;

/**
 * Voice engine interface (real-time rooms, push-to-talk messages, accompaniment, audio devices).
 * Results of asynchronous calls come back as events: the engine queues them and hands them to the
 * delegate set by {@link #SetTMGDelegate} when the app calls {@link #Poll} (EnginePollHelper does).
 * Each event carries an Intent with its fields ("result", "error_info", "file_path", ...).
 */
public abstract class ITMGContext {

    /**
     * The process-wide engine; it stays null until GetInstance first gets a non-null context, and
     * it is only read and written inside that synchronized method.
     */
    private static ITMGContext instance;

    /**
     * The one engine of the process; made on the first call with a context. Later calls may pass
     * null.
     */
    public static synchronized ITMGContext GetInstance(Context context) {
        // Only a non-null context can create the engine, and only its application context is kept,
        // so no Activity is held alive by the singleton. A first call with null therefore returns
        // null. Once the engine exists, a later non-null context goes to its attach method instead
        // of replacing the instance. Because the method is synchronized, two threads cannot both
        // create an engine.
        if (instance == null && context != null) {
            // TMGContext is the only concrete engine this factory builds; callers see it only as
            // ITMGContext.
            instance = new TMGContext(context.getApplicationContext());
        } else if (instance != null && context != null) {
            ((TMGContext) instance).attach(context.getApplicationContext());
        }
        // Null only when no call so far has passed a context.
        return instance;
    }

    public abstract int SetAdvanceParams(String key, String value);

    public abstract int Init(String sdkAppId, String openId);

    public abstract int Uninit();

    public abstract void Poll();

    public abstract int Pause();

    public abstract int Resume();

    public abstract void SetTMGDelegate(ITMGDelegate delegate);

    /**
     * authBuffer is the ticket AuthBuffer.genAuthBuffer signs for this roomId and user; a null
     * from that method means no ticket could be signed.
     */
    public abstract int EnterRoom(String roomId, int roomType, byte[] authBuffer);

    public abstract int ExitRoom();

    public abstract boolean IsRoomEntered();

    public abstract ITMGRoom GetRoom();

    public abstract ITMGAudioCtrl GetAudioCtrl();

    public abstract ITMGAudioEffectCtrl GetAudioEffectCtrl();

    public abstract ITMGPTT GetPTT();

    /** Receives the engine's events during Poll. */
    public abstract static class ITMGDelegate {
        public abstract void OnEvent(ITMG_MAIN_EVENT_TYPE type, Intent data);
    }

    /**
     * Operations on the room the engine is in, reached through GetRoom.
     */
    public abstract static class ITMGRoom {
        public abstract String GetRoomID();

        /**
         * Needs a ticket signed for targetRoomId, since AuthBuffer puts the room id into the
         * signed fields.
         */
        public abstract int SwitchRoom(String targetRoomId, byte[] authBuffer);

        public abstract int StartRoomSharing(String targetRoomId, String targetOpenId, byte[] authBuffer);

        public abstract int StopRoomSharing();

        public abstract int ChangeRoomType(int roomType);

        public abstract int GetRoomType();
    }

    /**
     * Real-time audio: microphone, speaker, whether audio is captured, sent, played and received,
     * and a per-openId blacklist; reached through GetAudioCtrl.
     */
    public abstract static class ITMGAudioCtrl {
        public abstract int EnableMic(boolean enable);

        public abstract int GetMicState();

        public abstract int GetMicLevel();

        public abstract int SetMicVolume(int volume);

        public abstract int GetMicVolume();

        public abstract int EnableAudioCaptureDevice(boolean enable);

        public abstract boolean IsAudioCaptureDeviceEnabled();

        public abstract int EnableAudioSend(boolean enable);

        public abstract boolean IsAudioSendEnabled();

        public abstract int GetSendStreamLevel();

        public abstract int EnableSpeaker(boolean enable);

        public abstract int GetSpeakerState();

        public abstract int SetSpeakerVolume(int volume);

        public abstract int GetSpeakerVolume();

        public abstract int GetSpeakerLevel();

        public abstract int EnableLoopBack(boolean enable);

        public abstract int GetRecvStreamLevel(String openId);

        public abstract int EnableAudioPlayDevice(boolean enable);

        public abstract boolean IsAudioPlayDeviceEnabled();

        public abstract int EnableAudioRecv(boolean enable);

        public abstract boolean IsAudioRecvEnabled();

        public abstract int AddAudioBlackList(String openId);

        public abstract int RemoveAudioBlackList(String openId);
    }

    /**
     * Accompaniment playback from a file, reached through GetAudioEffectCtrl.
     */
    public abstract static class ITMGAudioEffectCtrl {
        public abstract int StartAccompany(String filePath, boolean loopBack, int loopCount);

        public abstract int StopAccompany(int duckerTime);

        public abstract boolean IsAccompanyPlayEnd();

        public abstract int PauseAccompany();

        public abstract int ResumeAccompany();

        public abstract int SetAccompanyVolume(int volume);

        public abstract int GetAccompanyVolume();

        public abstract int SetAccompanyFileCurrentPlayedTimeByMs(int timeMs);
    }

    /** Push-to-talk voice messages: record to a file, upload, download, play, speech to text. */
    public abstract static class ITMGPTT {
        /**
         * Takes a ticket from AuthBuffer.genAuthBuffer; its room field is empty when genAuthBuffer
         * gets a null roomId.
         */
        public abstract int ApplyPTTAuthbuffer(byte[] authBuffer);

        public abstract int SetMaxMessageLength(int msTime);

        public abstract int StartRecording(String filePath);

        public abstract int StartRecordingWithStreamingRecognition(String filePath, String speechLanguage, String translateLanguage);

        public abstract int PauseRecording();

        public abstract int ResumeRecording();

        public abstract int StopRecording();

        public abstract int CancelRecording();

        public abstract int UploadRecordedFile(String filePath);

        public abstract int DownloadRecordedFile(String fileId, String filePath);

        public abstract int PlayRecordedFile(String filePath);

        public abstract int StopPlayFile();

        public abstract int GetFileSize(String filePath);

        public abstract int GetVoiceFileDuration(String filePath);

        public abstract int SpeechToText(String fileId);

        public abstract int SpeechToText(String fileId, String speechLanguage, String translateLanguage);

        /**
         * PTT has its own level and volume getters and setters, separate from ITMGAudioCtrl's.
         */
        public abstract int GetMicLevel();

        public abstract int SetMicVolume(int volume);

        public abstract int GetMicVolume();

        public abstract int GetSpeakerLevel();

        public abstract int SetSpeakerVolume(int volume);

        public abstract int GetSpeakerVolume();
    }

    /**
     * Passed as OnEvent's type argument, alongside an Intent that carries that event's fields.
     */
    public enum ITMG_MAIN_EVENT_TYPE {
        ITMG_MAIN_EVENT_TYPE_ENTER_ROOM,
        ITMG_MAIN_EVENT_TYPE_EXIT_ROOM,
        ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT,
        ITMG_MAIN_EVNET_TYPE_USER_UPDATE,
        ITMG_MAIN_EVENT_TYPE_SWITCH_ROOM,
        ITMG_MAIN_EVENT_TYPE_CHANGE_ROOM_TYPE,
        ITMG_MAIN_EVENT_TYPE_CHANGE_ROOM_QUALITY,
        ITMG_MAIN_EVENT_TYPE_ROOM_SHARING_START,
        ITMG_MAIN_EVENT_TYPE_ROOM_SHARING_STOP,
        ITMG_MAIN_EVENT_TYPE_ACCOMPANY_FINISH,
        ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_IS_RUNNING
    }

    /** Image formats the face/pose trackers take; passed to native code by id. */
    public enum ITMG_IMG_FORMAT {
        ITMG_IMG_FORMAT_RGBA(0),
        ITMG_IMG_FORMAT_NV21(1),
        ITMG_IMG_FORMAT_I420(2);

        /**
         * The number native code receives. It equals each constant's ordinal, but because it is
         * explicit it survives reordering (NV21 stays 1).
         */
        private final int id;

        ITMG_IMG_FORMAT(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /** Image rotation; passed to native code by ordinal. */
    public enum ITMG_IMG_ORIENTATION {
        /**
         * Native code gets the ordinal, so the declaration order is the value: ORIENTATION_90
         * sends 1 and ORIENTATION_270 sends 3. Reordering or inserting constants changes what is
         * sent.
         */
        ITMG_IMG_ORIENTATION_0,
        ITMG_IMG_ORIENTATION_90,
        ITMG_IMG_ORIENTATION_180,
        ITMG_IMG_ORIENTATION_270
    }

    /** One tracked face; filled by the face tracker's native code. */
    public static final class TMGFaceTrackerFaceInfo {
    }

    /** One tracked pose; filled by the pose tracker's native code. */
    public static final class TMGPoseTrackerPoseInfo {
    }
}
