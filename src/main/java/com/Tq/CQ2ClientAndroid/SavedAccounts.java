/*
 * Keeps a short, ordered list of saved logins in a private SharedPreferences file. Each entry is
 * an account name plus its 32-character lowercase hex password value, sealed with AES-GCM under a
 * key held in the Android keystore. Each public method does its work under one class-wide lock,
 * and three of the four first run migrateLegacy, which folds the older single account/pass pair
 * into the list and puts it first. The list is stored as one "name TAB base64" line per entry, and
 * write restores the prior values if its commit fails.
 */
package com.Tq.CQ2ClientAndroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

final class SavedAccounts {
    private static final String PREFERENCES = "account_login";
    private static final String ENTRIES = "saved_accounts_v1";
    private static final String LEGACY_ACCOUNT = "account";
    private static final String LEGACY_PASSWORD = "pass";
    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "ashveil.saved_accounts.v1";
    private static final String CIPHER = "AES/GCM/NoPadding";
    /**
     * Cap on the list size, enforced by read, remember and migrateLegacy.
     */
    private static final int MAX_ACCOUNTS = 20;
    private static final int DIGEST_LENGTH = 32;
    private static final int MAX_NAME_LENGTH = 24;
    /**
     * Longest stored text accepted: 20 × (24-char name + tab + 80-char record + newline) = 20 ×
     * 106 = 2120 characters. read discards anything longer.
     */
    private static final int MAX_PREFERENCE_LENGTH = MAX_ACCOUNTS
            * (MAX_NAME_LENGTH + 1 + 80 + 1);
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH = 16;
    /**
     * A sealed record is 12 IV bytes + 32 ciphertext bytes + 16 tag bytes = 60 bytes.
     */
    private static final int SEALED_LENGTH = IV_LENGTH + DIGEST_LENGTH + TAG_LENGTH;
    /**
     * Base64 length of a record: 4 × ((60 + 2) / 3) = 4 × 20 = 80 characters, with no padding
     * since 60 divides by 3.
     */
    private static final int ENCODED_LENGTH = 4 * ((SEALED_LENGTH + 2) / 3);
    /**
     * Static, so every instance serializes against every other, even instances over the same
     * preferences file.
     */
    private static final Object LOCK = new Object();

    /**
     * An account paired with its plaintext hex password value, as returned by find.
     */
    static final class Credential {
        final String account;
        final String password;

        Credential(String account, String password) {
            this.account = account;
            this.password = password;
        }
    }

    /**
     * get(true) may create the key, while get(false) only looks it up and may return null. seal
     * asks with true and open with false, so reading never creates a key.
     */
    interface KeyAccess {
        SecretKey get(boolean create) throws GeneralSecurityException, IOException;
    }

    private final SharedPreferences preferences;
    private final KeyAccess keys;

