/*
 * Shows a login overlay on an activity's content frame: a full-screen particle view and, if the
 * banner drawable exists, a banner in the top-left corner, and removes both when the game is
 * entered. show() and hide() post their view work to the UI thread and both go through remove(),
 * so a new show() replaces the views it last added. The banner's window focus and detachment drive
 * login renewal through AccountLogin, and the set of open account dialogs decides whether the
 * banner is visible. Views and dialogs are held only weakly, so a destroyed activity is not kept
 * reachable from these static fields.
 */
package com.Tq.CQ2ClientAndroid;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/** Transparent login branding and particle layer drawn over the activity content. */
public final class AshveilBranding {
    /**
     * Last banner added by show(). remove() clears it, and it stays empty when the banner drawable
     * was not found.
     */
    private static WeakReference<ImageView> current = new WeakReference<ImageView>(null);
    private static WeakReference<AshveilLoginParticles> particles = new WeakReference<AshveilLoginParticles>(null);
    /**
     * Dialogs reported visible through setAccountDialogVisible; the banner stays INVISIBLE while
     * this is non-empty. Keys are weak, so a collected dialog that was never reported hidden drops
     * out on its own.
     */
    private static final WeakHashMap<Dialog, Boolean> accountDialogs = new WeakHashMap<Dialog, Boolean>();

    public static void show(final Activity activity) {
        // Runs on the caller's thread, before the UI work is queued.
        AshveilTeamVoiceBridge.returnedToLogin(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                // Drops any earlier overlay and cancels pending login retry and renewal before
                // building a new one, so repeated show() calls don't stack views.
                remove();
                View content = activity.findViewById(android.R.id.content);
                // Only a FrameLayout content view is handled; otherwise nothing is added.
                if (!(content instanceof FrameLayout)) {
                    return;
                }
                // Particles are added first, so the banner added later draws above them.
                AshveilLoginParticles rain = new AshveilLoginParticles(activity);
                ((FrameLayout) content).addView(rain,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                particles = new WeakReference<AshveilLoginParticles>(rain);
                int id = activity.getResources().getIdentifier("ashveil_login_banner", "drawable", activity.getPackageName());
                // Without the drawable the particles stay but no banner is tracked, so
                // isLoginVisible() returns false and no focus-driven renewal is set up.
                if (id == 0) {
                    return;
                }
                float density = activity.getResources().getDisplayMetrics().density;
                // Width is the smaller of 320 dp and 28% of the screen width. For example, density
                // 2 on a 1080-pixel-wide screen gives min(640, 302) = 302 px, and the 3:8 height
                // below gives 302*3/8 = 113 px.
                int width = Math.min((int) (320 * density), (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.28f));
                ImageView image = new ImageView(activity);
                image.setImageResource(id);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setContentDescription("Emberfall");
                image.setClickable(false);
                image.setFocusable(false);
                // Starts hidden if an account dialog was reported open before the banner existed.
                image.setVisibility(accountDialogs.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,width * 3 / 8,Gravity.TOP | Gravity.LEFT);
                params.leftMargin = (int) (20 * density);
                params.topMargin = (int) (16 * density);
                ((FrameLayout) content).addView(image,params);
                current = new WeakReference<ImageView>(image);
                // Each time the window regains focus while the banner is attached, login renewal
                // is checked.
                final ViewTreeObserver.OnWindowFocusChangeListener focusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
                    @Override
                    public void onWindowFocusChanged(boolean hasFocus) {
                        if (hasFocus) {
                            AccountLogin.renewLoginIfDue();
                        }
                    }
                };
                image.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View view) {
                        // Unregisters from the detaching view's observer and stops renewal,
                        // whether the banner left through remove() or together with its window.
                        view.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
                        AccountLogin.stopLoginRenewal();
                    }
                });
                image.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
                Log.i("AshveilBranding", "Transparent login logo shown");
            }
        });
    }

    /**
     * True only while a banner exists, is attached, is shown with visible ancestors, and its
     * window is visible. An open account dialog makes the banner INVISIBLE, so this returns false.
     */
    public static boolean isLoginVisible() {
        ImageView image = current.get();
        return image != null && image.isAttachedToWindow() && image.isShown() && image.getWindowVisibility() == View.VISIBLE;
    }

    /**
     * Sets the banner's visibility directly, so this must be called on the UI thread, like any
     * Android view change. Adding a dialog twice keeps one entry; removing an unknown dialog
     * changes nothing.
     */
    public static void setAccountDialogVisible(Dialog dialog, boolean visible) {
        if (visible) {
            accountDialogs.put(dialog, Boolean.TRUE);
        } else {
            accountDialogs.remove(dialog);
        }
        ImageView image = current.get();
        if (image != null) {
            image.setVisibility(accountDialogs.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A null activity does nothing, and no foreground or voice notifications are sent.
     */
    public static void hide(final Activity activity) {
        if (activity == null) {
            return;
        }
        AccountForeground.entered(activity);
        AshveilTeamVoiceBridge.entered(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Forgets all dialogs so that a later show() starts with the banner visible.
                accountDialogs.clear();
                remove();
                Log.i("AshveilBranding", "Login banner dismissed on enter_game");
            }
        });
    }

    private static void remove() {
        // Stops login retry and renewal first, then detaches both views from whatever parent holds
        // them and clears the references. It also works when nothing is shown, since both
        // references may be empty.
        AccountLoginRetry.cancel();
        AccountLogin.stopLoginRenewal();
        AshveilLoginParticles rain = particles.get();
        if (rain != null && rain.getParent() instanceof ViewGroup) {
            ((ViewGroup) rain.getParent()).removeView(rain);
        }
        particles.clear();
        ImageView image = current.get();
        if (image != null && image.getParent() instanceof ViewGroup) {
            ((ViewGroup) image.getParent()).removeView(image);
        }
        current.clear();
    }
}
