/*
 * Builds and drives a team voice UI for an Activity: a dialog with status, teammate roster and
 * call buttons, plus a small HUD bar pinned over the activity content while a call is active and
 * the dialog is closed. One panel per activity is kept in a weakly keyed map; open creates or
 * reuses it on the UI thread and shows the dialog, which passes render to
 * AshveilTeamVoice.setListener. render takes each Snapshot and decides between the dialog widgets
 * and the HUD, counting JOINING, CONNECTED and RECONNECTING as active. Dismissing the dialog drops
 * its view references and renders a fresh snapshot, so the HUD can take over. When nothing is
 * active and no dialog is shown, the panel unregisters and forgets itself.
 */
package com.Tq.CQ2ClientAndroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** Team voice dialog with a persistent HUD controller. */
public final class AshveilTeamVoicePanel {
    /**
     * Colors are packed ARGB ints. Several of these values are also written as literals in button,
     * buttonSurface, inset, sigil and MetalFrame, and those literals do not follow edits to these
     * fields.
     */
    private static final int IVORY = 0xfff0e5d0;
    private static final int DIM = 0xff8794a0;
    private static final int GOLD = 0xffe4c184;
    private static final int BRONZE = 0xff88704a;
    private static final int INSET = 0xff121b23;
    private static final int INSET_EDGE = 0xff374653;
    private static final int IRON_TOP = 0xff26333e;
    private static final int IRON_BOTTOM = 0xff141c24;
    private static final int STEEL_EDGE = 0xff596875;
    private static final int SPEAKING = 0xffade3ac;
    private static final int SILVER = 0xffb5c2cc;
    private static final int ERROR = 0xffefaea0;
    /**
     * Both the Activity key and the panel value are held weakly, so this map keeps neither alive.
     * stopListening removes the entry, and find treats a cleared reference the same as a missing
     * one.
     */
    private static final Map<Activity, WeakReference<AshveilTeamVoicePanel>> panels = new WeakHashMap<>();

    private final Activity activity;
    /**
     * Rows are keyed by participant identity in insertion order, which matches the order their
     * views were appended to roster. The map is emptied whenever the dialog views are released, so
     * rows never outlive the roster they sit in.
     */
    private final Map<String, ParticipantRow> participantRows = new LinkedHashMap<>();
    /**
     * Non-null only while a dialog is showing. showDialog uses it as a guard against opening
     * twice, and render uses it to choose between the dialog and the HUD.
     */
    private Dialog dialog;
    private TextView status;
    private ImageView statusIcon;
    /**
     * Last symbol and color drawn in the status row. renderStatus compares against them to skip
     * building a new glyph when nothing changed.
     */
    private AshveilTeamVoiceGlyph.Icon statusSymbol;
    private int statusColor;
    private Button joinButton;
    private Button leaveButton;
    private LinearLayout callActions;
    private Button microphone;
    private LinearLayout teammates;
    private TextView emptyRoster;
    private LinearLayout roster;

    /**
     * HUD widgets and their cached icons. They are all null when no HUD is attached and are reset
     * together by removeHud.
     */
    private Button hudControls;
    private AshveilTeamVoiceGlyph.Icon hudControlsIcon;
    private Button hudMic;
    private AshveilTeamVoiceGlyph.Icon hudMicIcon;
    private LinearLayout hud;

    private AshveilTeamVoicePanel(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the UI thread and does nothing for a finishing or destroyed activity. It reuses the
     * registered panel if one is still reachable, otherwise it creates and registers a new one.
     * showDialog returns early if a dialog is already open.
     */
    public static void open(Activity activity) {
        activity.runOnUiThread(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            AshveilTeamVoicePanel panel = find(activity);
            if (panel == null) {
                panel = new AshveilTeamVoicePanel(activity);
                panels.put(activity, new WeakReference<>(panel));
            }
            panel.showDialog();
        });
    }

    /**
     * The dialog field is cleared before dismiss(). This makes the dismiss listener's identity
     * check fail, so it does not release views a second time or render the HUD again. HUD, views
     * and listener are torn down first; the dialog is dismissed last.
     */
    public static void close(Activity activity) {
        activity.runOnUiThread(() -> {
            AshveilTeamVoicePanel panel = find(activity);
            if (panel == null) return;
            Dialog dialog = panel.dialog;
            panel.dialog = null;
            panel.removeHud();
            panel.releaseDialogViews();
            panel.stopListening();
            if (dialog != null) dialog.dismiss();
        });
    }

