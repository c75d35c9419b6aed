/*
 * Tests push-to-talk and voice-room actions sent through UnionGameSDK.sendMessage, plus the voice
 * SDK's face tracker. setUp runs onAppCreate, and tearDown sends onDestroy and idles the looper
 * after each test; unlike the other tests, no singleton is reset here. send() advances the main
 * looper's clock by 100 ms so that posted and delayed engine work runs, then takes the first
 * answer and drops the rest. serverAnswer() instead waits until an answer arrives, for actions
 * that contact the local server.
 */
package com.nd.union.component.gme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.lorriria.TMG.ITMGContext;
import com.lorriria.TMG.ITMGFaceTracker;
import com.lorriria.TMG.TMGFaceTracker;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push-to-talk (GmeComponent) and voice rooms (GmeRoomComponent) as the game sends them through UnionGameSDK. */
@RunWith(RobolectricTestRunner.class)
public class GmeComponentTest {
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UnionGameSDK.onAppCreate(app);
    }

    @After
    public void tearDown() {
        UnionGameSDK.sendMessage(app, "onDestroy");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T> UnionCallback<T> record() {
        return new UnionCallback<T>() {
            @Override
            public void callback(int code, T data) {
                results.add(code + " " + data);
            }
        };
    }

    /** Sends a message and lets the engine's poll run; returns the first answer. */
    private String send(String action, Bundle args) {
        UnionGameSDK.sendMessage(app, action, args, record());
        // idleFor moves the looper's clock forward, so posts delayed by up to 100 ms also run, not
        // just those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String r = results.poll();
        // Extra answers are cleared so they cannot be taken for the next action's answer.
        results.clear();
        return r;
    }

    private static Bundle args(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            b.putString(kv[i], kv[i + 1]);
        }
        return b;
    }

    @Test
    public void recordUploadThenPlayOnline() {
        // Before initGme, simpleRecord is refused with code -2 and an error text.
        assertEquals("-2 \u8bf7\u5148\u8c03\u7528\u521d\u59cb\u5316", send("simpleRecord", null));
        send("cancelRecord", null);
        assertTrue(send("initGme", args("appId", "1400100", "appKey", "gme-key", "openId", "u1001")).startsWith("0 "));
        send("simpleRecord", null);
        // Advancing 1.5 seconds gives the recording some length; while it is still running,
        // playLocalRecord is refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("-2 isRecording ,Please wait!", send("playLocalRecord", null));
        // stopRecord answers the path of the saved file, record1.ptt under nd_gme in the external
        // files directory.
        String recorded = send("stopRecord", null);
        File file = new File(app.getExternalFilesDir(null), "nd_gme/record1.ptt");
        assertEquals("0 " + file.getAbsolutePath(), recorded);
        assertTrue(file.length() > 0);
        UnionGameSDK.sendMessage(app, "playLocalRecord", null, record());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Playback needs about 2 seconds of looper time before its success answer arrives.
        assertEquals("0 \u64ad\u653e\u6210\u529f", results.poll());

        String uploaded = send("uploadRecord", args("recordFilePath", file.getAbsolutePath()));
        assertTrue(uploaded, uploaded.startsWith("0 ptt://"));
        // getLength answers the length with six decimals; replace turns a locale's comma decimal
        // mark into a point, so "1,700000" becomes "1.700000".
        assertEquals("0 1.700000", send("getLength", args("recordFilePath", file.getAbsolutePath())).replace(',', '.'));
        UnionGameSDK.sendMessage(app, "playOnlineRecord", args("downloadUrlPath", uploaded.substring(2)), record());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(results.toString(), results.poll().startsWith("0 "));
        // The downloaded copy lands beside the recording as download1.ptt.
        assertTrue(new File(app.getExternalFilesDir(null), "nd_gme/download1.ptt").isFile());
    }

    @Test
    public void enterAndExitRoom() throws Exception {
        Bundle room = args("appId", "1400100", "appKey", "gme-key", "openId", "u2002", "roomId", "guild_7");
        // The answer starts with a three-digit code and a space, so substring(4) leaves the JSON,
        // whose result must be 0.
        JSONObject entered = new JSONObject(send("enterRoom", room).substring(4));
        assertEquals(0, entered.getInt("result"));
        // isRoomEntered answers at once, so results is polled without idling.
        UnionGameSDK.sendMessage(app, "isRoomEntered", null, record());
        assertEquals("0 true", results.poll());
        send("exitRoom", null);
        UnionGameSDK.sendMessage(app, "isRoomEntered", null, record());
        assertEquals("0 false", results.poll());
    }

    @Test
    public void roomLimitForbidsFullRoomsAndQuitFreesASeat() throws Exception {
        standin.server.StandInServer.ensureStarted();
        // Init comes first so that getAppId and getPlatformId hold values for the room request.
        UnionGameSDK.init(Robolectric.buildActivity(Activity.class).setup().get(), record());
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("0 null", results.poll());
        Bundle room = args("appId", "1400100", "appKey", "gme-key", "openId", "u3003", "roomId", "closed_hall",
                "ndAppId", UnionGameSDK.getAppId(), "platformId", UnionGameSDK.getPlatformId(), "roleId", "r-9", "roleName", "Ayla");
        // With checkEnterRoomLimit set, closed_hall is answered with code 109 instead of 110.
        room.putBoolean("checkEnterRoomLimit", true);
        assertTrue(serverAnswer("enterRoom", room).startsWith("109 "));
        // duel_pit holds one member: a second player gets in once the first has quit.
        room.putString("roomId", "duel_pit");
        String r = serverAnswer("enterRoom", room);
        // Code 110 with result 0 means the first player got into duel_pit.
        assertTrue(r, r.startsWith("110 ") && new JSONObject(r.substring(4)).getInt("result") == 0);
        send("exitRoom", null);
        // The half-second pause gives the exit time to complete before the next request asks for
        // the seat.
        Thread.sleep(500);
        // A different openId makes this request come from a second player.
        room.putString("openId", "u3004");
        r = serverAnswer("enterRoom", room);
        assertTrue(r, r.startsWith("110 ") && new JSONObject(r.substring(4)).getInt("result") == 0);
    }

    /** Like send, but waits for the stand-in server's answer to arrive first. */
    private String serverAnswer(String action, Bundle args) throws Exception {
        UnionGameSDK.sendMessage(app, action, args, record());
        // Runs up to 200 rounds of 50 ms looper time plus 25 ms of real sleep, since the server
        // reply comes from another thread; returns null on timeout.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        return results.poll();
    }

    @Test
    public void enterRoomWithoutKeyIsRefusedByTheEngine() throws Exception {
        // Leaving out appKey is the only difference from the other room requests; the engine
        // refuses with result 7006 under code 110.
        Bundle room = args("appId", "1400100", "openId", "u2003", "roomId", "guild_7");
        String r = send("enterRoom", room);
        assertTrue(r, r.startsWith("110 "));
        assertEquals(7006, new JSONObject(r.substring(4)).getInt("result"));
    }

    /** The voice SDK's face tracker, made once the voice engine is: its param is kept; a blank frame has no face. */
    @Test
    public void faceTrackerAfterTheVoiceEngine() {
        assertTrue(send("initGme", args("appId", "1400100", "appKey", "gme-key", "openId", "u4004")).startsWith("0 "));
        // The tracker is built with the files directory path and the name face, once initGme has
        // answered code 0.
        TMGFaceTracker tracker = new TMGFaceTracker(app.getFilesDir().getPath(), "face");
        ITMGFaceTracker.TMGFaceTrackerParam param = tracker.GetParam();
        // The object from GetParam is changed and passed back; SetParam answering 0 means it was
        // accepted.
        param.minFaceSize = 48;
        assertEquals(0, tracker.SetParam(param));
        assertEquals(48, tracker.GetParam().minFaceSize);
        // A 64 by 64 RGBA frame takes 64*64*4 = 16384 bytes, with a stride of 64 pixels times 4 =
        // 256 bytes per row; an all-zero frame yields an empty face array.
        assertEquals(0, tracker.TrackFace(new byte[64 * 64 * 4], ITMGContext.ITMG_IMG_FORMAT.ITMG_IMG_FORMAT_RGBA,
                64, 64, 256, ITMGContext.ITMG_IMG_ORIENTATION.ITMG_IMG_ORIENTATION_0).length);
        assertEquals(0, tracker.Destroy());
        // A second Destroy answers -1, so destroying twice is reported instead of being repeated.
        assertEquals(-1, tracker.Destroy());
    }
}