    /**
     * Uses the private "account_login" preferences and the keystore-backed key source.
     */
    SavedAccounts(Context context) {
        this(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE),
                SavedAccounts::androidKey);
    }

    /**
     * Lets callers supply any preferences store and key source.
     */
    SavedAccounts(SharedPreferences preferences, KeyAccess keys) {
        this.preferences = preferences;
        this.keys = keys;
    }

    /**
     * Returns the migrated list in stored order. The legacy account is appended last when it is
     * valid but still absent, as happens when migration could not add it because the list was full
     * or the commit failed.
     */
    List<String> names() {
        synchronized (LOCK) {
            LinkedHashMap<String, String> entries = migrateLegacy();
            List<String> names = new ArrayList<>(entries.keySet());
            String current = get(LEGACY_ACCOUNT);
            if (validName(current) && !names.contains(current)) {
                names.add(current);
            }
            return names;
        }
    }

    /**
     * The name is checked before taking the lock. A valid legacy password for the matching legacy
     * account wins; otherwise the stored record is decrypted. Either way the result must pass
     * validDigest, so anything else yields null.
     */
    Credential find(String account) {
        if (!validName(account)) {
            return null;
        }
        synchronized (LOCK) {
            LinkedHashMap<String, String> entries = migrateLegacy();
            String password = null;
            if (account.equals(get(LEGACY_ACCOUNT))) {
                password = get(LEGACY_PASSWORD);
            }
            if (!validDigest(password)) {
                password = open(account, entries.get(account));
            }
            return validDigest(password) ? new Credential(account, password) : null;
        }
    }

    /**
     * Returns false for invalid input, a full list with a new name, a sealing failure or a failed
     * commit. The saved account moves to the front.
     */
    boolean remember(String account, String password) {
        if (!validName(account) || !validDigest(password)) {
            return false;
        }
        synchronized (LOCK) {
            LinkedHashMap<String, String> entries = migrateLegacy();
            // With 20 names stored, re-saving one of them passes, but a 21st name is refused.
            if (entries.size() == MAX_ACCOUNTS && !entries.containsKey(account)) {
                return false;
            }
            String sealed = seal(account, password);
            if (sealed == null) {
                return false;
            }
            String current = get(LEGACY_ACCOUNT);
            // Legacy keys are cleared when they belong to this account or hold no valid name. A
            // different valid legacy account is left in place.
            return write(first(entries, account, sealed),
                    account.equals(current) || !validName(current));
        }
    }

    /**
     * Works on read directly, without migrating. It also succeeds when the name exists only in the
     * legacy keys, in which case those keys are cleared.
     */
    boolean forget(String account) {
        if (!validName(account)) {
            return false;
        }
        synchronized (LOCK) {
            LinkedHashMap<String, String> entries = read();
            boolean active = account.equals(get(LEGACY_ACCOUNT));
            if (entries.remove(account) == null && !active) {
                return false;
            }
            return write(entries, active);
        }
    }

    /**
     * Runs only when the legacy name is valid and the list has room or already holds it. A valid
     * legacy password is re-sealed; otherwise any existing record is kept. The account moves to
     * the front and the legacy keys are cleared in the same commit.
     */
    private LinkedHashMap<String, String> migrateLegacy() {
        LinkedHashMap<String, String> entries = read();
        String account = get(LEGACY_ACCOUNT);
        if (!validName(account) || entries.size() == MAX_ACCOUNTS
                && !entries.containsKey(account)) {
            return entries;
        }
        String legacyPassword = get(LEGACY_PASSWORD);
        String sealed = entries.get(account);
        if (validDigest(legacyPassword)) {
            sealed = seal(account, legacyPassword);
            if (sealed == null) {
                return entries;
            }
        }
        LinkedHashMap<String, String> migrated = first(entries, account,
                sealed == null ? "" : sealed);
        // If the commit fails, callers carry on with the unmigrated map.
        return write(migrated, true) ? migrated : entries;
    }

    /**
     * Builds a new map with the account at its head and the others in their prior order, so any
     * earlier value for the account is replaced.
     */
    private static LinkedHashMap<String, String> first(Map<String, String> entries,
            String account, String sealed) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        result.put(account, sealed);
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            if (!account.equals(entry.getKey())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * Keeps the first occurrence of each valid name and stops at 20 entries. Lines with no tab or
     * a bad name are skipped.
     */
    private LinkedHashMap<String, String> read() {
        LinkedHashMap<String, String> entries = new LinkedHashMap<>();
        String data = get(ENTRIES);
        if (data == null || data.length() > MAX_PREFERENCE_LENGTH) {
            return entries;
        }
        String[] lines = data.split("\n");
        for (String line : lines) {
            int separator = line.indexOf('\t');
            if (separator < 0) {
                continue;
            }
            String account = line.substring(0, separator);
            if (!validName(account) || entries.containsKey(account)) {
                continue;
            }
            String sealed = line.substring(separator + 1);
            // A record of the wrong length is stored as "", so the name stays listed but cannot be
            // opened.
            entries.put(account, sealed.length() == ENCODED_LENGTH ? sealed : "");
            if (entries.size() == MAX_ACCOUNTS) {
                break;
            }
        }
        return entries;
    }

    /**
     * Captures the old values before committing so a failed commit can put them back. On rollback,
     * a null previous value removes the key.
     */
    private boolean write(LinkedHashMap<String, String> entries, boolean clearLegacy) {
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            data.append(entry.getKey()).append('\t').append(entry.getValue()).append('\n');
        }
        String previous = get(ENTRIES);
        String previousAccount = clearLegacy ? get(LEGACY_ACCOUNT) : null;
        String previousPassword = clearLegacy ? get(LEGACY_PASSWORD) : null;
        SharedPreferences.Editor editor = preferences.edit()
                .putString(ENTRIES, data.toString());
        if (clearLegacy) {
            editor.remove(LEGACY_ACCOUNT).remove(LEGACY_PASSWORD);
        }
        if (editor.commit()) {
            return true;
        }
        SharedPreferences.Editor rollback = preferences.edit().putString(ENTRIES, previous);
        if (clearLegacy) {
            rollback.putString(LEGACY_ACCOUNT, previousAccount)
                    .putString(LEGACY_PASSWORD, previousPassword);
        }
        rollback.commit();
        return false;
    }

    /**
     * A key holding a non-string value reads as null instead of throwing.
     */
    private String get(String key) {
        try {
            return preferences.getString(key, null);
        } catch (ClassCastException exception) {
            return null;
        }
    }

    /**
     * Creates the key if needed. The cipher supplies the IV, read back with getIV. The account
     * name is bound as additional data, so the record opens only under that name. Any failure
     * returns null.
     */
    private String seal(String account, String password) {
        try {
            SecretKey key = keys.get(true);
            if (key == null) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            cipher.updateAAD(account.getBytes(StandardCharsets.US_ASCII));
            byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.US_ASCII));
            byte[] iv = cipher.getIV();
            // A 32-character ASCII password gives 32 ciphertext bytes plus the 16-byte tag, 48 in
            // all.
            if (iv.length != IV_LENGTH || encrypted.length != DIGEST_LENGTH + TAG_LENGTH) {
                return null;
            }
            // Layout is IV first, then ciphertext with tag, in the 60-byte record.
            byte[] record = Arrays.copyOf(iv, SEALED_LENGTH);
            System.arraycopy(encrypted, 0, record, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(record, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Checks the 80-character length and the 60-byte decode before asking for the key, which is
     * never created here.
     */
    private String open(String account, String sealed) {
        if (sealed == null || sealed.length() != ENCODED_LENGTH) {
            return null;
        }
        try {
            byte[] record = Base64.decode(sealed, Base64.NO_WRAP);
            if (record.length != SEALED_LENGTH) {
                return null;
            }
            SecretKey key = keys.get(false);
            if (key == null) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(CIPHER);
            // Tag length is 16 × 8 = 128 bits, and the IV is read from the first 12 record bytes.
            cipher.init(Cipher.DECRYPT_MODE, key,
                    new GCMParameterSpec(TAG_LENGTH * 8, record, 0, IV_LENGTH));
            cipher.updateAAD(account.getBytes(StandardCharsets.US_ASCII));
            // A wrong key, wrong name or altered byte makes doFinal throw, which is caught and
            // turned into null.
            byte[] password = cipher.doFinal(record, IV_LENGTH,
                    record.length - IV_LENGTH);
            return new String(password, StandardCharsets.US_ASCII);
        } catch (GeneralSecurityException | IOException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Returns the existing alias, or null when it is absent and create is false. Otherwise it
     * generates an AES key limited to GCM with no padding, for encrypt and decrypt.
     */
    private static SecretKey androidKey(boolean create)
            throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
        keyStore.load(null);
        SecretKey key = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        if (key != null || !create) {
            return key;
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                KEYSTORE);
        KeyGenParameterSpec.Builder parameters = new KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE);
        generator.init(parameters.build());
        return generator.generateKey();
    }

    /**
     * Accepts 3 to 24 ASCII letters, digits or "_.@-". This also keeps out the tab and newline
     * that write uses as separators.
     */
    private static boolean validName(String value) {
        if (value == null || value.length() < 3 || value.length() > MAX_NAME_LENGTH) {
            return false;
        }
        for (int index = 0; index < value.length(); index += 1) {
            char character = value.charAt(index);
            boolean letter = character >= 'a' && character <= 'z'
                    || character >= 'A' && character <= 'Z';
            boolean number = character >= '0' && character <= '9';
            boolean marker = "_.@-".indexOf(character) >= 0;
            if (!letter && !number && !marker) {
                return false;
            }
        }
        return true;
    }

    /**
     * Exactly 32 characters of 0-9 or lowercase a-f; uppercase hex is rejected.
     */
    private static boolean validDigest(String value) {
        if (value == null || value.length() != DIGEST_LENGTH) {
            return false;
        }
        for (int index = 0; index < value.length(); index += 1) {
            char character = value.charAt(index);
            boolean digit = character >= '0' && character <= '9';
            boolean lowerHex = character >= 'a' && character <= 'f';
            if (!digit && !lowerHex) {
                return false;
            }
        }
        return true;
    }
}