    /**
     * Returns null both when the activity has no entry and when its weak reference has been
     * cleared.
     */
    private static AshveilTeamVoicePanel find(Activity activity) {
        WeakReference<AshveilTeamVoicePanel> ref = panels.get(activity);
        return ref == null ? null : ref.get();
    }

    /**
     * Card width is half the available width but at least 374dp, capped at 500dp and at the
     * available width minus 24dp. If the content view is not laid out yet, the screen width is
     * used instead. Example at density 2.75 with 1080px available: max(1029, 540)=1029, min(1375,
     * 1029)=1029, then min(1029, 1080-66)=1014px.
     */
    private void showDialog() {
        if (dialog != null) return;
        View content = activity.findViewById(android.R.id.content);
        int availableWidth = content == null ? 0 : content.getWidth();
        if (availableWidth <= 0) availableWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int preferredWidth = Math.max(dp(374), Math.round(availableWidth * 0.50f));
        int cardWidth = Math.min(dp(500), preferredWidth);
        // On a very narrow screen this can reach zero or go negative; window.setLayout later
        // clamps the width to at least dp(1).
        cardWidth = Math.min(cardWidth, availableWidth - dp(24));

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(14), dp(6), dp(14), dp(14));

        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        ImageView emblem = sigil();
        emblem.setImageDrawable(glyph(AshveilTeamVoiceGlyph.Icon.TEAM, GOLD, 23));
        header.addView(emblem, new LinearLayout.LayoutParams(dp(36), dp(34)));
        TextView title = label("Team Voice", 20, IVORY);
        title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if (Build.VERSION.SDK_INT >= 28) title.setAccessibilityHeading(true);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        titleParams.setMarginStart(dp(10));
        header.addView(title, titleParams);
        ImageButton close = new ImageButton(activity);
        close.setContentDescription("Close Team Voice");
        close.setImageDrawable(glyph(AshveilTeamVoiceGlyph.Icon.CLOSE, IVORY, 20));
        close.setScaleType(ImageView.ScaleType.CENTER);
        close.setPadding(0, 0, 0, 0);
        close.setBackground(buttonSurface(false));
        // Dismissing here goes through the dismiss listener set below, which hands control back to
        // render.
        close.setOnClickListener(view -> dialog.dismiss());
        header.addView(close, new LinearLayout.LayoutParams(dp(48), dp(48)));
        layout.addView(header);

