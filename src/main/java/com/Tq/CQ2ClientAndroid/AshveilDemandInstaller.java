/*
 * Downloads one archive named by a validated catalog, checks its length and SHA-256, unpacks its
 * three fixed members into a staging directory, and moves them into the resource directory under a
 * journal so that an interrupted swap can be finished or rolled back. install runs the sequence:
 * it checks that the state directory holds only this pack's files, recovers any earlier journal,
 * returns early when every member already matches, and otherwise downloads, extracts and
 * activates. Cancellation is polled between steps and inside every copy loop. All state lives in a
 * hidden subdirectory of the resource root: an empty owner marker, two metadata files written
 * through a .tmp rename, the partial and finished archive, per-member backups and the stage
 * directory. Every path is built through child, which refuses names that resolve outside their
 * parent or through an alias.
 */
package com.Tq.CQ2ClientAndroid;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads, verifies and atomically installs a single on-demand asset pack.
 */
class AshveilDemandInstaller {
    /**
     * Format tag written into both metadata files and required when they are read back;
     * requireMetadata refuses a file with another tag, pack name or archive digest.
     */
    private static final String JOURNAL_FORMAT = "ashveil-demand-install-v1";

    /** Cooperative cancellation and progress sink. */
    interface Progress {
        /**
         * Polled before and between steps and in every copy loop; true makes check throw
         * Cancelled.
         */
        boolean cancelled();
        /**
         * Phases used by the installer: 2 while bytes are transferred, 9 once the archive is
         * complete, and 10 when the pack is installed or found installed.
         */
        void state(long totalBytes, long downloadedBytes, int phase);
    }

    /** Opens a new connection for each full transfer or range-resume attempt. */
    interface Connections {
        /**
         * download sets timeouts, method and headers on the returned connection before asking for
         * the response, so it must not be connected yet.
         */
        HttpsURLConnection open(URL url) throws IOException;
    }

    private final File resourceRoot;
    private final File stateRoot;
    private final File stageRoot;
    private final Spec spec;
    private final Connections connections;
    /**
     * Volatile so that cancelConnection on another thread sees the connection download is using;
     * download clears it in its finally block.
     */
    private volatile HttpsURLConnection activeConnection;

    /**
     * Canonicalizes the resource root and derives the state and stage paths without creating them;
     * install creates them later. Throws when the root is not an existing directory.
     */
    AshveilDemandInstaller(File resourceRoot, Spec spec, Connections connections)
            throws IOException {
        this.resourceRoot = resourceRoot.getCanonicalFile();
        this.spec = spec;
        this.connections = connections;
        if (!this.resourceRoot.isDirectory()) {
            throw new IOException("Native resource directory unavailable");
        }
        stateRoot = child(this.resourceRoot, ".ashveil/demand/3001");
        stageRoot = child(stateRoot, "stage");
    }

    /**
     * Disconnecting makes a blocked read in download throw. Its catch turns that into Cancelled
     * only when progress also reports cancellation; otherwise the attempt counts as failed and is
     * retried.
     */
    void cancelConnection() {
        HttpsURLConnection connection = activeConnection;
        if (connection != null) connection.disconnect();
    }

    /** Returns {@code true} only when all manifest members contain their exact bytes. */
    boolean installed() throws IOException {
        // Hashes each member in full on every call, so cost grows with total member size; stops at
        // the first missing, wrong-length or wrong-digest file.
        for (Member member : spec.members) {
            if (!matches(target(member), member.bytes, member.sha256)) return false;
        }
        return true;
    }

    /** Installs the pack, or only verifies it when it is already installed. */
    void install(Progress progress) throws IOException {
        // Ownership is checked before any directory is created, so unknown content is refused
        // untouched. The owner marker must exist before stale .tmp files are deleted, and recover
        // must settle an old journal before installed is consulted.
        check(progress);
        checkStateOwnership();
        directories(stateRoot);
        directories(stageRoot);
        establishOwner();
        clearOwnedPendingMetadata();
        recover();
        check(progress);
        if (installed()) {
            // An already installed pack reports full progress and phase 10 without opening a
            // connection.
            progress.state(spec.archiveBytes, spec.archiveBytes, 10);
            return;
        }
        // Refuses when an installed file differs from the manifest or a backup is left over, so
        // activation never displaces unknown content.
        checkExisting();
        File archive = download(progress);
        check(progress);
        progress.state(spec.archiveBytes, spec.archiveBytes, 9);
        extract(archive, progress);
        check(progress);
        activate(progress);
        check(progress);
        progress.state(spec.archiveBytes, spec.archiveBytes, 10);
    }

