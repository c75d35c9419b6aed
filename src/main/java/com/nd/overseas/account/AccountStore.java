/*
 * Keeps the saved accounts in memory as an ordered Vector plus a map keyed by name, and persists
 * them as one JSON document in a private app file. The constructor loads the file. add and remove
 * update both collections and rerun selectMostUsed, and save must be called afterwards to write
 * changes out. The file name depends on whether app info reports a debug build, so debug and
 * release data stay apart.
 */
package com.nd.overseas.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.overseas.internal.NdSdkFacade;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountStore {
    private static final String TAG = "b";
    /**
     * Index 0 is the most recent entry: add inserts at the front and loading sorts by timestamp,
     * newest first.
     */
    private Vector<Account> accounts = new Vector<Account>();
    /**
     * Entries loaded with an empty name sit in accounts but not in this map, so findByName cannot
     * reach them.
     */
    private Map<String, Account> accountsByName = new ConcurrentHashMap<String, Account>();

    AccountStore(Context context) {
        load(context);
    }

    private String prefFileName() {
        if (NdSdkFacade.getInstance().getAppInfo().isDebug()) {
            return "nd_pref_account_debug";
        } else {
            return "nd_pref_account_release";
        }
    }

    /**
     * Clears every selected flag, then marks the first account in list order whose count equals
     * the maximum. For example, counts 3, 5, 5 select the second entry, all zero counts select the
     * first, and an empty list selects nothing.
     */
    private void selectMostUsed() {
        int maxCount = 0;
        for (Account account : accounts) {
            account.setSelected(false);
            maxCount = Math.max(account.getCount(), maxCount);
        }
        for (Account account : accounts) {
            if (account.getCount() == maxCount) {
                account.setSelected(true);
                break;
            }
        }
    }

    private JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (Account account : accounts) {
            array.put(account.toJson());
        }
        JSONObject object = new JSONObject();
        object.put("array", array);
        return object;
    }

    /**
     * Serializes the whole list and overwrites the file in private mode; errors are only logged,
     * so callers get no sign that the write failed.
     */
    void save(Context context) {
        FileOutputStream fos = null;
        try {
            Log.d(TAG, "save begin");
            String json = toJson().toString();
            Log.d(TAG, "save:" + json.length());
            fos = context.openFileOutput(prefFileName(), Context.MODE_PRIVATE);
            fos.write(json.getBytes("UTF-8"));
            Log.d(TAG, "save success");
        } catch (Exception e) {
            Log.e(TAG, "save failed", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "save close failed", e);
                }
            }
        }
    }

    /**
     * Both collections are cleared first, so a missing or malformed file leaves an empty store,
     * and the exception is ignored.
     */
    private void load(Context context) {
        try {
            accounts.clear();
            accountsByName.clear();
            FileInputStream fis = context.openFileInput(prefFileName());
            String json = readStream(fis);
            Log.d(TAG, "load:" + json.length());
            fis.close();
            fromJson(new JSONObject(json));
        } catch (Exception e) {

        }
    }

    /**
     * Returns the live Vector, so callers see later changes, and any change made through it
     * bypasses the name map.
     */
    List<Account> getAccounts() {
        Log.d(TAG, "getList()");
        if (accounts != null) {
            for (Account account : accounts) {
                Log.d(TAG, "getList:" + account.getName());
            }
        }
        return accounts;
    }

    Account findByName(String name) {
        if ((accountsByName == null) || (name == null)) {
            return null;
        }
        return accountsByName.get(name);
    }

    boolean removeByName(String name) {
        return remove(findByName(name));
    }

    /**
     * The map entry is removed by name and the list entry by equals, which Account does not
     * override, so only the same object is removed from the list.
     */
    boolean remove(Account account) {
        if (account == null) {
            return false;
        }
        Log.d(TAG, "remove:" + account.getName());
        accountsByName.remove(account.getName());
        boolean success = accounts.remove(account);
        selectMostUsed();
        return success;
    }

    /**
     * Rejects a null account or an empty name. A same-named account is replaced, not duplicated,
     * the new one goes first, and the tail is trimmed: adding a new name to ten stored removes the
     * one pushed to index 10 from both collections.
     */
    boolean add(Account account) {
        if ((account == null) || TextUtils.isEmpty(account.getName())) {
            return false;
        }
        Log.d(TAG, "add:" + account.getName());
        Account a = findByName(account.getName());
        if (a != null) {
            accounts.remove(a);
        }
        accounts.add(0, account);
        accountsByName.put(account.getName(), account);
        while (accounts.size() > AccountManager.getMaxAccounts()) {
            Account tmp = accounts.remove(accounts.size() - 1);
            if (tmp != null) {
                accountsByName.remove(tmp.getName());
            }
        }
        selectMostUsed();
        return true;
    }

    /**
     * A missing "array" key loads nothing. A non-object element makes getJSONObject throw, which
     * ends the load in load's catch and keeps the accounts read before it.
     */
    private void fromJson(JSONObject json) throws JSONException {
        JSONArray array = json.optJSONArray("array");
        if (array == null) {
            return;
        }
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject object = array.getJSONObject(i);
            Account account = new Account(object);
            accounts.add(account);
            if (!TextUtils.isEmpty(account.getName())) {
                accountsByName.put(account.getName(), account);
            }
        }

        // Newest timestamp first. The comparator returns 1 or -1 and not the difference, so a long
        // value is never narrowed to int, and the stable sort keeps file order for equal
        // timestamps.
        Collections.sort(accounts, new Comparator<Account>() {
            @Override
            public int compare(Account lhs, Account rhs) {
                long time1 = lhs.getTimestamp();
                long time2 = rhs.getTimestamp();
                if (time1 == time2) {
                    return 0;
                }
                // 由大到小排序
                return (time2 - time1 > 0) ? 1 : -1;
            }
        });
        selectMostUsed();
    }

    /**
     * Reads to end of stream into a buffer that grows by 1024 bytes whenever it fills, then
     * decodes the bytes used as UTF-8. For example, 1500 bytes fill the buffer at 1024, it grows
     * to 2048, and the String covers bytes 0 to 1499.
     */
    private static String readStream(InputStream is) throws IOException {
        int bSize = 1024;
        byte[] buf = new byte[bSize];
        int i = 0;
        int len = 0;

        while ((len = is.read(buf, i, (buf.length - i))) != -1) {
            i += len;
            if (buf.length == i) {
                byte[] tmp_buf = new byte[buf.length + bSize];
                System.arraycopy(buf, 0, tmp_buf, 0, buf.length);
                buf = tmp_buf;
            }
        }
        return new String(buf, 0, i, "UTF-8");
    }
}
