/*
 * Builds the account dialog entirely in code: a sign-in or create-account form, or a list of saved
 * accounts, inside a decorated panel over backdrop art. prepare lays the whole view tree into a
 * given Dialog. Afterwards the static helpers showSavedAccounts, pending, message, remember and
 * registrationField find their views again in that dialog's decor view, by string tag or by
 * resource ids looked up by name. So the class keeps no per-dialog state apart from a weakly held
 * backdrop bitmap shared by all dialogs, and prepare must run before those helpers. The submit,
 * secondary and close buttons get resource ids but no click handlers from this class, while
 * saved-account rows report taps through AccountAction callbacks.
 */
package com.Tq.CQ2ClientAndroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public final class AshveilAccountUi {
    /**
     * Tag placed on the confirm-password field in create mode. It is public so callers can fetch
     * that field with registrationField, because the field has only a generated id.
     */
    public static final String CONFIRM = "ashveil.account.confirm";
    /**
     * Tag for the email field in create mode, looked up the same way as CONFIRM.
     */
    public static final String EMAIL = "ashveil.account.email";

    /**
     * Palette shared by text, borders, fields and the checkbox tint; AccountSigil also reads GOLD,
     * TEXT and MUTED.
     */
    private static final int GOLD = -1066379;
    private static final int TEXT = -529962;
    private static final int MUTED = -3623001;
    private static final int BORDER = -9940150;
    private static final int FIELD = -14672351;
    /**
     * Private tags used to find the remember checkbox, the message line and the saved-account
     * column in a built dialog. Whether SAVED_ROWS is present is also how pending tells the picker
     * from the form.
     */
    private static final String REMEMBER = "ashveil.account.remember";
    private static final String MESSAGE = "ashveil.account.message";
    private static final String SAVED_ROWS = "ashveil.account.savedRows";
    /**
     * Label of the picker's primary button; pending restores it when a picker request ends.
     */
    private static final String ENTER = "Enter Ashveil";
    private static final String DUEL_ART = "ashveil/account-duel.png";
    /**
     * Decoded backdrop shared by every dialog. The weak reference lets the bitmap be collected
     * once no ImageView holds it, after which the next addBackdrop decodes it again.
     */
    private static WeakReference<Bitmap> duelArt = new WeakReference<>(null);

    /**
     * Holds only static helpers, so it is not instantiated.
     */
    private AshveilAccountUi() {
    }

    /**
     * Shortcut for the sign-in form or the saved-account picker, never the create-account form.
     */
    public static void prepare(Activity activity, Dialog dialog, boolean showForm) {
        prepare(activity, dialog, showForm, false);
    }

    public static void prepare(Activity activity, Dialog dialog, boolean showForm, boolean createAccount) {
        int width = activity.getResources().getConfiguration().screenWidthDp;
        float fontScale = activity.getResources().getConfiguration().fontScale;
        // Wide means the brand sits at top left and the panel to the right. It needs at least 620
        // dp of width and a font scale no larger than 1.25, so large text falls back to the
        // stacked layout.
        boolean wide = width >= 620 && fontScale <= 1.25f;
        // Panel width in dp: wide layouts take 49% of the screen up to 392, others the screen
        // minus 32 up to 506. For example, 800 dp wide gives min(392, 392) = 392, and 400 dp
        // narrow gives min(506, 368) = 368.
        int maxWidth = Math.min(wide ? 392 : 506,
                wide ? width * 49 / 100 : width - 32);
        // compact selects side-by-side rows and is what addForm and addLinks receive as their wide
        // flag. A 540 dp narrow screen gives maxWidth 506 and so compact, while 400 dp fails the
        // 500 dp check and stacks everything.
        boolean compact = maxWidth >= 342 && width >= 500 && fontScale <= 1.25f;
        FrameLayout root = new FrameLayout(activity);
        // Named ids are resolved at run time through id(), so other code can reach these views
        // with findViewById.
        root.setId(id(activity, "nd_dialog_main"));
        // Backdrop views go into root first so that scene and the panel draw above them.
        addBackdrop(root, wide);

        FrameLayout scene = new FrameLayout(activity);
        root.addView(scene, new FrameLayout.LayoutParams(-1, -1));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= 30) {
            // From API 30 the window draws behind the bars and the listener pads scene itself.
            // Each side takes the bar or cutout inset, and the bottom grows to the keyboard height
            // when that is larger, keeping the form above the IME. Returning CONSUMED stops
            // children applying the same insets again.
            dialog.getWindow().setDecorFitsSystemWindows(false);
            root.setOnApplyWindowInsetsListener((view, insets) -> {
                Insets bars = insets.getInsets(WindowInsets.Type.systemBars()
                        | WindowInsets.Type.displayCutout());
                Insets ime = insets.getInsets(WindowInsets.Type.ime());
                scene.setPadding(bars.left, bars.top, bars.right, Math.max(bars.bottom, ime.bottom));
                return WindowInsets.CONSUMED;
            });
        } else {
            // Older releases let the framework pad scene for system windows instead.
            scene.setFitsSystemWindows(true);
        }

        if (wide) {
            // Brand width is a third of the screen capped at 262 dp, e.g. 900 dp gives 262 and 690
            // dp gives 230.
            FrameLayout.LayoutParams brandParams = new FrameLayout.LayoutParams(
                    dp(activity, Math.min(262, width / 3)), dp(activity, 99), Gravity.TOP | Gravity.LEFT);
            brandParams.leftMargin = dp(activity, 18);
            brandParams.topMargin = dp(activity, 8);
            scene.addView(brand(activity), brandParams);
        }

        ScrollView scroll = new ScrollView(activity);
        // Fill viewport stretches scrollerContent to the visible height, so a short panel is
        // centred and a tall one scrolls.
        scroll.setFillViewport(true);
        scroll.setClipToPadding(false);
        int margin = dp(activity, wide ? 24 : 16);
        scroll.setPadding(margin, dp(activity, 8), margin, dp(activity, 8));
        scene.addView(scroll, new FrameLayout.LayoutParams(-1, -1));
        FrameLayout scrollerContent = new FrameLayout(activity);
        scroll.addView(scrollerContent, new FrameLayout.LayoutParams(-1, -2));
        AccountFrame content = new AccountFrame(activity);
        int targetWidth = dp(activity, maxWidth);
        // Initial pixel width is the target, reduced when the screen minus both scroll margins is
        // smaller, and at least 1 so it is never zero or negative.
        int fixedWidth = Math.max(1, Math.min(targetWidth,
                dp(activity, width) - margin * 2));
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                fixedWidth, -2, wide ? Gravity.CENTER_VERTICAL | Gravity.RIGHT : Gravity.CENTER);
        scrollerContent.addView(content, contentParams);
        // After each layout of scrollerContent, the panel width is reset to the smaller of the
        // target and the real available width, so it can grow back as well as shrink, e.g. after
        // rotation. Another layout is requested only when the width actually changes, which stops
        // the listener from looping.
        scrollerContent.addOnLayoutChangeListener((view, left, top, right, bottom,
                oldLeft, oldTop, oldRight, oldBottom) -> {
            int availableWidth = Math.min(targetWidth, right - left);
            if (availableWidth > 0 && content.getLayoutParams().width != availableWidth) {
                content.getLayoutParams().width = availableWidth;
                content.requestLayout();
            }
        });

        LinearLayout body = column(activity);
        body.setId(id(activity, "nd_content"));
        // body can take focus in touch mode so requestFocus below lands on it, not on the first
        // field; with the always-hidden input mode this keeps the keyboard closed on open.
        body.setFocusableInTouchMode(true);
        body.setPadding(dp(activity, 16), dp(activity, 11),
                dp(activity, 16), dp(activity, 9));
        content.addView(body, new FrameLayout.LayoutParams(-1, -2));

        if (!wide) {
            LinearLayout.LayoutParams brandParams = new LinearLayout.LayoutParams(
                    dp(activity, 192), dp(activity, 62));
            brandParams.gravity = Gravity.CENTER_HORIZONTAL;
            body.addView(brand(activity), brandParams);
        }

        addHeader(body, showForm
                ? (createAccount ? "Create account" : "Sign in") : "Saved accounts");
        if (showForm) {
            addForm(body, compact, createAccount);
        } else {
            addPicker(body);
        }
        // Links take the compact flag: one row of four when compact, two rows of two otherwise.
        addLinks(body, dialog, compact);

        dialog.setContentView(root);
        body.requestFocus();
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Visibility is reported to AshveilBranding now and cleared on dismiss. A Dialog holds one
        // dismiss listener, so a listener set on this dialog later would replace this one and skip
        // the reset.
        AshveilBranding.setAccountDialogVisible(dialog, true);
        dialog.setOnDismissListener(ignored ->
                AshveilBranding.setAccountDialogVisible(dialog, false));
    }

    private static ImageView brand(Context context) {
        ImageView logo = new ImageView(context);
        // Banner drawable is resolved by name; getIdentifier returns 0 when it is absent.
        logo.setImageResource(context.getResources().getIdentifier(
                "ashveil_login_banner", "drawable", context.getPackageName()));
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logo.setContentDescription("Ashveil Online");
        return logo;
    }

    private static void addBackdrop(FrameLayout root, boolean wide) {
        Context context = root.getContext();
        // Reuses the cached bitmap if it has not been collected; otherwise decodes the asset and
        // caches the result.
        Bitmap art = duelArt.get();
        if (art == null) {
            try (InputStream input = context.getAssets().open(DUEL_ART)) {
                art = BitmapFactory.decodeStream(input);
                duelArt = new WeakReference<>(art);
            } catch (IOException ignored) {
            }
        }
        // When the asset could not be read or decoded, art is null and the image is skipped; the
        // gradient scrim below is added either way.
        if (art != null) {
            ImageView image = new ImageView(context);
            image.setImageBitmap(art);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            root.addView(image, new FrameLayout.LayoutParams(-1, -1));
        }

        View scene = new View(context);
        // Horizontal scrim with a different colour ramp for wide and narrow layouts; added last,
        // it draws over the art.
        scene.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                wide ? new int[]{185601299, 420482323, -1307570925}
                        : new int[]{1276120339, 1745882387, -1609560813}));
        root.addView(scene, new FrameLayout.LayoutParams(-1, -1));
    }

    private static void addHeader(LinearLayout body, String label) {
        Context context = body.getContext();
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = text(context, label, 27, TEXT);
        title.setTypeface(Typeface.SERIF, Typeface.BOLD);
        title.setId(id(context, "nd_tv_dialog_title"));
        if (Build.VERSION.SDK_INT >= 28) {
            // Marks the title as a heading for screen readers where the API exists.
            title.setAccessibilityHeading(true);
        }
        header.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        // Close carries a named id so pending can disable it during a request. Its width is fixed
        // at 48 dp, and the title takes the rest through weight 1.
        Button close = symbol(context, "Close", "nd_iv_dialog_close");
        header.addView(close, new LinearLayout.LayoutParams(dp(context, 48), -2));
        add(body, header, 0);
        View rule = new View(context);
        // Thin fading rule under the header.
        rule.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{-4163513, -10140620, 6636596}));
        LinearLayout.LayoutParams ruleParams = new LinearLayout.LayoutParams(-1, dp(context, 1));
        ruleParams.topMargin = dp(context, 4);
        ruleParams.bottomMargin = dp(context, 2);
        body.addView(rule, ruleParams);
    }

    /**
     * Parameter wide is prepare's compact flag and picks side-by-side rows. Create mode lays out
     * username with email, then password with confirm; sign-in puts account and password on one
     * row.
     */
    private static void addForm(LinearLayout body, boolean wide, boolean createAccount) {
        Context context = body.getContext();
        EditText account = field(context, "nd_et_login_account", "Account name", false);
        EditText password = field(context, "nd_et_login_password", "Password", true);
        LinearLayout mainFields = row(context, wide);
        rowItem(mainFields, fieldColumn(createAccount ? "Username" : "Account", account), wide, false);
        if (createAccount) {
            // setFilters replaces any resource-based cap field() installed, so usernames are
            // limited to 24 characters whatever that resource says.
            account.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
            // Email and confirm pass a null id. They therefore get generated ids and no autofill
            // hints, and are found later only by their tags.
            EditText email = field(context, null, "you@example.com", false);
            email.setTag(EMAIL);
            email.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // 254 likewise replaces any resource-based cap on this field.
            email.setFilters(new InputFilter[]{new InputFilter.LengthFilter(254)});
            rowItem(mainFields, fieldColumn("Email", email), wide, true);
            add(body, mainFields, 5);
            EditText confirmPassword = field(context, null, "Repeat password", true);
            confirmPassword.setTag(CONFIRM);
            LinearLayout passwords = row(context, wide);
            rowItem(passwords, fieldColumn("Password", password), wide, false);
            rowItem(passwords, fieldColumn("Confirm password", confirmPassword), wide, true);
            add(body, passwords, 9);
            // Explicit forward focus order: username, email, password, confirm.
            account.setNextFocusForwardId(email.getId());
            email.setNextFocusForwardId(password.getId());
            // Password is not the last field in create mode, so its IME action changes from DONE
            // to NEXT.
            password.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_FULLSCREEN);
            password.setNextFocusForwardId(confirmPassword.getId());
            // The confirmation field is the last one and submits the form.
            password = confirmPassword;
        } else {
            rowItem(mainFields, fieldColumn("Password", password), wide, true);
            add(body, mainFields, 5);
            account.setNextFocusForwardId(password.getId());
        }
        // Save-account checkbox, checked by default; remember() reads it later through its tag.
        CheckBox remember = new CheckBox(context);
        remember.setText("Save this account on this device");
        remember.setTextSize(13);
        remember.setTextColor(MUTED);
        // A colour state list takes the first matching state set, so a disabled box shows the
        // border colour even when checked, and the empty set is the fallback.
        remember.setButtonTintList(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_checked}, new int[0]},
                new int[]{BORDER, GOLD, MUTED}));
        remember.setMinHeight(dp(context, 48));
        remember.setChecked(true);
        remember.setTag(REMEMBER);
        add(body, remember, 0);
        addMessage(body);
        // In create mode the secondary button leads back to log in, yet keeps the same resource id
        // as the create-account link.
        Button submit = addActions(body, wide,
                createAccount ? "Create account" : "Log in", createAccount ? "Back to log in" : "Create account",
                "nd_tv_fast_register_link");
        // Attached to the last field. An IME DONE action or an Enter key release clicks submit
        // only while it is enabled, so nothing is sent again while pending keeps it disabled. Both
        // cases return true, consuming the event even when submit is disabled; an Enter press
        // (ACTION_DOWN) returns false.
        password.setOnEditorActionListener((field, action, event) -> {
            if (action == EditorInfo.IME_ACTION_DONE || event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_UP) {
                if (submit.isEnabled()) {
                    submit.performClick();
                }
                return true;
            }
            return false;
        });
    }

    private static void addPicker(LinearLayout body) {
        Context context = body.getContext();
        ScrollView accountScroller = new ScrollView(context) {
            // Caps the saved-account list height so the actions stay visible.
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                // AT_MOST lets a short list stay shorter than 155 dp, while a longer list scrolls
                // inside it.
                super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(
                        dp(getContext(), 155), MeasureSpec.AT_MOST));
            }
        };
        // Nested scrolling lets the list cooperate with the outer ScrollView; scrollbars stay
        // visible to show the list scrolls.
        accountScroller.setNestedScrollingEnabled(true);
        accountScroller.setScrollbarFadingEnabled(false);
        LinearLayout savedAccounts = column(context);
        // Rows are filled later by showSavedAccounts, which finds this column by its tag.
        savedAccounts.setTag(SAVED_ROWS);
        accountScroller.addView(savedAccounts, new FrameLayout.LayoutParams(-1, -2));
        add(body, accountScroller, 6);
        addMessage(body);
        // Enter reuses the form submit's id, so pending treats it as the primary action in both
        // modes.
        add(body, button(context, ENTER, "nd_tv_confirm_btn_confirm", true), 9);
        Button another = button(context, "Use another account", "nd_other_account_login", false);
        // Quiet background keeps this option visually secondary.
        another.setBackground(states(context, false, true));
        add(body, another, 0);
    }

    /**
     * Fills the picker with one row per account and marks the row whose tag equals selected. It
     * returns at once when the dialog was built as a form.
     */
    static void showSavedAccounts(Dialog dialog, List<String> accounts, String selected,
            AccountAction open, AccountAction forget) {
        LinearLayout rows = dialog.getWindow().getDecorView().findViewWithTag(SAVED_ROWS);
        if (rows == null) {
            return;
        }
        // Rows are rebuilt only when the count or a name at some position differs from the row
        // tags. An unchanged list keeps its views, so focus and scroll position survive a refresh.
        // For example, [a, b] against rows tagged a, b only updates selection, while [b, a]
        // rebuilds.
        boolean rebuild = rows.getChildCount() != accounts.size();
        for (int index = 0; !rebuild && index < accounts.size(); index++) {
            rebuild = !accounts.get(index).equals(rows.getChildAt(index).getTag());
        }
        if (rebuild) {
            rows.removeAllViews();
            for (int index = 0; index < accounts.size(); index++) {
                // The first account gets the last-signed-in label and no top margin; later rows
                // are spaced 4 dp apart.
                add(rows, savedRow(rows.getContext(), accounts.get(index), index == 0,
                        open, forget), index == 0 ? 0 : 4);
            }
        }
        // Selection is updated on every call, rebuilt or not. setSelected on the entry also
        // reaches its children, which is how AccountSigil picks its selected colours. A selected
        // value matching no account clears every row.
        for (int index = 0; index < rows.getChildCount(); index++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(index);
            row.getChildAt(0).setSelected(row.getTag().equals(selected));
        }
    }

    /**
     * Builds one row: a focusable entry that opens the account and a × button that forgets it.
     * account must be non-empty, since its first character, upper-cased with the root locale,
     * becomes the sigil initial.
     */
    private static LinearLayout savedRow(Context context, String account, boolean latest,
            AccountAction open, AccountAction forget) {
        LinearLayout row = new LinearLayout(context);
        row.setTag(account);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Entry reports itself to accessibility services as a Button, since it is a clickable
        // LinearLayout.
        LinearLayout entry = new LinearLayout(context) {
            @Override
            public CharSequence getAccessibilityClassName() {
                return Button.class.getName();
            }
        };
        entry.setBackground(states(context, false, false));
        entry.setGravity(Gravity.CENTER_VERTICAL);
        entry.setFocusable(true);
        entry.setMinimumHeight(dp(context, 49));
        entry.setPadding(dp(context, 8), dp(context, 3), dp(context, 10), dp(context, 3));
        // The entry's description speaks for the whole row, so the label column below is hidden
        // from accessibility to avoid reading the name twice.
        entry.setContentDescription(latest ? account + ", last signed in" : account);
        entry.addView(new AccountSigil(context, account.substring(0, 1).toUpperCase(Locale.ROOT)),
                new LinearLayout.LayoutParams(dp(context, 34), dp(context, 36)));
        LinearLayout labels = column(context);
        labels.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        LinearLayout.LayoutParams labelsParams = new LinearLayout.LayoutParams(0, -2, 1);
        labelsParams.setMarginStart(dp(context, 9));
        entry.addView(labels, labelsParams);
        TextView name = text(context, account, 15, TEXT);
        name.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setIncludeFontPadding(false);
        add(labels, name, 0);
        if (latest) {
            TextView recent = text(context, "Last signed in", 11, GOLD);
            recent.setIncludeFontPadding(false);
            add(labels, recent, 3);
        }
        // Callbacks receive the account string captured when the row was built.
        entry.setOnClickListener(ignored -> open.accept(account));
        row.addView(entry, new LinearLayout.LayoutParams(0, -2, 1));
        Button erase = symbol(context, "Forget " + account + " on this device", null);
        erase.setOnClickListener(ignored -> forget.accept(account));
        LinearLayout.LayoutParams eraseParams = new LinearLayout.LayoutParams(dp(context, 48), -2);
        eraseParams.setMarginStart(dp(context, 4));
        row.addView(erase, eraseParams);
        return row;
    }

    /**
     * Places primary and secondary buttons side by side when wide, or stacked otherwise. It
     * returns the primary so the form can trigger it from the keyboard.
     */
    private static Button addActions(LinearLayout body, boolean wide, String primary,
            String secondary, String secondaryId) {
        Context context = body.getContext();
        LinearLayout actions = row(context, wide);
        Button submit = button(context, primary, "nd_tv_confirm_btn_confirm", true);
        rowItem(actions, submit, wide, false);
        rowItem(actions, button(context, secondary, secondaryId, false), wide, true);
        add(body, actions, 7);
        return submit;
    }

    /**
     * Appends a divider and four site links. When wide is false, the links go into a vertical
     * container, and a new horizontal row starts at each even index. Indices 0 and 2 open rows,
     * giving two rows of two; when wide is true, all four share one row.
     */
    private static void addLinks(LinearLayout body, Dialog dialog, boolean wide) {
        Context context = body.getContext();
        View rule = new View(context);
        rule.setBackgroundColor(-11716045);
        LinearLayout.LayoutParams ruleParams = new LinearLayout.LayoutParams(-1, dp(context, 1));
        ruleParams.topMargin = dp(context, 11);
        body.addView(rule, ruleParams);
        String[][] items = {
                {"Support", "/support"},
                {"Privacy", "/privacy"},
                {"Terms", "/terms"},
                {"Delete account", "/account/delete"}
        };
        LinearLayout links = new LinearLayout(context);
        if (!wide) {
            links.setOrientation(LinearLayout.VERTICAL);
        }
        LinearLayout row = links;
        for (int index = 0; index < items.length; index++) {
            if (!wide && index % 2 == 0) {
                row = new LinearLayout(context);
                add(links, row, 0);
            }
            final String[] item = items[index];
            Button link = button(context, item[0], null, false);
            link.setTypeface(Typeface.SANS_SERIF);
            link.setTextColor(MUTED);
            link.setTextSize(12);
            link.setPadding(dp(context, 3), 0, dp(context, 3), 0);
            link.setBackground(states(context, false, true));
            link.setContentDescription(item[0] + ", opens Ashveil website");
            // Each link opens its path with ACTION_VIEW. With no app to handle it, the error
            // appears in the dialog's message line instead of propagating.
            link.setOnClickListener(ignored -> {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://game-site.example" + item[1])));
                } catch (ActivityNotFoundException missing) {
                    message(dialog, "A web browser is needed to open this page.");
                }
            });
            // Equal weights give every link in a row the same width.
            row.addView(link, new LinearLayout.LayoutParams(0, -2, 1));
        }
        add(body, links, 0);
    }

    /**
     * True only when the form's checkbox exists and is checked; the picker has none, so it returns
     * false.
     */
    static boolean remember(Dialog dialog) {
        CheckBox checkbox = dialog.getWindow().getDecorView().findViewWithTag(REMEMBER);
        return checkbox != null && checkbox.isChecked();
    }

    /**
     * Switches the dialog into or out of a running request, ignoring a null dialog. While pending,
     * the label reads Creating account… or Signing in… depending on registering. Afterwards it
     * reads Create account when registering, else the picker's ENTER label or Log in, depending on
     * whether the saved-account column exists.
     */
    public static void pending(Dialog dialog, boolean pending, boolean registering) {
        if (dialog == null) {
            return;
        }
        boolean picker = dialog.getWindow().getDecorView().findViewWithTag(SAVED_ROWS) != null;
        TextView action = dialog.findViewById(id(dialog.getContext(), "nd_tv_confirm_btn_confirm"));
        action.setText(pending
                ? (registering ? "Creating account…" : "Signing in…")
                : registering ? "Create account" : picker ? ENTER : "Log in");
        // Views found by id are toggled one by one, each null-checked because form and picker
        // modes contain different subsets.
        for (String identifier : new String[]{"nd_tv_confirm_btn_confirm", "nd_tv_fast_register_link",
                "nd_other_account_login", "nd_et_login_account", "nd_et_login_password",
                "nd_iv_dialog_close"}) {
            View view = dialog.findViewById(id(dialog.getContext(), identifier));
            if (view != null) {
                view.setEnabled(!pending);
            }
        }
        // Tagged views are toggled with their whole subtree, so every saved entry and forget
        // button goes with the checkbox and the create-mode fields.
        for (String tag : new String[]{EMAIL, CONFIRM, REMEMBER, SAVED_ROWS}) {
            View view = dialog.getWindow().getDecorView().findViewWithTag(tag);
            if (view != null) {
                enableTree(view, !pending);
            }
        }
        // Starting a request clears and hides any earlier message; ending one leaves the message
        // to the caller.
        if (pending) {
            message(dialog, "");
        }
    }

    /**
     * Depth-first enable or disable of a view and all its descendants.
     */
    private static void enableTree(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                enableTree(group.getChildAt(index), enabled);
            }
        }
    }

    /**
     * Finds a tagged field such as EMAIL or CONFIRM; it returns null when the dialog lacks it, as
     * in sign-in or picker mode.
     */
    public static EditText registrationField(Dialog dialog, String tag) {
        return dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * Shows the message line only for non-empty text; an empty string hides it, which is how
     * pending clears it.
     */
    public static void message(Dialog dialog, String value) {
        if (dialog == null) {
            return;
        }
        TextView message = dialog.getWindow().getDecorView().findViewWithTag(MESSAGE);
        message.setText(value);
        message.setVisibility(value.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private static void addMessage(LinearLayout body) {
        TextView message = text(body.getContext(), "", 13, -18014);
        message.setTag(MESSAGE);
        // A polite live region makes screen readers announce new messages without interrupting.
        message.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        message.setVisibility(View.GONE);
        add(body, message, 5);
    }

    private static LinearLayout fieldColumn(String label, EditText field) {
        LinearLayout column = column(field.getContext());
        TextView title = text(field.getContext(), label, 13, MUTED);
        // setLabelFor ties the caption to the field's id, which field() always sets, so the
        // caption is read as the field's label.
        title.setLabelFor(field.getId());
        add(column, title, 0);
        add(column, field, 4);
        return column;
    }

    private static EditText field(Context context, String id, String hint, boolean password) {
        EditText field = new EditText(context);
        // Named ids come from resources, and null ids get a generated one, so focus order and
        // labels always have a target.
        field.setId(id == null ? View.generateViewId() : id(context, id));
        field.setSingleLine(true);
        // Password fields use the hidden-text password variation; others turn off suggestions.
        // Each is combined with the text class.
        field.setInputType((password
                ? InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                | InputType.TYPE_CLASS_TEXT);
        field.setTypeface(Typeface.SANS_SERIF);
        field.setTextSize(16);
        field.setTextColor(TEXT);
        field.setHintTextColor(MUTED);
        field.setHint(hint);
        field.setPadding(dp(context, 12), 0, dp(context, 12), 0);
        field.setBackground(states(context, false, false));
        field.setMinHeight(dp(context, 48));
        // Autofill hints go only on the named account and password fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && id != null) {
            field.setAutofillHints(password
                    ? View.AUTOFILL_HINT_PASSWORD : View.AUTOFILL_HINT_USERNAME);
        }
        // Password fields finish with DONE, others move on with NEXT; none opens the full-screen
        // editor.
        field.setImeOptions((password ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT)
                | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // Non-password fields get a cap from an integer resource looked up by name, skipped when
        // absent. The create form later replaces it for username and email.
        if (!password) {
            int maximumId = context.getResources().getIdentifier(
                    "nd_email_max_length", "integer", context.getPackageName());
            if (maximumId != 0) {
                field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                        context.getResources().getInteger(maximumId))});
            }
        }
        return field;
    }

    /**
     * Square × button with a spoken label. Minimum widths are cleared so the 48 dp width from its
     * layout params sets its size.
     */
    private static Button symbol(Context context, String label, String id) {
        Button button = button(context, "×", id, false);
        button.setContentDescription(label);
        button.setTextSize(22);
        button.setTypeface(Typeface.SANS_SERIF);
        button.setPadding(0, 0, 0, 0);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setBackground(states(context, false, true));
        return button;
    }

    private static Button button(Context context, String text, String id, boolean primary) {
        Button button = new Button(context);
        if (id != null) {
            button.setId(id(context, id));
        }
        button.setText(text);
        button.setTextSize(14);
        button.setAllCaps(false);
        button.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        // Primary buttons use their own enabled text colour; all buttons turn MUTED when disabled.
        int enabled = primary ? -13952238 : TEXT;
        button.setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{MUTED, enabled}));
        button.setBackground(states(context, primary, false));
        button.setPadding(dp(context, 9), dp(context, 4), dp(context, 9), dp(context, 4));
        // View and TextView each keep their own minimum height, so both are set to 48 dp.
        button.setMinimumHeight(dp(context, 48));
        button.setMinHeight(dp(context, 48));
        return button;
    }

    /**
     * Backgrounds by state. StateListDrawable uses the first entry whose states all match, in the
     * order added. So disabled beats pressed, pressed beats focused, focused beats selected, and
     * the empty set is the default. Primary uses gold fills, and quiet uses a different default
     * fill and border.
     */
    private static StateListDrawable states(Context context, boolean primary, boolean quiet) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_enabled},
                surface(context, FIELD, BORDER));
        states.addState(new int[]{android.R.attr.state_pressed},
                surface(context, primary ? -2776489 : -12046042,
                        GOLD));
        states.addState(new int[]{android.R.attr.state_focused},
                primary ? goldSurface(context, TEXT) : surface(context, -13490395, TEXT));
        states.addState(new int[]{android.R.attr.state_selected},
                surface(context, -12507361, -1069196));
        states.addState(new int[]{},
                primary ? goldSurface(context, GOLD)
                        : surface(context, quiet ? 1774871 : FIELD,
                                quiet ? 6705220 : BORDER));
        return states;
    }

    /**
     * Vertical three-stop gold gradient with a 1 dp border of the given colour and 3 dp corners.
     */
    private static GradientDrawable goldSurface(Context context, int border) {
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{-9831, -1000328, -3373749});
        background.setCornerRadius(dp(context, 3));
        background.setStroke(dp(context, 1), border);
        return background;
    }

    /**
     * Flat fill with a 1 dp border and 4 dp corners.
     */
    private static GradientDrawable surface(Context context, int fill, int border) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(dp(context, 4));
        drawable.setStroke(dp(context, 1), border);
        return drawable;
    }

    private static TextView text(Context context, String value, int size, int color) {
        TextView text = new TextView(context);
        text.setText(value);
        text.setTextSize(size);
        text.setTextColor(color);
        return text;
    }

    private static LinearLayout column(Context context) {
        return row(context, false);
    }

    /**
     * column() is this with horizontal false.
     */
    private static LinearLayout row(Context context, boolean horizontal) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * Adds one of two items to a row. In a horizontal row each item gets width 0 and weight 1, so
     * the two split the width evenly; in a vertical row each is full width. The second item sits 8
     * dp from the first sideways, or 5 dp below it.
     */
    private static void rowItem(LinearLayout row, View view, boolean horizontal, boolean second) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                horizontal ? 0 : -1, -2, horizontal ? 1 : 0);
        if (second) {
            if (horizontal) {
                params.setMarginStart(dp(row.getContext(), 8));
            } else {
                params.topMargin = dp(row.getContext(), 5);
            }
        }
        row.addView(view, params);
    }

    /**
     * Appends a full-width, wrap-height child with a top margin given in dp.
     */
    private static void add(LinearLayout body, View view, int topDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(body.getContext(), topDp);
        body.addView(view, params);
    }

    /**
     * Converts dp to pixels, rounding to nearest; at density 2.75, 13 dp gives 35.75 and so 36 px.
     */
    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Resolves an id by name in this package; getIdentifier returns 0 when no such id exists.
     */
    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(
                name, "id", context.getPackageName());
    }

    /**
     * Callback receiving a saved row's account name, used for both opening and forgetting.
     */
    interface AccountAction {
        void accept(String account);
    }

    /**
     * Draws a shield badge with an account initial. Its colours follow the view's selected state,
     * which the parent entry passes down.
     */
    private static final class AccountSigil extends View {
        private final String initial;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path shield = new Path();

        AccountSigil(Context context, String initial) {
            super(context);
            this.initial = initial;
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(dp(context, 15));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Six-point shield around the centre: a top point, shoulders 52% of the radius above
            // centre, lower sides 48% below and 78% across, and a bottom point. With radius 13 dp
            // it spans 26 dp each way, inside the 34 by 36 dp slot.
            float centerX = getWidth() / 2f;
            float centerY = getHeight() / 2f;
            float radius = dp(getContext(), 13);
            // The path is reset and rebuilt each draw, so it follows the current size without
            // allocating.
            shield.reset();
            shield.moveTo(centerX, centerY - radius);
            shield.lineTo(centerX + radius, centerY - radius * 0.52f);
            shield.lineTo(centerX + radius * 0.78f, centerY + radius * 0.48f);
            shield.lineTo(centerX, centerY + radius);
            shield.lineTo(centerX - radius * 0.78f, centerY + radius * 0.48f);
            shield.lineTo(centerX - radius, centerY - radius * 0.52f);
            shield.close();
            boolean selected = isSelected();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(selected ? -9354455 : -13621206);
            canvas.drawPath(shield, paint);
            // The same path is filled, then stroked with one Paint, resetting style and colour
            // before each pass.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(getContext(), 1));
            paint.setColor(selected ? GOLD : -7048612);
            canvas.drawPath(shield, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(selected ? TEXT : MUTED);
            // The baseline moves by half of ascent plus descent to centre the glyph box; with
            // ascent -14 and descent 4 it sits 5 px below centre.
            canvas.drawText(initial, centerX,
                    centerY - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }

    /**
     * Panel behind the form: a diagonal gradient fill inside an outer cut-corner outline, plus an
     * inner second outline.
     */
    private static final class AccountFrame extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path frame = new Path();
        private Shader panel;

        AccountFrame(Context context) {
            super(context);
            // FrameLayout skips onDraw by default; this enables it.
            setWillNotDraw(false);
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            // The gradient is rebuilt only on size change and runs corner to corner; Math.max
            // keeps its end distinct from the origin when a side is 0.
            panel = new LinearGradient(0, 0, Math.max(1, width), Math.max(1, height),
                    new int[]{-249159644, -199748070, -65136356},
                    null, Shader.TileMode.CLAMP);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Children are drawn after onDraw returns, so the frame stays behind the form.
            super.onDraw(canvas);
            float inset = dp(getContext(), 2);
            float cut = dp(getContext(), 13);
            float secondInset = dp(getContext(), 5);
            float secondCut = dp(getContext(), 10);
            traceFrame(inset, cut);
            paint.setStyle(Paint.Style.FILL);
            // The shader is cleared after the fill, so the strokes use plain colours.
            paint.setShader(panel);
            canvas.drawPath(frame, paint);
            paint.setShader(null);
            drawFrame(canvas, inset, cut, -6130861);
            // The inner outline sits 5 dp in with a 10 dp cut, just inside the outer 2 dp inset
            // and 13 dp cut.
            drawFrame(canvas, secondInset, secondCut, -11518666);
        }

        private void drawFrame(Canvas canvas, float inset, float cut, int color) {
            traceFrame(inset, cut);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(getContext(), 1));
            paint.setColor(color);
            canvas.drawPath(frame, paint);
        }

        // Octagonal outline with corners cut off by the given amount.
        private void traceFrame(float inset, float cut) {
            // Cuts are measured inward from the inset edges; with inset 2 and cut 13 on a 300 px
            // width, the top edge runs from x 15 to 285.
            float right = getWidth() - inset;
            float bottom = getHeight() - inset;
            frame.reset();
            frame.moveTo(inset + cut, inset);
            frame.lineTo(right - cut, inset);
            frame.lineTo(right, inset + cut);
            frame.lineTo(right, bottom - cut);
            frame.lineTo(right - cut, bottom);
            frame.lineTo(inset + cut, bottom);
            frame.lineTo(inset, bottom - cut);
            frame.lineTo(inset, inset + cut);
            frame.close();
        }
    }

}
