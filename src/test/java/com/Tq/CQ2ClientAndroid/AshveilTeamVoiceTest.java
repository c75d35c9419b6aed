package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.Tq.C3Engine.Cocos2dxHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Team voice: in the world the engine opens the panel (AshveilTeamVoiceBridge.openPanel); a join
 * goes to the engine (ashveil_team_voice stand-in), whose ticket takes the panel into the team's
 * room on the voice stand-in (TeamVoiceRoutes).
 */
@RunWith(RobolectricTestRunner.class)
public class AshveilTeamVoiceTest {
    private Activity game;

    @Test
    public void joinsTheTeamRoomAndTheMicAndMuteReachTheServer() throws Exception {
        Dialog panel = openPanelInTheWorld();
        click(panel, "Join muted");
        awaitText(panel, "Your mic is muted.");
        awaitText(panel, "player-1");
        click(panel, "Unmute mic");
        awaitText(panel, "Your mic is on.");
        awaitText(panel, "Mute mic");
        ArrayList<View> mute = new ArrayList<>();
        panel.getWindow().getDecorView().findViewsWithText(mute, "Mute player-1",
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        mute.get(0).performClick();
        awaitText(panel, "Muted for you");
    }

    @Test
    public void aTicketTheRoomRefusesShowsTheFailure() throws Exception {
        Dialog panel = openPanelInTheWorld();
        // The engine is busy with a frame while the join arrives, and answers it (the join's id, as
        // nativeRequest would get it) with a ticket whose signature the room refuses.
        CountDownLatch frame = new CountDownLatch(1);
        Cocos2dxHelper.runOnGl(() -> {
            try {
                frame.await();
            } catch (InterruptedException ignored) {
            }
        });
        click(panel, "Join muted");
        Field sequence = AshveilTeamVoice.class.getDeclaredField("requestSequence");
        sequence.setAccessible(true);
        int id = sequence.getInt(null);
        String url = "ws://127.0.0.1:18081/team-1";
        byte[] ticket = (url + "team-1.player-1.00000000").getBytes(StandardCharsets.US_ASCII);
        byte[] packet = new byte[7 + ticket.length];
        packet[0] = 1;
        for (int i = 0; i < 4; i++) {
            packet[1 + i] = (byte) (id >> (8 * i));
        }
        packet[5] = (byte) url.length();
        System.arraycopy(ticket, 0, packet, 7, ticket.length);
        engineCall("receive", new Class<?>[]{byte[].class}, (Object) packet);
        frame.countDown();
        awaitText(panel, "Team Voice could not connect. Try again.");
        awaitText(panel, "Join muted");
        assertEquals(AshveilTeamVoice.State.ERROR, AshveilTeamVoice.snapshot(game).state);
    }

    /** Launches the game, enters the world (the engine's doSendUserInfo) and makes the engine's openPanel call. */
    private Dialog openPanelInTheWorld() throws Exception {
        game = GameHost.launchGame().get();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Cocos2dxHelper.doSendUserInfo("1", "Ember", "9", "bearer", "10", "1", "0");
        GameHost.idle(100);
        engineCall("openPanel", new Class<?>[0]);
        GameHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** A call the engine makes through JNI into the bridge's private methods. */
    private static void engineCall(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = AshveilTeamVoiceBridge.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(null, args);
    }

    private static ArrayList<View> withText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !v.isShown() || !text.contentEquals(((TextView) v).getText()));
        return found;
    }

    private static void awaitText(Dialog dialog, String text) throws Exception {
        GameHost.await(() -> !withText(dialog, text).isEmpty());
    }

    private static void click(Dialog dialog, String text) throws Exception {
        awaitText(dialog, text);
        withText(dialog, text).get(0).performClick();
    }
}
