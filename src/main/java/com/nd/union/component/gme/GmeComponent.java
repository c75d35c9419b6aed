/*
 * Routes string-flagged requests to a voice-message SDK reached through ITMGContext. sendMessage
 * maps each flag to a method that records, uploads, downloads, plays, converts speech to text or
 * reads and sets volumes. Asynchronous results come back as events to the shared dispatcherBase,
 * which reports through the callback that the starting method stored for that kind of operation: 0
 * with a result, or -2 with a message. initGme must run first: it initializes the SDK, registers
 * dispatcherBase for seven event types, applies an auth buffer and prepares the nd_gme folder that
 * numbered record and download files go into. onDestory removes the registrations and resets the
 * counters and flags.
 */
package com.nd.union.component.gme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.TMG.ITMGContext;
import com.lorriria.av.sig.AuthBuffer;
import com.nd.union.UnionCallback;
import com.nd.union.component.IComponent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GmeComponent implements IComponent {
    String TAG = "GmeComponent";

    private Context mContext;
    /**
     * Each callback field holds the callback from the most recent request of its kind. A new
     * request replaces it, so only the latest caller hears about the next matching SDK event.
     */
    private UnionCallback<String> uploadCallback;
    private UnionCallback<String> recordCallback;
    private UnionCallback<String> streamRecordCallback;
    private UnionCallback<String> downloadCallback;
    private UnionCallback<String> playCallback;
    private UnionCallback<String> stopPlayCallback;
    private UnionCallback<String> textCallback;

    /**
     * Set when a recording starts. Cleared by the record-complete and streaming-complete events,
     * by stopRecord, by cancelRecord and by the lifecycle methods. While it is true,
     * playLocalRecord refuses to play.
     */
    private boolean isRecording = false;
    /**
     * Numbers the record files, starting at 1. simpleRecord and streamRecord use the current value
     * and then advance it, so the first recording goes to record1.ptt and leaves the counter at 2.
     */
    private int recordIndex = 1;
    private int downloadIndex = 1;
    /**
     * Only initGme sets this to true, and only onDestory or a failed init clears it. The two
     * record-start methods check it before they do anything.
     */
    private boolean isSdkInit = false;
    /**
     * Set by stopPlayRecord and consumed by the next play-complete event. That event then also
     * answers stopPlayCallback and clears the flag.
     */
    private boolean isStopPlay;

    /**
     * Any cast of callback to UnionCallback<String> is unchecked, so callers must pass a String
     * callback. An empty or unknown flag does nothing. Every path returns false, so the boolean
     * carries no result; results arrive only through the callbacks.
     */
    @Override
    public <T> boolean sendMessage(Context context, String flag, Bundle extras, UnionCallback<T> callback) {
        Log.i(TAG, "gme receive message>>>>>>>>" + flag);
        if (TextUtils.isEmpty(flag)) return false;
        switch (flag) {
            case "initGme":
                initGme(context, extras, (UnionCallback<String>) callback);
                break;
            case "simpleRecord":
                simpleRecord(context, (UnionCallback<String>) callback);
                break;
            case "streamRecord":
                streamRecord(context, extras, (UnionCallback<String>) callback);
                break;
            case "pauseRecord":
                pauseRecord(context);
                break;
            case "continueRecord":
                continueRecord(context);
                break;
            case "cancelRecord":
                cancelRecord(context);
                break;
            case "stopRecord":
                stopRecord(context);
                break;
            case "uploadRecord":
                uploadRecord(context, extras, (UnionCallback<String>) callback);
                break;
            case "playLocalRecord":
                playLocalRecord(context, extras, (UnionCallback<String>) callback);
                break;
            case "playOnlineRecord":
                playOnlineRecord(context, extras, (UnionCallback<String>) callback);
                break;
            case "stopPlayRecord":
                stopPlayRecord(context, (UnionCallback<String>) callback);
                break;
            case "downloadRecord":
                downloadRecord(context, extras, (UnionCallback<String>) callback);
                break;
            case "getMicLevel":
                getMicLevel(context, (UnionCallback<String>) callback);
                break;
            case "getSpeakerLevel":
                getSpeakerLevel(context, (UnionCallback<String>) callback);
                break;
            case "setRecordVolume":
                setRecordVolume(context, extras);
                break;
            case "setSpeakerVolume":
                setSpeakerVolume(context, extras);
                break;
            case "getRecordVolume":
                getRecordVolume(context, (UnionCallback<String>) callback);
                break;
            case "getSpeakerVolume":
                getSpeakerVolume(context, (UnionCallback<String>) callback);
                break;
            case "setMaxMessageLength":
                setMaxMessageLength(context, extras);
                break;
            case "getLength":
                getLength(context, extras, (UnionCallback<String>) callback);
                break;
            case "speechToText":
                speechToText(context, extras, (UnionCallback<String>) callback);
                break;
            case "getFileSize":
                getFileSize(context, extras, (UnionCallback<String>) callback);
                break;
            case "deleteFiles":
                deleteFiles(context);
                break;
            case "onResume":
                onResume(context);
                break;
            case "onPause":
                onPause(context);
                break;
            case "onDestroy":
                onDestory(context);
                break;
        }
        return false;
    }

    /**
     * 初始化
     *
     * @param context
     * @param extras
     * @param callback
     */
    public void initGme(Context context, Bundle extras, UnionCallback<String> callback) {
        // Without extras the method returns before it calls the SDK, and the callback is never
        // invoked.
        if (extras == null) {
            Log.e(TAG, "初始化参数为空");
            return;
        }
        String appId = extras.getString("appId");
        String appKey = extras.getString("appKey");
        String openId = extras.getString("openId");
        String roomId = extras.getString("roomId");
        // The advance parameter is set before Init so that it is already in place when
        // initialization runs.
        ITMGContext.GetInstance(context).SetAdvanceParams("StringOpenID", "1");
        int initFlag = ITMGContext.GetInstance(context).Init(appId, openId);
        Log.d(TAG, "init->initFlag=" + initFlag);
        // Poll-helper creation and delegate registration happen whatever initFlag is, so events
        // are wired up even when Init reports an error.
        EnginePollHelper.createEnginePollHelper();
        // 注册GME事件回调
        ITMGContext.GetInstance(context).SetTMGDelegate(TMGCallbackDispatcher.getInstance().getItmgDelegate());
        // The same dispatcherBase instance is registered for all seven event types. onDestory must
        // remove each of them with this same instance.
        TMGCallbackDispatcher.getInstance().AddDelegate(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE, dispatcherBase);
        TMGCallbackDispatcher.getInstance().AddDelegate(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE, dispatcherBase);
        TMGCallbackDispatcher.getInstance().AddDelegate(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE, dispatcherBase);
        TMGCallbackDispatcher.getInstance().AddDelegate(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE, dispatcherBase);
        TMGCallbackDispatcher.getInstance().AddDelegate(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE, dispatcherBase);
        TMGCallbackDispatcher.getInstance().AddDelegate(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE, dispatcherBase);
        TMGCallbackDispatcher.getInstance().AddDelegate(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_IS_RUNNING, dispatcherBase);

        // PTT鉴权
        try {
            // Integer.parseInt throws on a null or non-numeric appId. That exception, like any
            // failure from the auth call, is caught and only logged, and the init result below
            // still depends on initFlag alone.
            byte[] authBuffer = AuthBuffer.getInstance().genAuthBuffer(Integer.parseInt(appId), roomId, openId,
                    appKey);
            ITMGContext.GetInstance(context).GetPTT().ApplyPTTAuthbuffer(authBuffer);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "鉴权失败");
        }
        // Both 0 and 7015 count as a successful init and report code 0. Any value other than 0,
        // 7015 and 1003 marks the SDK as not initialized and reports -2 along with the value.
        if (initFlag == 7015 || initFlag == 0) {
            isSdkInit = true;
            if (callback != null) {
                callback.callback(0, "初始化成功");
            }
        } else if (initFlag == 1003) {
            //已初始化，请勿重复初始化
            isSdkInit = true;
            if (callback != null) {
                callback.callback(0, "已初始化，请勿重复初始化");
            }
        } else {
            isSdkInit = false;
            if (callback != null) {
                callback.callback(-2, "初始化失败，错误码>" + initFlag);
            }
        }

        Log.d(TAG, "init->appId=" + appId + "&openId=" + openId + "&roomId=" + roomId + "&isSDkInit=" + isSdkInit);

        // Uses the app's external files directory, or the internal files directory when no
        // external one is available. Every other method that builds an nd_gme path repeats this
        // fallback, so all of them agree on the folder.
        File f = context.getExternalFilesDir(null);
        if (f == null) {
            f = new File(context.getFilesDir().getPath());
        }
        File av = new File(f.getAbsoluteFile() + "/nd_gme");
        try {
            // If a plain file sits at the nd_gme path, it is deleted and replaced by a directory.
            // mkdir creates only the last level of the path, and its result is not checked.
            if (av.exists()) {
                if (!av.isDirectory()) {
                    av.delete();
                    av.mkdir();
                }
            } else {
                av.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 简单语音录制
     *
     * @param context
     * @param callback
     */
    public void simpleRecord(Context context, UnionCallback<String> callback) {
        Log.i(TAG, ">>>>simpleRecord");
        // The not-initialized rejection happens only when a callback is supplied. With a null
        // callback, recording goes ahead regardless of isSdkInit.
        if (!isSdkInit && callback != null) {
            callback.callback(-2, "请先调用初始化");
            return;
        }
        // Stored before recording starts, so the record-complete event can deliver the file path
        // to it.
        recordCallback = callback;
        File f = context.getExternalFilesDir(null);
        if (f == null) {
            f = new File(context.getFilesDir().getPath());
        }
        // The index is read and then advanced. For example, with recordIndex at 3 the file is
        // record3.ptt and the counter becomes 4.
        String recodPath = f.getAbsolutePath() + "/nd_gme/record" + recordIndex++ + ".ptt";
        ITMGContext.GetInstance(context).GetPTT().StartRecording(recodPath);
        isRecording = true;
    }


    /**
     * 实时语音录制并转文本
     *
     * @param context
     * @param callback
     */
    public void streamRecord(Context context, Bundle bundle, UnionCallback<String> callback) {
        Log.i(TAG, ">>>>streamRecord");
        // Same guard as simpleRecord. This method shares the record counter with it, so both kinds
        // of recording draw from one numbered sequence.
        if (!isSdkInit && callback != null) {
            callback.callback(-2, "请先调用初始化");
            return;
        }
        streamRecordCallback = callback;
        // bundle is read without a null check. The two language strings are passed to the SDK
        // exactly as they arrive.
        String sppechLanguage = bundle.getString("speechLanguage");
        String translateLanguage = bundle.getString("translateLanguage");
        Log.i(TAG, "sppechLanguage=" + sppechLanguage + "   translateLanguage=" + translateLanguage);
        File f = context.getExternalFilesDir(null);
        if (f == null) {
            f = new File(context.getFilesDir().getPath());
        }
        String recodPath = f.getAbsolutePath() + "/nd_gme/record" + recordIndex++ + ".ptt";
        ITMGContext.GetInstance(context).GetPTT().StartRecordingWithStreamingRecognition(recodPath, sppechLanguage, translateLanguage);
        isRecording = true;
    }

    /**
     * Receives every registered SDK event and uses the event type to pick the stored callback. If
     * the SDK leaves out the "result" extra, the code defaults to -2 and the event is treated as a
     * failure.
     */
    TMGDispatcherBase dispatcherBase = new TMGDispatcherBase() {
        @Override
        public void OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE eventType, Intent intent) {
            int errCode = intent.getIntExtra("result", -2);
            switch (eventType) {
                case ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE:
                    Log.i(TAG, String.format("ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE errorcode:%d", errCode));
                    // The recording flag is cleared before the callback check, so playback is
                    // unblocked even when nobody is waiting for the result.
                    isRecording = false;
                    if (recordCallback == null) {
                        Log.e(TAG, "recordCallback is null");
                        return;
                    }
                    if (errCode == 0) {
                        String recordFilePath = intent.getStringExtra("file_path");
                        recordCallback.callback(0, recordFilePath);
                    } else {
                        recordCallback.callback(-2, "文件普通录制失败，错误码>" + errCode);
                    }
                    break;
                case ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE:
                    Log.i(TAG, String.format("ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE  errorcode:%d", errCode));
                    isRecording = false;
                    if (streamRecordCallback == null) {
                        Log.e(TAG, "streamRecordCallback is null");
                        return;
                    }
                    if (errCode == 0) {
                        String text = intent.getStringExtra("text");
                        String recordFilePath = intent.getStringExtra("file_path");
                        String donwloadUrlPath = intent.getStringExtra("file_id");
                        // On success the caller gets a JSON string with keys "text",
                        // "downloadUrlPath" and "recordFilePath". "downloadUrlPath" takes its
                        // value from the event's "file_id" extra.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("text", text);
                            jsonObject.put("downloadUrlPath", donwloadUrlPath);
                            jsonObject.put("recordFilePath", recordFilePath);
                            streamRecordCallback.callback(0, jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            streamRecordCallback.callback(-2, "流式文件解析失败" + e.toString());
                        }
                    } else {
                        streamRecordCallback.callback(-2, "流式文件录制失败，错误码>" + errCode);
                    }
                    break;
                case ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE:
                    Log.i(TAG, String.format("ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE  errorcode:%d", errCode));
                    if (uploadCallback == null) {
                        Log.e(TAG, "uploadcallback is null");
                        return;
                    }
                    if (errCode == 0) {
                        // On success the uploaded file's "file_id" is reported. downloadRecord and
                        // speechToText take that value as "downloadUrlPath".
                        String downloadUrlPath = intent.getStringExtra("file_id");
                        uploadCallback.callback(0, downloadUrlPath);
                    } else {
                        uploadCallback.callback(-2, "文件上传失败，错误代码>>" + errCode);
                    }
                    break;
                case ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE:
                    Log.i(TAG, String.format("ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE  errorcode:%d", errCode));
                    if (downloadCallback == null) {
                        Log.e(TAG, "downloadCallback is null");
                        return;
                    }
                    if (errCode == 0) {
                        // Reports the local path the SDK wrote the downloaded file to, which is
                        // the download path built in downloadRecord.
                        String recordFilePath = intent.getStringExtra("file_path");
                        downloadCallback.callback(0, recordFilePath);
                    } else {
                        downloadCallback.callback(-2, "下载失败,错误码为>" + errCode);
                    }
                    break;
                case ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE:
                    Log.i(TAG, String.format("ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE errorcode:%d", errCode));
                    // Returning here also skips the stop-play handling, so a pending stop request
                    // gets its answer only when a play callback is set.
                    if (playCallback == null) {
                        Log.e(TAG, "playCallback is null");
                        return;
                    }
                    if (errCode == 0) {
                        playCallback.callback(0, "播放成功");
                        // A stop request piggybacks on the play-complete event. The play callback
                        // is answered first, then the stop callback with the same success or
                        // failure.
                        if (isStopPlay && stopPlayCallback != null) {
                            stopPlayCallback.callback(0, "停止播放");
                            isStopPlay = false;
                        }
                    } else {
                        playCallback.callback(-2, "播放失败，错误码>" + errCode);
                        if (isStopPlay && stopPlayCallback != null) {
                            stopPlayCallback.callback(-2, "停止播放失败，错误码>" + errCode);
                            isStopPlay = false;
                        }

                    }
                    break;
                case ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE:
                    Log.i(TAG, String.format("ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE errorcode:%d", errCode));
                    if (textCallback == null) {
                        Log.e(TAG, "textCallback is null");
                        return;
                    }
                    if (errCode == 0) {
                        // The recognized text is passed on unchanged as the result string.
                        String text = intent.getStringExtra("text");
                        textCallback.callback(0, text);

                    } else {
                        textCallback.callback(-2, "转文本失败，错误码>" + errCode);
                    }
                    break;
            }
        }
    };

    /**
     * 停止录制
     *
     * @param context
     */
    public void stopRecord(Context context) {
        Log.i(TAG, ">>>停止录制语音");
        // Only the SDK's record-complete event delivers the file path to recordCallback. This call
        // just asks the SDK to stop.
        ITMGContext.GetInstance(context).GetPTT().StopRecording();
        isRecording = false;
    }

    /**
     * 取消录制
     *
     * @param context
     */
    public void cancelRecord(Context context) {
        Log.i(TAG, "取消录制语音");
        // Cancelling clears the flag here. Whether a record-complete event still follows depends
        // on the SDK.
        ITMGContext.GetInstance(context).GetPTT().CancelRecording();
        isRecording = false;
    }

    /**
     * 暂停录制
     *
     * @param context
     */
    public void pauseRecord(Context context) {
        Log.i(TAG, "暂停录制语音");
        // Pausing leaves isRecording true, so playback stays blocked until recording is stopped,
        // cancelled or completes.
        ITMGContext.GetInstance(context).GetPTT().PauseRecording();
    }

    /**
     * 继续录制
     *
     * @param context
     */
    public void continueRecord(Context context) {
        Log.i(TAG, "继续录制语音");
        ITMGContext.GetInstance(context).GetPTT().ResumeRecording();
    }

    /**
     * 上传录制好的语音
     */
    public void uploadRecord(Context context, Bundle bundle, UnionCallback<String> callback) {
        Log.i(TAG, ">>>>上传录制好的语音");
        // bundle must contain "recordFilePath", usually the path returned by a record callback.
        // The result arrives later through the upload-complete event.
        uploadCallback = callback;
        String recordFilePath = bundle.getString("recordFilePath");
        ITMGContext.GetInstance(context).GetPTT().UploadRecordedFile(recordFilePath);
    }

    /**
     * 下载录音
     */
    public void downloadRecord(Context context, Bundle bundle, UnionCallback<String> callback) {
        Log.i(TAG, ">>>>下载录音");
        downloadCallback = callback;
        // "downloadUrlPath" is the file id returned by an upload or a streaming recording.
        String downloadUrl = bundle.getString("downloadUrlPath");
        File f = context.getExternalFilesDir(null);
        if (f == null) {
            f = new File(context.getFilesDir().getPath());
        }
        // Each download gets a fresh numbered file, download1.ptt and then download2.ptt and so
        // on. The counter is separate from the record counter.
        String tempdownload = f.getAbsolutePath() + "/nd_gme/download" + downloadIndex++ + ".ptt";
        ITMGContext.GetInstance(context).GetPTT().DownloadRecordedFile(downloadUrl, tempdownload);
    }

    /**
     * 播放本地录音
     *
     * @param bundle
     */
    public void playLocalRecord(Context context, Bundle bundle, UnionCallback<String> callback) {
        Log.i(TAG, "播放本地录音");
        // The callback is stored before the recording check, so a refused request still replaces
        // the previous play callback.
        playCallback = callback;
        String playFilePath;
        if (bundle == null) {
            File f = context.getExternalFilesDir(null);
            if (f == null) {
                f = new File(context.getFilesDir().getPath());
            }
            // Without a bundle, the path is built from the last used recordIndex and the counter is
            // not advanced.
            playFilePath = f.getAbsolutePath() + "/nd_gme/record" + (recordIndex - 1) + ".ptt";
        } else {
            playFilePath = bundle.getString("recordFilePath");
        }
        // Checked after the path has been built. While a recording is running the request is
        // refused at once with -2, and the SDK is not called.
        if (isRecording) {
            if (callback != null) {
                callback.callback(-2, "isRecording ,Please wait!");
            }
            return;
        }
        ITMGContext.GetInstance(context).GetPTT().PlayRecordedFile(playFilePath);
    }

    /**
     * 播放云端录音
     *
     * @param context
     * @param bundle
     */
    public void playOnlineRecord(final Context context, Bundle bundle, final UnionCallback<String> callback) {
        Log.i(TAG, "播放云端录音文件");
        // Chains two steps. The download result goes to a wrapper callback, which on success plays
        // the downloaded file through playLocalRecord with the caller's callback. The wrapper
        // becomes downloadCallback, and the caller's callback becomes playCallback.
        downloadRecord(context, bundle, new UnionCallback<String>() {
            @Override
            public void callback(int index, String msg) {
                if (index == 0) {
                    Bundle data = new Bundle();
                    data.putString("recordFilePath", msg);
                    playLocalRecord(context, data, callback);
                } else {
                    callback.callback(-2, "播放在线语音失败," + msg);
                }
            }
        });
    }

    /**
     * 停止播放语音
     *
     * @param context
     */
    public void stopPlayRecord(Context context, UnionCallback<String> callback) {
        Log.i(TAG, "停止播放语音");
        // The flag and callback are set before StopPlayFile. The answer comes later, through the
        // play-complete event, not from this call.
        isStopPlay = true;
        stopPlayCallback = callback;
        ITMGContext.GetInstance(context).GetPTT().StopPlayFile();
    }

    /**
     * 设置录制音量
     *
     * @param context
     * @param bundle
     */
    public void setRecordVolume(Context context, Bundle bundle) {
        Log.i(TAG, "设置录制音量");
        // Bundle.getInt returns 0 when "volume" is missing, so that value is then sent to the SDK.
        int volume = bundle.getInt("volume");
        ITMGContext.GetInstance(context).GetPTT().SetMicVolume(volume);
    }

    /**
     * 设置播放音量
     *
     * @param context
     * @param bundle
     */
    public void setSpeakerVolume(Context context, Bundle bundle) {
        Log.i(TAG, "设置播放音量");
        int volume = bundle.getInt("volume");
        ITMGContext.GetInstance(context).GetPTT().SetSpeakerVolume(volume);
    }


    /**
     * 获取当前录制音量
     */
    public void getRecordVolume(Context context, UnionCallback<String> callback) {
        Log.i(TAG, "获取录制音量");
        // Answers synchronously with the value converted to a decimal string, for example 80
        // becomes "80".
        int volume = ITMGContext.GetInstance(context).GetPTT().GetMicVolume();
        if (callback != null) {
            callback.callback(0, "" + volume);
        }
    }

    /**
     * 获取播放音量
     */
    public void getSpeakerVolume(Context context, UnionCallback<String> callback) {
        Log.i(TAG, "获取播放音量");
        int volume = ITMGContext.GetInstance(context).GetPTT().GetSpeakerVolume();
        if (callback != null) {
            callback.callback(0, "" + volume);
        }
    }

    /**
     * 获取实时麦克风音量
     */
    public void getMicLevel(Context context, UnionCallback<String> callback) {
        Log.i(TAG, "获取实时麦克风音量");
        // Reads a live level at the moment of the call, as opposed to the volume setting that
        // getRecordVolume returns.
        int volume = ITMGContext.GetInstance(context).GetPTT().GetMicLevel();
        if (callback != null) {
            callback.callback(0, "" + volume);
        }
    }

    /**
     * 获取实时扬声器音量
     */
    public void getSpeakerLevel(Context context, UnionCallback<String> callback) {
        Log.e(TAG, "获取实时扬声器音量");
        int volume = ITMGContext.GetInstance(context).GetPTT().GetSpeakerLevel();
        if (callback != null) {
            callback.callback(0, "" + volume);
        }
    }

    /**
     * 设置文件最大长度
     *
     * @param context
     */
    public void setMaxMessageLength(Context context, Bundle bundle) {
        Log.i(TAG, "设置语音最大长度");
        // Reads the "length" key. When it is missing, 0 is passed to the SDK.
        int maxLength = bundle.getInt("length");
        ITMGContext.GetInstance(context).GetPTT().SetMaxMessageLength(maxLength);
    }

    /**
     * 转语音为文本
     */
    public void speechToText(Context context, Bundle bundle, UnionCallback<String> callback) {
        textCallback = callback;
        String speechLanguage = bundle.getString("speechLanguage");
        String translateLanguage = bundle.getString("translateLanguage");
        String downloadUrlPath = bundle.getString("downloadUrlPath");
        // The translating overload is used only when both language strings are non-empty.
        // Otherwise the file id is converted with the SDK's default single-argument call.
        if (!TextUtils.isEmpty(speechLanguage) && !TextUtils.isEmpty(translateLanguage)) {
            ITMGContext.GetInstance(context).GetPTT().SpeechToText(downloadUrlPath, speechLanguage, translateLanguage);
        } else {
            ITMGContext.GetInstance(context).GetPTT().SpeechToText(downloadUrlPath);
        }
    }

    /**
     * 获取语音长度
     *
     * @param bundle
     * @param callback
     */
    public void getLength(Context context, Bundle bundle, UnionCallback<String> callback) {
        String recordFilePath = bundle.getString("recordFilePath");
        double length = ITMGContext.GetInstance(context).GetPTT().GetVoiceFileDuration(recordFilePath);
        // The SDK's duration is divided by 1000 and formatted with six decimals. For example, 2500
        // becomes "2.500000". %f follows the default locale, so the decimal separator can be a
        // comma.
        length = length / 1000;
        String txt = String.format("%f", length);
        callback.callback(0, txt);
        return;
    }


    /**
     * 获取文件大小
     *
     * @param context
     */
    public void getFileSize(Context context, Bundle bundle, UnionCallback<String> callback) {
        Log.i(TAG, "获取文件大小");
        String recordFilePath = bundle.getString("recordFilePath");
        // Answers synchronously with the size as a decimal string.
        int size = ITMGContext.GetInstance(context).GetPTT().GetFileSize(recordFilePath);
        if (callback != null) {
            callback.callback(0, "" + size);
        }
    }

    /**
     * 删除文件
     *
     * @param context
     */
    public void deleteFiles(Context context) {
        if (context == null) {
            return;
        }
        File f = context.getExternalFilesDir(null);
        if (f == null) {
            f = new File(context.getFilesDir().getPath());
        }
        // Resolves the same nd_gme folder that initGme creates.
        String av = f.getAbsoluteFile() + "/nd_gme";
        File file = new File(av);
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        } else {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            // Only the folder's direct entries are deleted, and the folder itself is kept.
            // File.delete does not remove a non-empty subdirectory, and its result is ignored.
            for (File f1 : files) {
                Log.i(TAG, "delete file>>" + f1.getAbsolutePath());
                f1.delete();
            }
            return;
        }
    }

    /**
     * 获取文件夹大小
     *
     * @param context
     */
    public void getFolderSize(Context context, UnionCallback<String> callback) {
        if (context == null) {
            return;
        }
        File f = context.getExternalFilesDir(null);
        if (f == null) {
            f = new File(context.getFilesDir().getPath());
        }
        String av = f.getAbsoluteFile() + "/nd_gme";
        File file = new File(av);
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            long size = file.length();
        }
    }

    /**
     * 恢复GME引擎
     *
     * @param context
     */
    public void onResume(Context context) {
        Log.d(TAG, "onResume");
        // 初始化标志变量
        isRecording = false;
        isStopPlay = false;
        EnginePollHelper.resumeEnginePollHelper();
        ITMGContext.GetInstance(context).Resume();
    }

    /**
     * 暂停GME引擎
     *
     * @param context
     */
    public void onPause(Context context) {
        Log.d(TAG, "onPause");
        // 初始化标志变量
        isRecording = false;
        isStopPlay = false;
        EnginePollHelper.pauseEnginePollHelper();
        ITMGContext.GetInstance(context).Pause();
    }

    /**
     * 释放GME资源
     *
     * @param context
     */
    public void onDestory(Context context) {
        Log.d(TAG, "onDestory");
        // 移除事件回调
        TMGCallbackDispatcher.getInstance().RemoveDelegate(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE, dispatcherBase);
        TMGCallbackDispatcher.getInstance().RemoveDelegate(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE, dispatcherBase);
        TMGCallbackDispatcher.getInstance().RemoveDelegate(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE, dispatcherBase);
        TMGCallbackDispatcher.getInstance().RemoveDelegate(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE, dispatcherBase);
        TMGCallbackDispatcher.getInstance().RemoveDelegate(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE, dispatcherBase);
        TMGCallbackDispatcher.getInstance().RemoveDelegate(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE, dispatcherBase);
        TMGCallbackDispatcher.getInstance().RemoveDelegate(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_IS_RUNNING, dispatcherBase);
        EnginePollHelper.destroyEnginePollHelper();
        // GME反初始化
        ITMGContext.GetInstance(context).Uninit();
        // 初始化标志变量
        isRecording = false;
        // Counters start again at 1, so after a new initGme the next recording is record1.ptt
        // again. With isSdkInit false, the record-start methods reject any request that comes with
        // a callback until initGme runs again.
        recordIndex = 1;
        downloadIndex = 1;
        isSdkInit = false;
        isStopPlay = false;

    }
}