        View rule = new View(activity);
        rule.setBackgroundColor(BRONZE);
        layout.addView(rule, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));

        LinearLayout statusRow = new LinearLayout(activity);
        statusRow.setGravity(Gravity.CENTER_VERTICAL);
        statusRow.setPadding(dp(10), dp(6), dp(10), dp(6));
        statusRow.setBackground(inset());
        statusIcon = new ImageView(activity);
        // The status icon is hidden from accessibility services. The status text is a polite live
        // region, so a screen reader announces the text changes that renderStatus makes.
        statusIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        statusIcon.setScaleType(ImageView.ScaleType.CENTER);
        statusRow.addView(statusIcon, new LinearLayout.LayoutParams(dp(22), dp(24)));
        status = label("", 14, SILVER);
        status.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        statusParams.setMarginStart(dp(8));
        statusRow.addView(status, statusParams);
        addBelow(layout, statusRow, 10);

        // This section holds a title, an empty-roster placeholder and the roster itself. render
        // switches the section and the placeholder on and off, and updateRoster switches the
        // roster.
        teammates = new LinearLayout(activity);
        teammates.setOrientation(LinearLayout.VERTICAL);
        TextView rosterTitle = label("Teammates", 13, SILVER);
        rosterTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if (Build.VERSION.SDK_INT >= 28) rosterTitle.setAccessibilityHeading(true);
        teammates.addView(rosterTitle);
        emptyRoster = label("Waiting for teammates to join", 13, SILVER);
        emptyRoster.setPadding(dp(10), dp(8), dp(10), dp(8));
        emptyRoster.setBackground(inset());
        addBelow(teammates, emptyRoster, 4);
        roster = new LinearLayout(activity);
        roster.setOrientation(LinearLayout.VERTICAL);
        addBelow(teammates, roster, 4);
        addBelow(layout, teammates, 10);

        LinearLayout actionRow = new LinearLayout(activity);
        // Buttons are stacked vertically when the card is narrower than 330dp or the font scale is
        // above 1.35. Example: a 1014px card at density 2.75 compares against 908px, so it stays
        // horizontal unless text is scaled up.
        boolean stackedActions = cardWidth < dp(330)
                || activity.getResources().getConfiguration().fontScale > 1.35f;
        actionRow.setOrientation(stackedActions ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

        microphone = button("Unmute mic", true);
        microphone.setOnClickListener(view -> toggleMicrophone());

        // The join button is added straight to the layout, not to actionRow. render shows it only
        // while the call is inactive and shows actionRow only while it is active, so the two never
        // appear together.
        joinButton = button("Join muted", true);
        joinButton.setMinimumWidth(dp(164));
        joinButton.setOnClickListener(view -> AshveilTeamVoice.join(activity));
        LinearLayout.LayoutParams joinParams = new LinearLayout.LayoutParams(
                stackedActions ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        joinParams.gravity = Gravity.END;
        joinParams.topMargin = dp(10);
        layout.addView(joinButton, joinParams);

        leaveButton = button("Leave voice", false);
        leaveButton.setOnClickListener(view -> AshveilTeamVoice.leave(activity));

        // In the horizontal layout the mic and leave buttons share the row width in a 3:2 ratio.
        if (stackedActions) {
            addBelow(actionRow, microphone, 0);
            addBelow(actionRow, leaveButton, 6);
        } else {
            LinearLayout.LayoutParams micParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT, 3f);
            micParams.setMarginEnd(dp(8));
            actionRow.addView(microphone, micParams);
            actionRow.addView(leaveButton, new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT, 2f));
        }
        addBelow(layout, actionRow, 10);
        callActions = actionRow;

        ScrollView scroll = new ScrollView(activity);
        scroll.setBackground(new MetalFrame(dp(8)));
        scroll.setClipToPadding(true);
        scroll.setPadding(dp(1), dp(1), dp(1), dp(1));
        scroll.addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Dialog openedDialog = new Dialog(activity);
        openedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        openedDialog.setContentView(scroll);
        openedDialog.setCanceledOnTouchOutside(true);
        // The identity check ignores the dismissal of a dialog that is no longer current, for
        // example after close has already cleared the field. For the current dialog, it releases
        // the views and renders a fresh snapshot with dialog == null. That shows the HUD if a call
        // is active, or stops listening if not.
        openedDialog.setOnDismissListener(currentDialog -> {
            if (dialog != openedDialog) return;
            dialog = null;
            releaseDialogViews();
            render(AshveilTeamVoice.snapshot(activity));
        });
        // The field is assigned before show() so the guard at the top of this method holds. The
        // window background, size and dim are adjusted after show().
        dialog = openedDialog;
        openedDialog.show();
        Window window = openedDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(Math.max(dp(1), cardWidth), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setDimAmount(0.20f);
        }
        // From here on render receives snapshots through the AshveilTeamVoice listener for this
        // activity.
        AshveilTeamVoice.setListener(activity, this::render);
    }

    /**
     * A finishing activity triggers close, which is posted to the UI thread. Otherwise an active
     * call shows the HUD only while no dialog is open; in every other case the HUD is removed.
     * With no dialog and no active call, the listener is dropped. Example: JOINING with the dialog
     * open hides Join, shows the action row, labels leave "Cancel join" and disables the mic.
     */
    private void render(AshveilTeamVoice.Snapshot snapshot) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            close(activity);
            return;
        }
        boolean connected = snapshot.state == AshveilTeamVoice.State.CONNECTED;
        boolean active = active(snapshot);
        if (active && dialog == null) showHud(snapshot);
        else removeHud();
        if (dialog == null) {
            if (!active) stopListening();
            return;
        }

        renderStatus(snapshot);
        joinButton.setVisibility(active ? View.GONE : View.VISIBLE);
        callActions.setVisibility(active ? View.VISIBLE : View.GONE);
        setText(leaveButton, snapshot.state == AshveilTeamVoice.State.JOINING ? "Cancel join" : "Leave voice");
        setText(microphone, snapshot.microphoneEnabled ? "Mute mic" : "Unmute mic");
        microphone.setEnabled(connected && !snapshot.microphoneChanging);
        updateRoster(snapshot);
        // Teammates stay visible while connected, or while rows remain from the snapshot, for
        // example during RECONNECTING. The placeholder shows only when connected with no rows.
        teammates.setVisibility(connected || !participantRows.isEmpty() ? View.VISIBLE : View.GONE);
        emptyRoster.setVisibility(connected && participantRows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Choosing symbol and color follows a fixed priority. An error or any message gives ALERT,
     * colored ERROR only in the ERROR state and GOLD otherwise. Joining, reconnecting or a mic
     * change in progress gives LINK in GOLD. An enabled mic gives MIC in SPEAKING green. Anything
     * else gives MIC_OFF in SILVER. Example: CONNECTED with a non-empty message shows ALERT in
     * GOLD.
     */
    private void renderStatus(AshveilTeamVoice.Snapshot snapshot) {
        AshveilTeamVoiceGlyph.Icon symbol = AshveilTeamVoiceGlyph.Icon.MIC_OFF;
        int color = GOLD;
        if (snapshot.state == AshveilTeamVoice.State.ERROR || !TextUtils.isEmpty(snapshot.message)) {
            symbol = AshveilTeamVoiceGlyph.Icon.ALERT;
            if (snapshot.state == AshveilTeamVoice.State.ERROR) color = ERROR;
        } else if (snapshot.state == AshveilTeamVoice.State.JOINING
                || snapshot.state == AshveilTeamVoice.State.RECONNECTING
                || snapshot.microphoneChanging) {
            symbol = AshveilTeamVoiceGlyph.Icon.LINK;
        } else if (snapshot.microphoneEnabled) {
            symbol = AshveilTeamVoiceGlyph.Icon.MIC;
            color = SPEAKING;
        } else {
            color = SILVER;
        }

        String text = statusText(snapshot);
        // Text is replaced only when it differs, so an unchanged status is not set again on the
        // live region.
        if (!TextUtils.equals(status.getText(), text)) status.setText(text);
        // statusSymbol is null after releaseDialogViews and symbol is never null, so the first
        // render of a reopened dialog always draws the icon.
        if (symbol == statusSymbol && color == statusColor) return;
        status.setTextColor(color);
        statusIcon.setImageDrawable(glyph(symbol, color, 20));
        statusSymbol = symbol;
        statusColor = color;
    }

    /**
     * Reads a fresh snapshot rather than trusting the button label, and asks for the opposite mic
     * state only when CONNECTED with no mic change pending.
     */
    private void toggleMicrophone() {
        AshveilTeamVoice.Snapshot snapshot = AshveilTeamVoice.snapshot(activity);
        if (snapshot.state == AshveilTeamVoice.State.CONNECTED && !snapshot.microphoneChanging)
            AshveilTeamVoice.setMicrophoneEnabled(activity, !snapshot.microphoneEnabled);
    }

    /**
     * Reconciles rows with the snapshot. New identities get a new row appended to roster, and
     * known identities keep their row and views. Rows whose identity is missing from the snapshot
     * are removed from both roster and the map. If an identity appears twice, both entries update
     * the same row and the later one wins. The top margin, 0 for the first row and 4dp otherwise,
     * is fixed when a row is added.
     */
    private void updateRoster(AshveilTeamVoice.Snapshot snapshot) {
        Set<String> present = new HashSet<>();
        for (AshveilTeamVoice.Participant participant : snapshot.participants) {
            present.add(participant.identity);
            ParticipantRow row = participantRows.get(participant.identity);
            if (row == null) {
                row = new ParticipantRow(participant.identity);
                participantRows.put(participant.identity, row);
                addBelow(roster, row.view, participantRows.size() == 1 ? 0 : 4);
            }
            row.update(participant);
        }
        Iterator<Map.Entry<String, ParticipantRow>> iterator = participantRows.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ParticipantRow> entry = iterator.next();
            if (!present.contains(entry.getKey())) {
                roster.removeView(entry.getValue().view);
                iterator.remove();
            }
        }
        roster.setVisibility(participantRows.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The HUD is built once, and only when the content view is a FrameLayout. Otherwise this
     * returns with hud still null, and the next active render tries again. The bar is pinned
     * top-center, 6dp below the top of the content.
     */
    private void showHud(AshveilTeamVoice.Snapshot snapshot) {
        if (hud == null) {
            View content = activity.findViewById(android.R.id.content);
            if (!(content instanceof FrameLayout)) return;
            hud = new LinearLayout(activity);
            hud.setGravity(Gravity.CENTER_VERTICAL);
            hud.setPadding(dp(3), dp(3), dp(3), dp(3));
            hud.setBackground(new MetalFrame(dp(5)));

            hudControls = button("Voice", false);
            hudControls.setTextSize(13);
            // Tapping the HUD opens the dialog on the same panel; showDialog does nothing if a
            // dialog is already open.
            hudControls.setOnClickListener(view -> showDialog());
            hud.addView(hudControls);

            hudMic = button("Mic muted", false);
            hudMic.setTextSize(13);
            hudMic.setOnClickListener(view -> toggleMicrophone());
            LinearLayout.LayoutParams hudParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            hudParams.setMarginStart(dp(3));
            hud.addView(hudMic, hudParams);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            params.topMargin = dp(6);
            ((FrameLayout) content).addView(hud, params);
        }

        // The bar shows speaking when at least one participant is speaking and not muted.
        boolean someoneSpeaking = false;
        for (AshveilTeamVoice.Participant participant : snapshot.participants) {
            if (!participant.muted && participant.speaking) {
                someoneSpeaking = true;
                break;
            }
        }
        AshveilTeamVoiceGlyph.Icon symbol = someoneSpeaking
                ? AshveilTeamVoiceGlyph.Icon.SPEAKING : AshveilTeamVoiceGlyph.Icon.TEAM;
        // Icons and content descriptions are rebuilt only when the symbol changes. removeHud
        // clears the caches so a rebuilt HUD draws its icons again.
        if (hudControlsIcon != symbol) {
            setButtonIcon(hudControls, symbol, someoneSpeaking ? SPEAKING : GOLD);
            hudControls.setContentDescription(someoneSpeaking
                    ? "Teammate speaking. Open Team Voice." : "Open Team Voice");
            hudControlsIcon = symbol;
        }

        boolean connected = snapshot.state == AshveilTeamVoice.State.CONNECTED;
        hudMic.setEnabled(connected && !snapshot.microphoneChanging);
        // Shows LINK while not connected or while a mic change is pending, otherwise MIC or
        // MIC_OFF. Only MIC is tinted green.
        AshveilTeamVoiceGlyph.Icon micSymbol = !connected || snapshot.microphoneChanging
                ? AshveilTeamVoiceGlyph.Icon.LINK
                : snapshot.microphoneEnabled ? AshveilTeamVoiceGlyph.Icon.MIC : AshveilTeamVoiceGlyph.Icon.MIC_OFF;
        if (hudMicIcon != micSymbol) {
            setButtonIcon(hudMic, micSymbol, micSymbol == AshveilTeamVoiceGlyph.Icon.MIC
                    ? SPEAKING : SILVER);
            hudMicIcon = micSymbol;
        }
        // Example: CONNECTED with microphoneChanging true and microphoneEnabled true gives
        // "Muting…", because the label describes a move away from the current state. Any
        // non-connected state other than RECONNECTING reads "Joining"; render calls this method
        // only for active states.
        String hudLabel = !connected ? (snapshot.state == AshveilTeamVoice.State.RECONNECTING
                ? "Reconnecting" : "Joining")
                : snapshot.microphoneChanging ? (snapshot.microphoneEnabled
                ? "Muting…" : "Unmuting…") : (snapshot.microphoneEnabled ? "Mic on" : "Mic muted");
        setText(hudMic, hudLabel);
        // A disabled button announces only its label. An enabled one adds the tap action.
        hudMic.setContentDescription(!hudMic.isEnabled()
                ? hudLabel : snapshot.microphoneEnabled
                ? "Microphone on. Tap to mute." : "Microphone muted. Tap to unmute.");
    }

    /**
     * Detaches the bar from whatever parent holds it and clears every HUD reference, so the next
     * showHud builds a new bar.
     */
    private void removeHud() {
        if (hud != null && hud.getParent() instanceof ViewGroup)
            ((ViewGroup) hud.getParent()).removeView(hud);
        hud = null;
        hudControls = null;
        hudControlsIcon = null;
        hudMic = null;
        hudMicIcon = null;
    }

    /**
     * Drops every dialog widget reference and clears participantRows, so a reopened dialog builds
     * new rows into its new roster. statusColor is left as is; clearing statusSymbol is enough to
     * force a redraw.
     */
    private void releaseDialogViews() {
        status = null;
        statusIcon = null;
        statusSymbol = null;
        joinButton = null;
        leaveButton = null;
        callActions = null;
        microphone = null;
        teammates = null;
        emptyRoster = null;
        roster = null;
        participantRows.clear();
    }

    /**
     * Acts only when this panel is the one registered for the activity, so a stale panel cannot
     * remove a newer panel's entry or listener. Once the entry is removed, the next open creates a
     * new panel.
     */
    private void stopListening() {
        if (find(activity) != this) return;
        panels.remove(activity);
        AshveilTeamVoice.setListener(activity, null);
    }

    private static boolean active(AshveilTeamVoice.Snapshot snapshot) {
        return snapshot.state == AshveilTeamVoice.State.JOINING
                || snapshot.state == AshveilTeamVoice.State.CONNECTED
                || snapshot.state == AshveilTeamVoice.State.RECONNECTING;
    }

    /**
     * A non-empty message overrides every state. Any state not listed, including the idle one,
     * gets the invitation to listen first.
     */
    private static String statusText(AshveilTeamVoice.Snapshot snapshot) {
        if (!TextUtils.isEmpty(snapshot.message)) return snapshot.message;
        switch (snapshot.state) {
            case JOINING:
                return "Joining team voice…";
            case CONNECTED:
                if (snapshot.microphoneChanging) return snapshot.microphoneEnabled
                        ? "Muting your mic…" : "Unmuting your mic…";
                return snapshot.microphoneEnabled ? "Your mic is on." : "Your mic is muted.";
            case RECONNECTING:
                return "Reconnecting to team voice…";
            case ERROR:
                return "Couldn’t connect. Try joining again.";
            default:
                return "Listen first. Turn on your mic when you’re ready.";
        }
    }

    /**
     * Adds a full-width, wrap-height child with a top margin given in dp.
     */
    private void addBelow(LinearLayout layout, View child, int topDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(topDp);
        layout.addView(child, params);
    }

    private TextView label(String value, int sizeSp, int color) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        return view;
    }

    /**
     * Sets a 48dp minimum in both dimensions for touch size. The text is grey when disabled, and
     * dark or ivory otherwise. Tint and the state animator are removed so the custom surface is
     * drawn as is.
     */
    private Button button(String value, boolean emphasized) {
        Button button = new Button(activity);
        button.setText(value);
        button.setTextSize(14);
        button.setAllCaps(false);
        button.setMinWidth(dp(48));
        button.setMinimumWidth(dp(48));
        button.setMinHeight(dp(48));
        button.setMinimumHeight(dp(48));
        button.setPaddingRelative(dp(10), dp(4), dp(10), dp(4));
        // The disabled entry comes first because ColorStateList picks the first matching state
        // set, and the empty set matches everything.
        int[][] states = {{-android.R.attr.state_enabled}, {}};
        int[] colors = {0xff8794a0, emphasized ? 0xff141c24 : 0xfff0e5d0};
        button.setTextColor(new ColorStateList(states, colors));
        button.setBackgroundTintList(null);
        button.setStateListAnimator(null);
        button.setBackground(buttonSurface(emphasized));
        return button;
    }

    /** Disabled, focused and default surfaces under a ripple. */
    private Drawable buttonSurface(boolean emphasized) {
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable also uses the first matching entry, so a disabled button that has
        // focus still shows the disabled surface, and the empty catch-all goes last.
        states.addState(new int[]{-android.R.attr.state_enabled},
                surface(0xff121b23, 0xff121b23, 0xff374653));
        states.addState(new int[]{android.R.attr.state_focused},
                surface(emphasized ? 0xfff3d79d : 0xff435462,
                        emphasized ? 0xffbe945c : 0xff141c24,
                        emphasized ? 0xfff0e5d0 : 0xffe4c184));
        states.addState(new int[]{}, surface(emphasized ? 0xffe9cb92 : 0xff34424e,
                emphasized ? 0xffb68b54 : 0xff202b35,
                emphasized ? 0xffe2bc7b : 0xff596875));
        // With a null mask, the ripple is limited to the shape of the state surfaces. The
        // emphasized style uses a darker, translucent ripple color.
        return new RippleDrawable(ColorStateList.valueOf(emphasized ? 0x40634420 : 0x40e4c184), states, null);
    }

    /**
     * Same colors as the disabled button surface: a flat dark fill with a lighter 1dp edge.
     */
    private GradientDrawable inset() { return surface(0xff121b23, 0xff121b23, 0xff374653); }

    /**
     * A top-to-bottom two-color gradient with a 1dp stroke and 2dp corners, built new on every
     * call.
     */
    private GradientDrawable surface(int top, int bottom, int edge) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{top, bottom});
        drawable.setStroke(dp(1), edge);
        drawable.setCornerRadius(dp(2));
        return drawable;
    }

    /**
     * Decorative icon tile, hidden from accessibility services, with a bronze edge.
     */
    private ImageView sigil() {
        ImageView image = new ImageView(activity);
        image.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        image.setScaleType(ImageView.ScaleType.CENTER);
        image.setBackground(surface(0xff2e3b46, 0xff121b23, 0xff88704a));
        return image;
    }

    /**
     * Creates a new AshveilTeamVoiceGlyph on each call, with the size converted from dp to pixels.
     */
    private Drawable glyph(AshveilTeamVoiceGlyph.Icon icon, int color, int sizeDp) {
        return new AshveilTeamVoiceGlyph(icon, color, dp(sizeDp));
    }

    /**
     * Puts the icon at the start side, which is the right side in right-to-left layouts, at its
     * intrinsic size with 6dp before the text.
     */
    private void setButtonIcon(Button button, AshveilTeamVoiceGlyph.Icon icon, int color) {
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(glyph(icon, color, 18), null, null, null);
        button.setCompoundDrawablePadding(dp(6));
    }

    /** Chamfered metal frame: gradient fill with an outer edge and an inner rim. */
    private static final class MetalFrame extends Drawable {
        /**
         * One paint serves both the fill and the two strokes, so draw sets the style, shader,
         * color and alpha before every path.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path edge = new Path();
        private final Path rim = new Path();
        private final float radius;
        private Shader fill;

        MetalFrame(float radius) { this.radius = radius; }

        @Override protected void onBoundsChange(Rect bounds) {
            // The chamfer is capped at a quarter of the shorter side. Example: dp(8)=22px at
            // density 2.75 on a 60px-tall frame gives min(22, 15)=15px.
            float effectiveRadius = Math.min(radius, Math.min(bounds.width(), bounds.height()) / 4f);
            // The outer path is inset 0.5px so a 1px stroke centered on it stays inside the
            // bounds. The rim sits 2px further in.
            makeFrame(edge, bounds, .5f, effectiveRadius);
            makeFrame(rim, bounds, 2.5f, effectiveRadius);
            fill = new LinearGradient(0, bounds.top, 0, bounds.bottom,
                    0xff26333e, 0xff141c24, Shader.TileMode.CLAMP);
        }

        /**
         * Traces an octagon: a rectangle whose corners are cut at 45 degrees, each cut running
         * radius pixels along both edges. rewind() reuses the path's storage on every bounds
         * change.
         */
        private static void makeFrame(Path path, Rect bounds, float inset, float radius) {
            float left = bounds.left + inset, right = bounds.right - inset;
            float top = bounds.top + inset, bottom = bounds.bottom - inset;
            path.rewind();
            path.moveTo(left + radius, top);
            path.lineTo(right - radius, top);
            path.lineTo(right, top + radius);
            path.lineTo(right, bottom - radius);
            path.lineTo(right - radius, bottom);
            path.lineTo(left + radius, bottom);
            path.lineTo(left, bottom - radius);
            path.lineTo(left, top + radius);
            path.close();
        }

        @Override public void draw(Canvas canvas) {
            // setColor also replaces the paint's alpha with the color's own opaque alpha. The
            // alpha from setAlpha is saved first and applied again after each setColor.
            int alpha = paint.getAlpha();
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(fill);
            canvas.drawPath(edge, paint);
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(BRONZE); paint.setAlpha(alpha);
            canvas.drawPath(edge, paint);
            paint.setColor(STEEL_EDGE); paint.setAlpha(alpha);
            canvas.drawPath(rim, paint);
        }

        @Override public void setAlpha(int value) { paint.setAlpha(value); invalidateSelf(); }
        @Override public void setColorFilter(ColorFilter value) { paint.setColorFilter(value); invalidateSelf(); }
        /**
         * Reported as translucent because the cut corners leave transparent pixels.
         */
        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    }

    /** One retained participant row. */
    private final class ParticipantRow {
        final LinearLayout view;
        final TextView name;
        final TextView activityLabel;
        final ImageView activityIcon;
        final Button mute;
        /**
         * Mirrors the participant's muted flag from the last update; the mute button sends its
         * opposite.
         */
        boolean muted;
        /**
         * Last activity symbol drawn, so the icon and label color are rebuilt only on change.
         */
        AshveilTeamVoiceGlyph.Icon currentIcon;

        ParticipantRow(String identity) {
            view = new LinearLayout(activity);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPaddingRelative(dp(8), dp(3), dp(3), dp(3));
            view.setBackground(inset());
            activityIcon = sigil();
            view.addView(activityIcon, new LinearLayout.LayoutParams(dp(36), dp(36)));
            LinearLayout text = new LinearLayout(activity);
            text.setOrientation(LinearLayout.VERTICAL);
            name = label("", 15, IVORY);
            name.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            name.setMaxLines(1);
            name.setEllipsize(TextUtils.TruncateAt.END);
            activityLabel = label("", 13, SILVER);
            text.addView(name);
            text.addView(activityLabel);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            textParams.setMarginStart(dp(8));
            textParams.setMarginEnd(dp(6));
            view.addView(text, textParams);
            mute = button("Mute", false);
            // The identity is captured once, and muted is read at click time, so each tap asks for
            // the opposite of the state shown.
            mute.setOnClickListener(target -> AshveilTeamVoice.setParticipantMuted(
                    activity, identity, !muted));
            view.addView(mute);
        }

        /**
         * Muted outranks speaking. Example: a participant who is muted and speaking shows "Muted
         * for you" with SPEAKER_OFF in SILVER. Only SPEAKING gets the green color, which is
         * applied to both the icon and the label.
         */
        void update(AshveilTeamVoice.Participant participant) {
            muted = participant.muted;
            setText(name, participant.name);
            setText(activityLabel, muted ? "Muted for you" : participant.speaking ? "Speaking" : "In voice");
            AshveilTeamVoiceGlyph.Icon symbol = muted ? AshveilTeamVoiceGlyph.Icon.SPEAKER_OFF
                    : participant.speaking ? AshveilTeamVoiceGlyph.Icon.SPEAKING : AshveilTeamVoiceGlyph.Icon.SPEAKER;
            if (currentIcon != symbol) {
                int color = symbol == AshveilTeamVoiceGlyph.Icon.SPEAKING ? SPEAKING : SILVER;
                activityIcon.setImageDrawable(glyph(symbol, color, 20));
                activityLabel.setTextColor(color);
                currentIcon = symbol;
            }
            // The button label and its accessibility description both name the action a tap would
            // take.
            setText(mute, muted ? "Unmute" : "Mute");
            mute.setContentDescription((muted ? "Unmute " : "Mute ") + participant.name);
        }
    }

    /**
     * Compares by content through TextUtils.equals and skips setText when the text is unchanged,
     * which avoids a relayout and a repeat announcement.
     */
    private static void setText(TextView target, String value) {
        if (!TextUtils.equals(target.getText(), value)) target.setText(value);
    }

    /**
     * Converts dp to pixels with rounding. Example: dp(48) at density 2.75 is 132px.
     */
    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
