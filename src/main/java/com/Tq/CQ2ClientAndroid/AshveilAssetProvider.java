/*
 * Installs packaged replacement files into the app's external files folder when the provider is
 * created, in three independent stages: login assets, brand text, and remote endpoints with a
 * loopback resource transport. Each stage hashes files with SHA-256 and compares them against
 * packaged asset hashes, manifest fingerprints and a marker properties file under .ashveil that
 * records what was last written. A stored file whose hash none of these recognise is not
 * overwritten. Replaced files are first copied to .ashveil/backups under their old hash, and every
 * write goes through writeAtomically, which checks the copy's hash before renaming it into place.
 * A failure in one stage is logged and the later stages still run, but endpointsReady only turns
 * true when both endpoint calls return without throwing.
 */
package com.Tq.CQ2ClientAndroid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AshveilAssetProvider extends ContentProvider {
    /**
     * These relative paths are used both under the .ConquerOnline folder on storage and under
     * ConquerRes/ in the APK assets.
     */
    private static final String PACKAGE = "fgui/ui_dengru.fui";
    private static final String ANIMATION = "ani/ui_dengru.ani";
    private static final String IMAGE = "fgui/ui_dengru_ashveil.png";
    private static final String TAG = "AshveilAssets";
    /**
     * A stored package with this SHA-256 is accepted as replaceable, alongside the packaged hash
     * and the hash recorded by the last run.
     */
    private static final String BASELINE =
            "671f8b5dcba27a5b39e2dc85e1cac05e7d58ae17a74bc61182d341d5955f93ab";
    /**
     * Set only by onCreate; it is static so other classes can read it through endpointsReady
     * without a provider instance.
     */
    private static boolean remoteEndpointsReady;
    /**
     * Keeps the transport that installResourceTransport started, once the rewritten configuration
     * has been committed.
     */
    private static AshveilResourceTransport resourceTransport;

    public static boolean endpointsReady() { return remoteEndpointsReady; }

    /**
     * Returns true even when stages fail, so the provider still loads. In the endpoint stage,
     * installResourceTransport reads the marker file at the same path that the preceding
     * installBranding call writes.
     */
    @Override public boolean onCreate() {
        try { install(getContext()); } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Login asset installation skipped", e);
        }
        try {
            installBranding(getContext(),
                    "ashveil-branding.properties", ".ashveil/branding-assets.properties", false);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Brand text installation skipped", e);
        }
        try {
            installBranding(getContext(), "ashveil-endpoints.properties",
                    ".ashveil/endpoint-assets.properties", true);
            installResourceTransport(getContext());
            // Also reached when installResourceTransport returns early because the configuration
            // has no HTTPS lines.
            remoteEndpointsReady = true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Remote endpoint installation skipped", e);
        }
        return true;
    }

    /**
     * The stored ini/autocheckc3.ini must hash the same as the packaged copy and stay within the
     * size limit. Its four endpoint lines are then rewritten to the transport's loopback origin,
     * keeping each line's key and path, and the marker file records the hash of the rewritten
     * text.
     */
    private static void installResourceTransport(Context context) throws IOException {
        File parent = new File(context.getExternalFilesDir(null), ".ConquerOnline");
        File configuration = new File(parent, "ini/autocheckc3.ini");
        // A stored copy that differs from the packaged asset, such as one this method already
        // rewrote, stops setup with an IOException.
        if (!fileHash(configuration).equals(assetHash(context, "ini/autocheckc3.ini"))) {
            throw new IOException("Resource endpoint fingerprint mismatch");
        }
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        try (InputStream input = new FileInputStream(configuration)) {
            byte[] block = new byte[1024];
            for (int read; (read = input.read(block)) != -1; ) {
                stored.write(block, 0, read);
                // The check runs after each block, so a 9000-byte file fails on the ninth
                // 1024-byte block, when 9216 bytes are buffered; 8192 bytes exactly still pass.
                if (stored.size() > 8192) throw new IOException("Resource configuration is too large");
            }
        }
        String text = new String(stored.toByteArray(), "UTF-8");
        // With no HTTPS assignment there is nothing to proxy, and returning normally still lets
        // onCreate mark endpoints ready.
        if (!text.contains("=https://")) return;
        // All four endpoint lines must share one HTTPS origin.
        Matcher matcher = Pattern.compile(
            "(?m)^(Verify_URL(?:_CDN)?|Data_URL(?:_CDN)?)=(https://[a-z0-9.-]+)"
            + "(/ydzf/android/zf/(?:check/nextcheck|data/nextdata))\\r?$").matcher(text);
        int count = 0; String origin = null;
        while (matcher.find()) {
            if (origin != null && !origin.equals(matcher.group(2)))
                throw new IOException("Mixed resource origins");
            origin = matcher.group(2); count++;
        }
        // Lines whose host or path do not fit the pattern are not counted, so a file with only
        // three matching lines fails here.
        if (count != 4) throw new IOException("Unrecognized resource endpoint configuration");
        // The transport is built from the shared upstream origin and is closed again if any later
        // step throws.
        AshveilResourceTransport transport = new AshveilResourceTransport(new URL(origin));
        try {
            // Point the endpoints at the local transport and record the new fingerprint.
            matcher.reset();
            StringBuffer rewritten = new StringBuffer();
            while (matcher.find()) matcher.appendReplacement(rewritten, Matcher
                .quoteReplacement(matcher.group(1) + "=" + transport.loopbackOrigin() + matcher.group(3)));
            matcher.appendTail(rewritten);
            byte[] replacement = rewritten.toString().getBytes("UTF-8");
            // The same digest serves as the fingerprint writeAtomically checks and as the value
            // stored in the marker.
            String digest = hash(new ByteArrayInputStream(replacement));
            File markerFile = new File(parent, ".ashveil/endpoint-assets.properties");
            Properties markers = new Properties();
            // The marker file must already exist; if it does not, FileInputStream throws, the
            // transport is closed and the configuration keeps its content.
            try (InputStream input = new FileInputStream(markerFile)) { markers.load(input); }
            markers.setProperty("ini/autocheckc3.ini", digest);
            ByteArrayOutputStream markerBytes = new ByteArrayOutputStream();
            markers.store(markerBytes, "Owned runtime resource endpoint fingerprint");
            byte[] stored2 = markerBytes.toByteArray();
            // The marker is written before the configuration file. Its fingerprint is the hash of
            // its own serialized bytes, so writeAtomically only confirms that the copy is intact.
            writeAtomically(new ByteArrayInputStream(stored2), markerFile,
                hash(new ByteArrayInputStream(stored2)));
            writeAtomically(new ByteArrayInputStream(replacement), configuration, digest);
            resourceTransport = transport;
            Log.i(TAG, "HTTPS resource transport ready on process loopback");
        } catch (IOException | RuntimeException e) {
            // Rethrows after closing, so onCreate logs the failure and endpointsReady stays false.
            transport.close(); throw e;
        }
    }

    /**
     * Installs the files listed in a packaged manifest: count, then for each index i the keys
     * i.path, i.asset, i.sha256, i.baseline and optionally i.alternatives with i.alt.j.* variants.
     * markerPath records each path's installed hash and source. A stored file is replaced when it
     * is missing, when it matches a candidate's desired or baseline hash, or when it equals the
     * hash recorded last run. Otherwise it is preserved with a warning, or the call fails if
     * requiredReplacement is set.
     */
    private static void installBranding(Context context,
            String asset, String markerPath, boolean requiredReplacement) throws IOException {
        File externalRoot = context.getExternalFilesDir(null);
        if (externalRoot == null) throw new IOException("App resource storage is unavailable");
        File parent = new File(externalRoot, ".ConquerOnline");
        Properties manifest = new Properties();
        try (InputStream input = context.getAssets().open(asset)) { manifest.load(input); }
        File markerFile = new File(parent, markerPath);
        Properties previous = new Properties();
        if (markerFile.isFile()) try (InputStream input = new FileInputStream(markerFile)) {
            previous.load(input);
        }
        Properties current = new Properties();
        // A missing count reads as 0 and is rejected, as is anything above 128. A non-numeric
        // value throws NumberFormatException, which onCreate also catches.
        int count = Integer.parseInt(manifest.getProperty("count", "0"));
        if (count < 1 || count > 128)
            throw new IOException("Invalid owned branding manifest");
        int updated = 0, preserved = 0;
        for (int i = 0; i < count; i++) {
            String path = manifest.getProperty(i + ".path");
            if (path == null) throw new IOException("Incomplete branding manifest");
            File file = new File(parent, path);
            // Canonical paths resolve .. segments, so a path such as ../x that lands outside
            // .ConquerOnline is refused. The trailing separator stops a sibling folder such as
            // .ConquerOnlineX from passing.
            if (!file.getCanonicalPath().startsWith(parent.getCanonicalPath() + File.separator))
                throw new IOException("Branding destination escaped app resources");
            // An empty hash marks a missing file.
            String current0 = file.isFile() ? fileHash(file) : "";
            BrandAsset match = null;
            ArrayList<BrandAsset> candidates = new ArrayList<>();
            // Candidate 0 is the primary variant, and its source defaults to ConquerRes/ plus the
            // path when i.asset is absent. Alternatives must name their own i.alt.j.asset.
            candidates.add(new BrandAsset(manifest, String.valueOf(i), "ConquerRes/" + path));
            int alternativeCount = Integer.parseInt(manifest.getProperty(i + ".alternatives", "0"));
            if (alternativeCount < 0 || alternativeCount > 4)
                throw new IOException("Invalid branding variants");
            for (int j = 0; j < alternativeCount; j++)
                candidates.add(new BrandAsset(manifest, i + ".alt." + j, null));
            if (current0.isEmpty()) match = candidates.get(0);
            // Every candidate's packaged asset is hashed and checked before any choice is used.
            // Later candidates overwrite match, so when several variants fit, the last one listed
            // wins.
            for (BrandAsset candidate : candidates) {
                if (!hash(context.getAssets().open(candidate.source))
                        .equals(candidate.desired))
                    throw new IOException("Packaged branding fingerprint changed");
                if (current0.equals(candidate.desired) || current0.equals(candidate.baseline))
                    match = candidate;
            }
            // Covers a file written by an earlier run whose hash no longer matches any candidate,
            // for example after the manifest's fingerprints changed. The recorded source picks the
            // candidate, defaulting to the primary.
            if (match == null && current0.equals(previous.getProperty(path))) {
                String oldSource = previous.getProperty(path + ".source", candidates.get(0).source);
                for (BrandAsset candidate : candidates)
                    if (candidate.source.equals(oldSource)) match = candidate;
            }
            if (match == null) {
                if (requiredReplacement) throw new IOException(
                        "Unrecognized cached endpoint; preserved without replacement");
                Log.w(TAG, "Unrecognized cached brand asset preserved: " + path);
                // The old entries are carried forward because the marker is rewritten from current
                // below; without this, a preserved path would lose its record.
                if (previous.getProperty(path) != null)
                    current.setProperty(path, previous.getProperty(path));
                if (previous.getProperty(path + ".source") != null)
                    current.setProperty(path + ".source",
                        previous.getProperty(path + ".source"));
                preserved++; continue;
            }
            // A file already at the desired hash is neither backed up nor rewritten.
            if (!current0.equals(match.desired)) {
                if (file.isFile()) {
                    // Backups are named by the old content's hash, so each distinct old version
                    // gets one backup. An existing backup is reused only if it still hashes to
                    // that name.
                    File backup = new File(parent,
                            ".ashveil/backups/" + current0 + "-" + file.getName());
                    if (backup.isFile()) {
                        if (!fileHash(backup).equals(current0))
                            throw new IOException("Branding backup fingerprint mismatch");
                    } else writeAtomically(new FileInputStream(file), backup, current0);
                }
                writeAtomically(context.getAssets().open(match.source), file, match.desired);
                updated++;
            }
            current.setProperty(path, match.desired);
            current.setProperty(path + ".source", match.source);
        }
        // Properties.equals compares entries, so the marker is rewritten only when some hash or
        // source changed or an entry was dropped.
        if (!current.equals(previous)) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            current.store(stream, "Ashveil-owned brand text fingerprints");
            byte[] stored = stream.toByteArray();
            writeAtomically(new ByteArrayInputStream(stored), markerFile,
                    hash(new ByteArrayInputStream(stored)));
        }
        Log.i(TAG, "Brand text assets ready; updated=" + updated
                + "; preserved_unknown=" + preserved);
    }

    /**
     * One candidate variant from the manifest. key.asset, or the fallback, is the APK asset path;
     * key.sha256 is its expected hash; key.baseline is another stored hash accepted as
     * replaceable. Sources that are absolute or contain .. are rejected.
     */
    private static final class BrandAsset {
        final String source, desired, baseline;
        BrandAsset(Properties p, String key, String fallbackSource) throws IOException {
            source = p.getProperty(key + ".asset", fallbackSource);
            desired = p.getProperty(key + ".sha256");
            baseline = p.getProperty(key + ".baseline");
            if (source == null || source.startsWith("/") || source.contains("..")
                    || desired == null || baseline == null)
                throw new IOException("Incomplete branding variant");
        }
    }

    /**
     * Installs IMAGE, ANIMATION and PACKAGE from the ConquerRes/ assets. A stored package must
     * first hash to BASELINE, to the packaged hash, or to the hash recorded last time; otherwise
     * nothing is replaced.
     */
    private static void install(Context context) throws IOException {
        File externalRoot = context.getExternalFilesDir(null);
        if (externalRoot == null) throw new IOException("App resource storage is unavailable");
        File parent = new File(externalRoot, ".ConquerOnline");
        File markerFile = new File(parent, ".ashveil/login-assets.properties");
        Properties previous = new Properties();
        if (markerFile.isFile()) try (InputStream input = new FileInputStream(markerFile)) {
            previous.load(input);
        }
        String packageHash = assetHash(context, PACKAGE);
        File existing = new File(parent, PACKAGE);
        if (existing.isFile()) {
            String current = fileHash(existing);
            // Older markers may hold the package hash under the key ui_dengru.fui, which is used
            // when the full PACKAGE key is absent.
            if (!current.equals(BASELINE) && !current.equals(packageHash) &&
                    !current.equals(previous.getProperty(PACKAGE, previous.getProperty("ui_dengru.fui"))))
                throw new IOException("Unrecognized cached login package; preserved without replacement");
        }
        Properties current = new Properties();
        int updated = 0;
        for (String asset : new String[] {IMAGE, ANIMATION, PACKAGE}) {
            // The package hash computed for the check above is reused rather than read again.
            String desired = asset.equals(PACKAGE) ? packageHash : assetHash(context, asset);
            File destination = new File(parent, asset);
            if (!destination.getCanonicalPath().startsWith(parent.getCanonicalPath() + File.separator))
                throw new IOException("Asset destination escaped app resources");
            String existingHash = destination.isFile() ? fileHash(destination) : "";
            if (!desired.equals(existingHash)) {
                if (destination.isFile()) {
                    File backup = new File(parent, ".ashveil/backups/" + existingHash + "-"
                            + destination.getName());
                    if (backup.exists()) {
                        if (!fileHash(backup).equals(existingHash))
                            throw new IOException("Login asset backup mismatch");
                    } else writeAtomically(new FileInputStream(destination), backup, existingHash);
                }
                writeAtomically(context.getAssets().open("ConquerRes/" + asset),
                        destination, desired);
                updated++;
            }
            current.setProperty(asset, desired);
        }
        // The new marker holds only the three asset keys, so an older file that still carries
        // ui_dengru.fui differs and gets rewritten.
        if (!current.equals(previous)) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            current.store(stream, "Ashveil-owned login asset fingerprints");
            byte[] stored = stream.toByteArray();
            writeAtomically(new ByteArrayInputStream(stored), markerFile,
                    hash(new ByteArrayInputStream(stored)));
        }
        Log.i(TAG, "Login assets ready; updated=" + updated + "; package="
                + packageHash.substring(0, 12));
    }

    private static String assetHash(Context context, String asset) throws IOException {
        return hash(context.getAssets().open("ConquerRes/" + asset));
    }

    private static String fileHash(File file) throws IOException {
        return hash(new FileInputStream(file));
    }

    /**
     * Closes the stream it is given, so each caller passes a freshly opened stream. Each digest
     * byte becomes two lowercase hex digits, and & 0xff keeps negative bytes positive: -1 prints
     * as ff, not ffffffff.
     */
    private static String hash(InputStream source) throws IOException {
        try (InputStream input = source) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[32768]; int read;
            while ((read = input.read(buffer)) != -1) digest.update(buffer, 0, read);
            StringBuilder builder = new StringBuilder(64);
            for (byte value : digest.digest())
                builder.append(String.format(Locale.ROOT, "%02x", value & 0xff));
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies source into a temp file beside target, syncs it, checks its SHA-256 against desired,
     * and only then renames it over target. As a result, target holds either its old content or a
     * checked new copy. The source stream is closed in all cases, and the temp file is deleted if
     * any step fails.
     */
    private static void writeAtomically(InputStream source, File target, String desired)
            throws IOException {
        File parent = target.getParentFile();
        try (InputStream input = source) {
            if (!parent.isDirectory() && !parent.mkdirs())
                throw new IOException("Cannot create login asset folder");
            File temporary = File.createTempFile(".ashveil-", ".tmp", parent);
            boolean complete = false;
            try {
                try (FileOutputStream output = new FileOutputStream(temporary)) {
                    byte[] buffer = new byte[32768]; int read;
                    while ((read = input.read(buffer)) != -1) output.write(buffer, 0, read);
                    // Syncing before the hash check and rename pushes the new bytes to storage
                    // before they replace target.
                    output.getFD().sync();
                }
                if (!fileHash(temporary).equals(desired))
                    throw new IOException("Login asset copy fingerprint mismatch");
                // The temp file sits in target's own folder, so the rename stays within one
                // directory.
                if (!temporary.renameTo(target))
                    throw new IOException("Cannot commit login asset replacement");
                complete = true;
            } finally { if (!complete && temporary.exists()) temporary.delete(); }
        }
    }

    /**
     * The provider serves no data: the three write methods throw, and getType and query return
     * null.
     */
    @Override public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }
    @Override public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Cursor query(Uri uri, String[] projection, String selection,
            String[] args, String sortOrder) { return null; }
}
