/*
 * Static entry points for the saved login list, all backed by one lazily created AccountStore
 * reached through getStore. Mutating calls change the store in memory and then write it with save.
 * Query calls filter the store's newest-first list into views for display. getCurrentAccount
 * combines this list with the name and sign kept separately through DeviceUtils2.
 */
package com.nd.overseas.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.util.DeviceUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户账号管理器, 所有对用户账号的操作(增删改,查询,自动登录等都由此类实现)
 *
 */

public class AccountManager {
    private static final String TAG = "c";
    /**
     * Built from the first Context passed in and kept for the life of the process; it is not
     * reloaded afterwards.
     */
    private static AccountStore store;

    /**
     * AccountStore.add reads this as its cap on stored accounts; the list views below use their
     * own literal 10.
     */
    static int getMaxAccounts() {
        return 10;
    }

    /**
     * Returns true for any non-empty name, even when no account with that name existed, and the
     * file is rewritten either way.
     */
    public static boolean removeAccount(Context context, String name) {
        if (TextUtils.isEmpty(name)) return false;

        AccountStore store = getStore(context);
        store.removeByName(name);
        store.save(context);
        return true;
    }

    public static Account getAccount(Context context, String name) {
        return getStore(context).findByName(name);
    }

    private static AccountStore getStore(Context context) {
        if (store == null) {
            store = new AccountStore(context);
        }
        return store;
    }

    /**
     * True as soon as one account has a non-empty name, sign and nick; an empty store gives false.
     */
    public static boolean hasCompleteAccount(Context context) {
        List<Account> items = getStore(context).getAccounts();
        for (Account account : items) {
            if (TextUtils.isEmpty(account.getName()) || TextUtils.isEmpty(account.getSign()) ||
                    TextUtils.isEmpty(account.getNick())) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * The store is written only when add accepts the account, and add refuses an empty name.
     * Adding an existing name replaces the old entry and moves it to the front.
     */
    public static boolean saveAccount(Context context, Account account) {
        boolean ret = false;
        if (account == null) return ret;
        AccountStore store = getStore(context);
        if (ret = store.add(account)) {
            store.save(context);
        }
        return ret;
    }

    /**
     * Keeps type-1 accounts with a name, in store order, up to ten. The log reports the unfiltered
     * size: 12 stored with 3 matching logs 12 and returns 3.
     */
    public static List<Account> getLocalAccounts(Context context) {
        List<Account> rawdatas = getStore(context).getAccounts();
        int size = rawdatas.size();
        List<Account> localAccouncts = new ArrayList<Account>();

        int MaxAccountSize = 10;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Account account = rawdatas.get(i);
                if (account.getAccountType() == 1 && !TextUtils.isEmpty(account.getName())
                        && localAccouncts.size() < MaxAccountSize) {
                    localAccouncts.add(account);
                }
            }
        }
        Log.d(TAG, "local account size:" + size);
        return localAccouncts;
    }

    public static boolean clearPassword(Context context, String name) {
        boolean flag = false;
        if (TextUtils.isEmpty(name)) return flag;

        AccountStore store = getStore(context);
        Account account = store.findByName(name);
        if (account != null) {
            account.setSign("");
            // add removes the same-named entry and reinserts it at index 0, so clearing the
            // password also makes this account the most recent.
            store.add(account);
            store.save(context);
            Log.d(TAG, "clearPassword:" + name);
            return true;
        } else {
            return flag;
        }
    }

    /**
     * Returns null unless DeviceUtils2 has both a stored sign and a stored name.
     */
    public static Account getCurrentAccount(Context context) {
        Account account = null;
        String sign = DeviceUtils2.getStoredSign(context);
        String name = DeviceUtils2.getStoredName(context);
        if (TextUtils.isEmpty(sign) || TextUtils.isEmpty(name)) return account;

        List<Account> rawdatas = getStore(context).getAccounts();
        if (rawdatas.isEmpty()) {
            // With an empty store, the account is built from the stored name and sign, given type
            // -1, stamped with the current time and its count raised by one, but it is not added
            // to the store or saved.
            account = getAccount(context, name);
            if (account == null) {
                account = new Account(name, sign);
            } else {
                account.setSign(sign);
            }
            account.setTimestamp(System.currentTimeMillis());
            account.setAccountType(-1);
            account.setCount(account.getCount() + 1);
        } else {
            // latest user
            account = rawdatas.get(0);
            // A type-0 (guest) entry is returned even with empty fields when guest login is shown;
            // any other entry needs both sign and name, or the result is null.
            if (NdSdkFacade.getInstance().getAppInfo().isShowGuestLogin()
                    && account.getAccountType() == 0) {
                // guest
            } else if (TextUtils.isEmpty(account.getSign()) || TextUtils.isEmpty(account.getName())) {
                return null;
            }
        }
        return account;
    }


    /**
     * Gathers every account of type 2 on the given platform first, so the store's list is not
     * changed while it is iterated, then removes them. It always saves and returns true, even when
     * nothing matched.
     */
    public static boolean removeByPlatform(Context context, int platform) {
        AccountStore store = getStore(context);
        List<Account> rawdatas = store.getAccounts();

        List<Account> accounts = new ArrayList<Account>();
        for (Account account : rawdatas) {
            if (account == null) continue;
            int i = account.getAccountType();
            int p = account.getPlatform();
            if ((i == 2) && (p == platform)) {
                accounts.add(account);
            }
        }
        for (Account item : accounts) {
            store.remove(item);
        }
        store.save(context);
        return true;
    }

    /**
     * Builds the list shown to the user. Entries need a name and sign, guest (type 0) entries are
     * dropped unless app info enables guest login, and at most ten are returned in store order.
     */
    public static List<Account> getDisplayAccounts(Context context) {
        AccountStore store = getStore(context);
        List<Account> rawdatas = store.getAccounts();
        List<Account> datas = new ArrayList<Account>(); //最后返回的可显示列表

        final int MAX_ACCOUNT_COUNT = 10;
        int size = rawdatas.size();
        for (int i = 0; i < size; ++i) {
            Account account = rawdatas.get(i);
            if (TextUtils.isEmpty(account.getName()) || TextUtils.isEmpty(account.getSign()))
                continue;

            // 不显示游客账号时跳过
            if (account.getAccountType() == 0 &&
                    !NdSdkFacade.getInstance().getAppInfo().isShowGuestLogin()) {
                continue;
            }
            if (datas.size() < MAX_ACCOUNT_COUNT) {
                datas.add(account);
            }
        }
        return datas;
    }
}
