/*
 * Drives the game's login through the union SDK into the account SDK's screens. The test first
 * clears the union SDK's singletons, then runs onAppCreate and init, then calls login twice
 * through the helper below. Backing out of the first login must give -1 with no screen left. The
 * second login takes the guest link and must give 0, a numeric account id and a token over 20
 * characters. The result array is the only state that the callback and the test thread share.
 */
package com.nd.overseas.mvp;

import static com.nd.overseas.mvp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nd.overseas.mvp.view.LoginDialog;
import com.nd.overseas.r.Res;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.component.ComponentManager;
import com.nd.union.internal.SdkManager;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.util.ChannelConfigManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The game's login through the union SDK (UnionGameSDK.login) reaches the account SDK's login
 * screen; backing out cancels, a guest login ends in the union account and token.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionLoginTest {
    @Rule
    public final Screens.Reset reset = new Screens.Reset();
    /**
     * Slot 0 holds the callback's code boxed as an Integer, and is null while no answer has come;
     * slot 1 holds the UnionUserInfo.
     */
    private final Object[] result = new Object[2];

    /**
     * Returns once the LoginDialog is on top or the callback has already answered, so a login that
     * ends without a screen does not time out. Only slot 0 is cleared, so slot 1 keeps the
     * previous user until a new answer comes.
     */
    private void login(Activity activity) {
        result[0] = null;
        UnionGameSDK.login(activity, new UnionCallback<UnionUserInfo>() {
            @Override
            public void callback(int code, UnionUserInfo user) {
                result[0] = code;
                result[1] = user;
            }
        });
        waitFor(() -> top() instanceof LoginDialog || result[0] != null);
    }

    @Test
    public void loginThroughUnion() throws Exception {
        standin.server.StandInServer.ensureStarted();
        // The union SDK's singletons outlive a test in Robolectric's shared sandbox.
        for (Class<?> c : new Class<?>[]{SdkManager.class, ComponentManager.class, ChannelConfigManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onAppCreate runs before init, in the order an application would call them.
        UnionGameSDK.onAppCreate(RuntimeEnvironment.getApplication());
        final Object[] init = new Object[1];
        UnionGameSDK.init(activity, new UnionCallback<Void>() {
            @Override
            public void callback(int code, Void v) {
                init[0] = code;
            }
        });
        // init answers through a callback while waitFor runs the looper; 0 means it succeeded.
        waitFor(() -> init[0] != null);
        assertEquals(0, init[0]);

        login(activity);
        assertTrue(top() instanceof LoginDialog);
        // onBack stands for the back key on the login screen: the union callback gets -1 and
        // DialogManager holds no dialog.
        top().onBack();
        waitFor(() -> result[0] != null);
        assertEquals(-1, result[0]);
        assertNull(top());

        login(activity);
        // tap idles 100 ms after the click; waitFor then keeps the looper going until the guest
        // login's requests answer.
        tap(Res.id.nd_tv_guest_link_button);
        waitFor(() -> result[0] != null);
        assertEquals(0, result[0]);
        UnionUserInfo user = (UnionUserInfo) result[1];
        assertTrue(user.accountId.matches("[0-9]+"));
        assertTrue(user.token.length() > 20);
    }
}