    /**
     * Returns a verified finished archive, reusing one already on disk, or else resumes or starts
     * the .part file with up to three connections. The download metadata file marks the partial as
     * belonging to this pack; a partial without it is refused.
     */
    private File download(Progress progress) throws IOException {
        File archive = child(stateRoot, "1001.zip");
        if (archive.exists()) {
            if (matches(archive, spec.archiveBytes, spec.archiveSha256)) return archive;
            throw new IOException("Unknown cached demand archive");
        }

        File partial = child(stateRoot, "1001.zip.part");
        File downloadMetadata = child(stateRoot, "download.properties");
        if (downloadMetadata.exists()) requireMetadata(downloadMetadata);
        else {
            if (partial.exists()) throw new IOException("Unowned partial demand archive");
            writeProperties(downloadMetadata, metadata());
        }
        // A partial longer than the archive could not be resumed with a valid range.
        if (partial.exists() && (!partial.isFile() || partial.length() > spec.archiveBytes)) {
            throw new IOException("Invalid partial demand archive");
        }
        IOException last = null;
        for (int attempt = 0; attempt < 3; ++attempt) {
            check(progress);
            // A complete partial from an earlier attempt is hashed instead of requesting an empty
            // range; if it does not match it is deleted and this attempt starts from offset zero.
            if (partial.exists() && partial.length() == spec.archiveBytes) {
                if (matches(partial, spec.archiveBytes, spec.archiveSha256)) {
                    move(partial, archive);
                    return archive;
                }
                remove(partial);
            }
            long offset = partial.exists() ? partial.length() : 0L;
            HttpsURLConnection connection = connections.open(spec.url);
            activeConnection = connection;
            try {
                check(progress);
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(20_000);
                connection.setInstanceFollowRedirects(false);
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Accept-Encoding", "identity");
                // Example: with 1000 bytes already on disk the header is "bytes=1000-".
                if (offset != 0L) connection.setRequestProperty("Range", "bytes=" + offset + '-');
                int response = connection.getResponseCode();
                // Redirects are disabled above, so a 3xx response is also refused here.
                if (response != HttpURLConnection.HTTP_OK && response != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("Demand HTTP response refused");
                }
                String encoding = connection.getHeaderField("Content-Encoding");
                if (encoding != null && !"identity".equalsIgnoreCase(encoding)) {
                    throw new IOException("Encoded demand response refused");
                }
                long length = parseLength(connection.getHeaderField("Content-Length"));
                if (response == HttpURLConnection.HTTP_PARTIAL) {
                    // Example: archiveBytes 5000 and offset 1000 require "bytes 1000-4999/5000"
                    // and a Content-Length of 4000.
                    String expected = "bytes " + offset + '-' + (spec.archiveBytes - 1L) + '/' + spec.archiveBytes;
                    if (!expected.equals(connection.getHeaderField("Content-Range"))
                            || length != spec.archiveBytes - offset) {
                        throw new IOException("Demand range mismatch");
                    }
                } else if (length != spec.archiveBytes) {
                    throw new IOException("Demand length mismatch");
                } else {
                    // A 200 carries the whole archive even when a range was asked for, so writing
                    // restarts at zero and the stream below truncates the partial instead of
                    // appending.
                    offset = 0L;
                }
                progress.state(spec.archiveBytes, offset, 2);
                try (InputStream input = new BufferedInputStream(connection.getInputStream());
                     FileOutputStream output = new FileOutputStream(partial, offset != 0L)) {
                    byte[] buffer = new byte[65_536];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        check(progress);
                        // Checked before writing, so the partial never grows past archiveBytes
                        // even when the server sends more than it declared.
                        if (read > spec.archiveBytes - offset) {
                            throw new IOException("Demand response exceeds manifest");
                        }
                        output.write(buffer, 0, read);
                        offset += read;
                        progress.state(spec.archiveBytes, offset, 2);
                    }
                    // Synced before hashing and renaming so the renamed archive's bytes have
                    // reached storage.
                    output.getFD().sync();
                    if (offset != spec.archiveBytes) throw new IOException("Incomplete demand response");
                }
                if (!matches(partial, spec.archiveBytes, spec.archiveSha256)) {
                    remove(partial);
                    throw new IOException("Demand archive fingerprint mismatch");
                }
                move(partial, archive);
                return archive;
            } catch (IOException error) {
                last = error;
                if (progress.cancelled()) throw new Cancelled();
            } finally {
                activeConnection = null;
                connection.disconnect();
            }
        }
        // After three failed attempts the last attempt's error is thrown.
        throw last == null ? new IOException("Demand transfer unavailable") : last;
    }

    /**
     * Inspects an existing state directory before anything is created in it. The directory counts
     * as owned when the owner marker, either metadata file or a matching archive is present.
     * Staged files need that ownership and a manifest name, .tmp files get a size check with an
     * owner or a full metadata check without one, a partial needs download metadata, and backups
     * need the install journal.
     */
    private void checkStateOwnership() throws IOException {
        if (!stateRoot.exists()) return;
        if (!stateRoot.isDirectory()) throw new IOException("Unknown demand state path");
        File downloadMetadata = child(stateRoot, "download.properties");
        File journal = child(stateRoot, "install.properties");
        boolean ownerPresent = ownerExists();
        boolean owned = ownerPresent;
        if (downloadMetadata.exists()) {
            requireMetadata(downloadMetadata);
            owned = true;
        }
        if (journal.exists()) {
            requireMetadata(journal);
            owned = true;
        }
        File archive = child(stateRoot, "1001.zip");
        if (archive.exists()) {
            if (!matches(archive, spec.archiveBytes, spec.archiveSha256)) {
                throw new IOException("Unknown cached demand archive");
            }
            owned = true;
        }
        File[] entries = stateRoot.listFiles();
        if (entries == null) throw new IOException("Demand state unavailable");
        for (File entry : entries) {
            String name = entry.getName();
            if ("stage".equals(name)) {
                File stage = child(stateRoot, name);
                File[] staged = stage.listFiles();
                if (staged == null) throw new IOException("Unknown demand staging path");
                for (File member : staged) {
                    // Stage contents are accepted only when something else already shows this pack
                    // owns the directory.
                    if (!owned || member(member.getName()) == null
                            || !child(stage, member.getName()).isFile()) {
                        throw new IOException("Unknown demand staging file");
                    }
                }
            } else if ("1001.zip".equals(name) || ownerName().equals(name)
                    || "download.properties".equals(name) || "install.properties".equals(name)) {
                continue;
            } else if ("download.properties.tmp".equals(name)
                    || "install.properties.tmp".equals(name)) {
                File temporary = child(stateRoot, name);
                if (ownerPresent) {
                    if (!temporary.isFile() || temporary.length() > 8192L) {
                        throw new IOException("Invalid owned demand temporary metadata");
                    }
                } else {
                    requireMetadata(temporary);
                }
            } else if ("1001.zip.part".equals(name)) {
                if (!downloadMetadata.exists()) {
                    throw new IOException("Unowned partial demand archive");
                }
            } else {
                // Strips the seven-character ".backup" suffix, so "data3001.tpd.backup" must name
                // the manifest member "data3001.tpd".
                if (!name.endsWith(".backup")
                        || member(name.substring(0, name.length() - 7)) == null) {
                    throw new IOException("Unknown demand state file");
                }
                if (!journal.exists()) throw new IOException("Unowned demand backup");
            }
        }
    }

    private String ownerName() {
        // Embedding the archive digest means a marker left for a different archive has another
        // name and is refused as an unknown state file.
        return "owner-" + spec.archiveSha256 + ".dat";
    }

    private boolean ownerExists() throws IOException {
        File owner = child(stateRoot, ownerName());
        if (!owner.exists()) return false;
        // Anything at the marker's name other than an empty regular file throws instead of
        // returning false.
        if (!owner.isFile() || owner.length() != 0L) {
            throw new IOException("Unknown demand ownership marker");
        }
        return true;
    }

    private void establishOwner() throws IOException {
        File owner = child(stateRoot, ownerName());
        if (!owner.exists() && !owner.createNewFile()) {
            throw new IOException("Demand ownership unavailable");
        }
        if (!ownerExists()) throw new IOException("Demand ownership unavailable");
        // Opening in append mode writes nothing, keeping the marker empty, and lets the new file
        // be synced to storage.
        try (FileOutputStream output = new FileOutputStream(owner, true)) {
            output.getFD().sync();
        }
    }

    private void clearOwnedPendingMetadata() throws IOException {
        // With the owner marker in place, leftover .tmp files come from an interrupted
        // writeProperties and are deleted after only a type and size check.
        if (!ownerExists()) throw new IOException("Demand ownership unavailable");
        String[] names = new String[] {"download.properties.tmp", "install.properties.tmp"};
        for (String name : names) {
            File file = child(stateRoot, name);
            if (file.exists()) {
                if (!file.isFile() || file.length() > 8192L) {
                    throw new IOException("Invalid owned demand temporary metadata");
                }
                remove(file);
            }
        }
    }

    /**
     * Each entry must be a non-directory manifest name seen once, with a declared size equal to
     * the member's bytes; an unknown size of -1 is refused the same way. Bytes are streamed into
     * the stage directory under the same overflow guard as the download, synced, then hashed.
     */
    private void extract(File archive, Progress progress) throws IOException {
        Set<String> seen = new HashSet<>();
        try (ZipFile zip = new ZipFile(archive)) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
                check(progress);
                ZipEntry entry = entries.nextElement();
                Member member = member(entry.getName());
                if (entry.isDirectory() || member == null || !seen.add(entry.getName())
                        || entry.getSize() != member.bytes) {
                    throw new IOException("Demand archive member refused");
                }
                File staged = staged(member);
                // The output is opened without append, so a staged copy left by an earlier run is
                // overwritten.
                try (InputStream input = zip.getInputStream(entry); FileOutputStream output = new FileOutputStream(staged)) {
                    byte[] buffer = new byte[65_536];
                    long written = 0L;
                    for (int read; (read = input.read(buffer)) != -1;) {
                        check(progress);
                        if (read > member.bytes - written) {
                            throw new IOException("Demand member exceeds manifest");
                        }
                        output.write(buffer, 0, read);
                        written += read;
                    }
                    output.getFD().sync();
                    if (written != member.bytes) throw new IOException("Incomplete demand member");
                }
                if (!matches(staged, member.bytes, member.sha256)) {
                    throw new IOException("Demand member fingerprint mismatch");
                }
            }
        }
        // seen holds only distinct manifest names, so a count equal to the manifest size means
        // every member was extracted.
        if (seen.size() != spec.members.size()) throw new IOException("Missing demand member");
    }

    /**
     * Records in the journal which targets already existed before touching any of them, then moves
     * old targets into backups and renames staged members in. Any IOException, including one from
     * checkpoint, runs recover and is then rethrown.
     */
    private void activate(Progress progress) throws IOException {
        checkExisting();
        Properties journal = metadata();
        for (Member member : spec.members) {
            // Example key: "old.c33001.tpd=true" when that target existed before activation.
            journal.setProperty("old." + member.name, Boolean.toString(target(member).exists()));
        }
        File metadata = child(stateRoot, "install.properties");
        // writeProperties refuses an existing journal; recover during install has already removed
        // any earlier one.
        writeProperties(metadata, journal);
        try {
            // The member at index 2 is moved aside before every other member and installed last,
            // so it is absent from its target for the whole swap.
            Member marker = spec.members.get(2);
            if (target(marker).exists()) move(target(marker), backup(marker));
            checkpoint("marker-backed-up");
            for (int i = 0; i < spec.members.size(); ++i) {
                check(progress);
                Member member = spec.members.get(i);
                // Index 2 is skipped because it was already moved before the loop.
                if (i != 2 && target(member).exists()) move(target(member), backup(member));
                checkpoint("before-member-" + i);
                move(staged(member), target(member));
                checkpoint("after-member-" + i);
            }
            // Every target is hashed again before backups and journal are removed.
            if (!installed()) throw new IOException("Installed demand fingerprint mismatch");
            checkpoint("installed-verified");
            // Backups are deleted before the journal, so a crash in between leaves a journal that
            // recover sees as installed and only cleans.
            cleanJournal(metadata);
        } catch (IOException error) {
            // If recover itself throws, its error replaces the original one.
            recover();
            throw error;
        }
    }

    /** Completes or rolls back an interrupted installation before accepting new work. */
    void recover() throws IOException {
        File metadata = child(stateRoot, "install.properties");
        if (!metadata.exists()) return;
        Properties journal = requireMetadata(metadata);
        for (Member member : spec.members) {
            String old = journal.getProperty("old." + member.name);
            if (!"true".equals(old) && !"false".equals(old)) {
                throw new IOException("Invalid demand recovery journal");
            }
        }
        if (installed()) {
            cleanJournal(metadata);
            return;
        }
        for (Member member : spec.members) {
            File installed = target(member);
            File backup = backup(member);
            boolean old = Boolean.parseBoolean(journal.getProperty("old." + member.name));
            if (backup.exists()) {
                // Backups are made only of targets that checkExisting already matched to the
                // manifest, so a backup with other content, or one for a member recorded as
                // absent, is refused.
                if (!old || !matches(backup, member.bytes, member.sha256)) {
                    throw new IOException("Unknown demand backup");
                }
                if (installed.exists()) {
                    requireMember(installed, member);
                    remove(installed);
                }
                move(backup, installed);
            } else if (!old) {
                if (installed.exists()) {
                    requireMember(installed, member);
                    remove(installed);
                }
            } else {
                // A pre-existing member without a backup was never moved, so it must still be at
                // its target and match.
                requireMember(installed, member);
            }
        }
        // The journal is removed last, so a crash during recovery repeats it on the next install.
        remove(metadata);
    }

    private void cleanJournal(File metadata) throws IOException {
        for (Member member : spec.members) {
            File backup = backup(member);
            if (backup.exists()) {
                // A backup that no longer matches the manifest throws instead of being deleted.
                requireMember(backup, member);
                remove(backup);
            }
        }
        remove(metadata);
    }

    private void checkExisting() throws IOException {
        for (Member member : spec.members) {
            File installed = target(member);
            if (installed.exists()) requireMember(installed, member);
            if (backup(member).exists()) throw new IOException("Unrecovered demand backup");
        }
    }

    /**
     * Identity keys that requireMetadata checks; activate adds the old.* keys to the install
     * journal.
     */
    private Properties metadata() {
        Properties properties = new Properties();
        properties.setProperty("format", JOURNAL_FORMAT);
        properties.setProperty("archive.sha256", spec.archiveSha256);
        properties.setProperty("pack", spec.name);
        return properties;
    }

    private Properties requireMetadata(File file) throws IOException {
        // The 8192-byte cap is checked before loading, so an oversized file is never parsed.
        if (!file.isFile() || file.length() > 8_192L) {
            throw new IOException("Invalid demand metadata length");
        }
        Properties properties = new Properties();
        try (InputStream input = new FileInputStream(file)) {
            properties.load(input);
        }
        if (!JOURNAL_FORMAT.equals(properties.getProperty("format"))
                || !spec.name.equals(properties.getProperty("pack"))
                || !spec.archiveSha256.equals(properties.getProperty("archive.sha256"))) {
            throw new IOException("Unknown demand metadata");
        }
        return properties;
    }

    /**
     * Writes a .tmp file, syncs it and renames it, so the metadata name appears only with complete
     * contents. A leftover .tmp is validated like in checkStateOwnership and deleted first.
     */
    private void writeProperties(File metadata, Properties properties) throws IOException {
        if (metadata.exists()) throw new IOException("Demand journal already exists");
        File temporary = child(stateRoot, metadata.getName() + ".tmp");
        if (temporary.exists()) {
            if (ownerExists()) {
                if (!temporary.isFile() || temporary.length() > 8192L) {
                    throw new IOException("Invalid owned demand temporary metadata");
                }
            } else {
                requireMetadata(temporary);
            }
            remove(temporary);
        }
        try (FileOutputStream output = new FileOutputStream(temporary)) {
            properties.store(output, "Owned demand installation");
            output.getFD().sync();
        }
        move(temporary, metadata);
    }

    private Member member(String name) {
        // Linear search; null means the name is not in the manifest.
        for (Member candidate : spec.members) if (candidate.name.equals(name)) return candidate;
        return null;
    }

    private File target(Member member) throws IOException {
        return child(resourceRoot, member.name);
    }

    private File staged(Member member) throws IOException {
        return child(stageRoot, member.name);
    }

    private File backup(Member member) throws IOException {
        return child(stateRoot, member.name + ".backup");
    }

    /**
     * A missing header reaches parseLong as null, whose NumberFormatException is caught as a
     * RuntimeException, so a response without Content-Length is refused.
     */
    private static long parseLength(String value) throws IOException {
        try {
            long length = Long.parseLong(value);
            if (length < 0L) throw new NumberFormatException();
            return length;
        } catch (RuntimeException error) {
            throw new IOException("Missing demand response length");
        }
    }

    /**
     * Cancelled extends IOException, so callers' IOException handlers also catch cancellation.
     */
    private static void check(Progress progress) throws Cancelled {
        if (progress.cancelled()) throw new Cancelled();
    }

    private static void requireMember(File file, Member member) throws IOException {
        if (!matches(file, member.bytes, member.sha256)) {
            throw new IOException("Unknown demand cache member");
        }
    }

    static boolean matches(File file, long bytes, String sha256) throws IOException {
        // The cheap type and length check comes first, so only files of the right size are hashed.
        if (!file.isFile() || file.length() != bytes) return false;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException error) {
            throw new IOException("SHA-256 unavailable", error);
        }
        try (InputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[65_536];
            for (int read; (read = input.read(buffer)) != -1;) digest.update(buffer, 0, read);
        }
        StringBuilder encoded = new StringBuilder(64);
        for (byte value : digest.digest()) {
            // Masking with 0xff gives each byte two lowercase hex digits, e.g. byte -1 becomes
            // "ff", matching the lowercase form digestValue requires.
            encoded.append(String.format(Locale.ROOT, "%02x", value & 0xff));
        }
        return sha256.equals(encoded.toString());
    }

    /**
     * Refuses any name whose absolute path differs from its canonical path, e.g. "a/../b", "./x"
     * or a symbolic link, and any result not strictly inside the root; an empty name resolves to
     * the root itself and is refused.
     */
    private static File child(File root, String name) throws IOException {
        File canonicalRoot = root.getCanonicalFile();
        File child = new File(canonicalRoot, name).getAbsoluteFile();
        File canonicalChild = child.getCanonicalFile();
        if (!canonicalChild.equals(child)
                || !canonicalChild.getPath().startsWith(canonicalRoot.getPath() + File.separator)) {
            throw new IOException("Demand path escaped its owner or used an alias");
        }
        return canonicalChild;
    }

    private static void directories(File directory) throws IOException {
        // mkdirs also creates missing parents.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Demand storage unavailable");
        }
    }

    private static void move(File source, File target) throws IOException {
        // Refuses an existing target, so a move never replaces a file, and any failed rename
        // throws.
        if (target.exists() || !source.renameTo(target)) {
            throw new IOException("Demand atomic rename failed");
        }
    }

    private static void remove(File file) throws IOException {
        // A file that is already absent is not an error.
        if (file.exists() && !file.delete()) throw new IOException("Demand cleanup failed");
    }

    /**
     * Neither private nor final, so a subclass can override it; an IOException thrown from it
     * during activate triggers recover.
     */
    void checkpoint(String name) throws IOException {
        // Hook called between activation steps; does nothing here.
    }

    /**
     * Thrown by check and by download's catch when progress reports cancellation.
     */
    static final class Cancelled extends IOException {
        Cancelled() { super("On-demand request cancelled"); }
    }

    /**
     * Members are copied into an unmodifiable list whose order matters: activate treats index 2
     * specially and recover walks them in this order.
     */
    static final class Spec {
        final String name;
        final String version;
        final URL url;
        final long archiveBytes;
        final String archiveSha256;
        final List<Member> members;

        Spec(String name, String version, URL url, long archiveBytes,
                String archiveSha256, List<Member> members) {
            this.name = name;
            this.version = version;
            this.url = url;
            this.archiveBytes = archiveBytes;
            this.archiveSha256 = archiveSha256;
            this.members = Collections.unmodifiableList(new ArrayList<>(members));
        }

        /** Parses and validates the single-pack demand catalog. */
        static Spec read(InputStream input) throws IOException {
            Properties properties = new Properties();
            properties.load(input);
            if (!"ashveil-demand-packs-v1".equals(properties.getProperty("format"))
                    || !"1".equals(properties.getProperty("pack.count"))) {
                throw new IOException("Unknown demand catalog");
            }
            String name = properties.getProperty("pack.0.name");
            String version = properties.getProperty("pack.0.version");
            if (!"on_demand_3001".equals(name) || !"1001".equals(version)) {
                throw new IOException("Unsupported demand pack");
            }
            URL origin = new URL(required(properties, "origin"));
            // Only a bare HTTPS origin on the default port is accepted.
            if (!"https".equals(origin.getProtocol()) || origin.getHost().length() == 0
                    || origin.getUserInfo() != null || origin.getQuery() != null
                    || origin.getRef() != null
                    || (origin.getPort() != -1 && origin.getPort() != 443)
                    || (origin.getPath().length() != 0 && !"/".equals(origin.getPath()))) {
                throw new IOException("Unsafe demand origin");
            }
            String path = required(properties, "pack.0.path");
            if (!"/ydzf/android/assetpacks/on_demand_3001/1001.zip".equals(path)) {
                throw new IOException("Unknown demand path");
            }
            long archiveBytes = positive(properties, "pack.0.archive.bytes");
            // 0xffff_ffffL is 4294967295, the largest unsigned 32-bit value.
            if (archiveBytes > 0xffff_ffffL) {
                throw new IOException("Demand archive exceeds native byte range");
            }
            String archiveSha256 = digestValue(properties, "pack.0.archive.sha256");
            if (!"3".equals(properties.getProperty("pack.0.member.count"))) {
                throw new IOException("Unknown demand members");
            }
            String[] memberNames = {"c33001.tpd", "data3001.tpd", "version_3001.dat"};
            List<Member> members = new ArrayList<>();
            for (int i = 0; i < 3; ++i) {
                String member = "pack.0.member." + i + '.';
                if (!memberNames[i].equals(properties.getProperty(member + "name"))) {
                    throw new IOException("Unknown demand member");
                }
                long bytes = positive(properties, member + "bytes");
                if (bytes > 0xffff_ffffL) {
                    throw new IOException("Demand member exceeds native byte range");
                }
                members.add(new Member(memberNames[i], bytes,
                        digestValue(properties, member + "sha256")));
            }
            // The path is absolute, so it replaces whatever path the origin had.
            return new Spec(name, version, new URL(origin, path), archiveBytes,
                    archiveSha256, members);
        }

        private static String required(Properties properties, String key) throws IOException {
            String value = properties.getProperty(key);
            // An empty value is treated the same as a missing key.
            if (value == null || value.length() == 0) {
                throw new IOException("Incomplete demand catalog");
            }
            return value;
        }

        private static long positive(Properties properties, String key) throws IOException {
            try {
                long value = Long.parseLong(required(properties, key));
                // Zero and negative values are refused along with unparsable ones.
                if (value <= 0L) throw new NumberFormatException();
                return value;
            } catch (NumberFormatException error) {
                throw new IOException("Invalid demand length");
            }
        }

        private static String digestValue(Properties properties, String key) throws IOException {
            String value = required(properties, key);
            // Only 64 lowercase hex digits pass, the same form matches produces.
            if (!value.matches("[0-9a-f]{64}")) {
                throw new IOException("Invalid demand fingerprint");
            }
            return value;
        }
    }

    /**
     * One manifest file: its name directly under the resource root, exact length and lowercase hex
     * SHA-256.
     */
    static final class Member {
        final String name;
        final long bytes;
        final String sha256;

        Member(String name, long bytes, String sha256) {
            this.name = name;
            this.bytes = bytes;
            this.sha256 = sha256;
        }
    }
}
