/*
 * Runs at most one download-and-install of the single supported asset pack on a background worker
 * and forwards its progress to a static engine callback found by reflection. begin() creates a
 * Request under GATE and makes it active, cancelling any previous one. runRequest() then reads the
 * pack spec from an asset file, resolves the install root from the game activity and drives
 * AshveilDemandInstaller. Every report and state change is checked under GATE against the active
 * request, so a replaced or cancelled request no longer affects state or sends reports. A failure
 * reports status 11 once; a cancellation reports nothing.
 */
package com.Tq.CQ2ClientAndroid;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/** Starts and tracks installation of supported on-demand asset packs, reporting progress to the native engine. */
public final class AshveilOnDemandAssets {
    private static final String CATALOG = "ashveil-demand-packs.properties";
    /**
     * Guards active, generation, and each request's installer, total and received.
     */
    private static final Object GATE = new Object();
    /**
     * One thread with a one-slot queue: while a task runs, one more can wait, and a further
     * submission discards the waiting task. The field is non-final and package-visible, so
     * same-package code can replace it.
     */
    static Executor worker = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<Runnable>(1), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    return new Thread(runnable, "AshveilDemandAssets");
                }
            }, new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * Opens each installer connection; the cast requires the URL to yield an HTTPS connection.
     */
    static AshveilDemandInstaller.Connections connections = new AshveilDemandInstaller.Connections() {
        @Override
        public HttpsURLConnection open(URL url) throws IOException {
            return (HttpsURLConnection) url.openConnection();
        }
    };
    private static Request active;
    /**
     * Incremented by each begin() call that creates a request; every request keeps the value it
     * was created with.
     */
    private static long generation;

    private static boolean current(Request request) {
        // Call with GATE held. A request counts only while it is the active one, still carries the
        // latest generation and has not been cancelled.
        return active == request && request.generation == generation && !request.cancelled;
    }

    /**
     * Reports the failure to the engine only for the current request, then clears active, so later
     * failures or progress for that request are ignored.
     */
    private static void finishFailure(Request request) {
        synchronized (GATE) {
            if (!current(request)) {
                return;
            }
            Bridge.report("on_demand_3001", request.total, request.received, 11);
            active = null;
        }
    }

    private static final class Request {
        final Context context;
        final long generation;
        /**
         * Volatile because the worker and the installer read it outside GATE.
         */
        volatile boolean cancelled;
        AshveilDemandInstaller installer;
        long total;
        long received;

        Request(Context context, long generation) {
            this.context = context;
            this.generation = generation;
        }

        void cancel() {
            cancelled = true;
            // Reads the field once, so the null check and the call use the same installer.
            AshveilDemandInstaller current = installer;
            if (current != null) {
                current.cancelConnection();
            }
        }
    }

    private static final class Bridge {
        private static Method demandMethod() throws ReflectiveOperationException {
            Class<?> helper = Class.forName("com.Tq.C3Engine.Cocos2dxHelper");
            Method method = helper.getMethod("SetDemandPack", String.class, long.class, long.class,
                    int.class);
            // Requires a static void method, which matches the invoke(null, ...) call in report().
            if (!Modifier.isStatic(method.getModifiers()) || method.getReturnType() != void.class) {
                throw new NoSuchMethodException("Unexpected demand callback signature");
            }
            return method;
        }

        static File resourceRoot() throws ReflectiveOperationException, IOException {
            Class<?> activity = Class.forName("com.Tq.CQ2ClientAndroid.CQ2ClientActivity");
            Method instance = activity.getMethod("Instance");
            if (!Modifier.isStatic(instance.getModifiers()) || instance.getReturnType() != activity) {
                throw new NoSuchMethodException("Unexpected Activity singleton signature");
            }
            // The static singleton getter; a null result means no activity instance is available.
            Object current = instance.invoke(null);
            if (current == null) {
                throw new IOException("Native Activity unavailable");
            }
            Method path = activity.getMethod("getResPath");
            if (Modifier.isStatic(path.getModifiers()) || path.getReturnType() != String.class) {
                throw new NoSuchMethodException("Unexpected resource path signature");
            }
            Object value = path.invoke(current);
            if (!(value instanceof String) || ((String) value).length() == 0) {
                throw new IOException("Native resource path unavailable");
            }
            // Looks up the callback here as well, so a missing engine method fails before any
            // install work starts.
            demandMethod();
            File root = new File((String) value);
            if (!root.isAbsolute()) {
                throw new IOException("Native resource path must be absolute");
            }
            // The canonical form resolves links and dot segments in the absolute path.
            return root.getCanonicalFile();
        }

        /**
         * Returns false instead of throwing for any lookup or invocation failure, including
         * exceptions thrown by the callback itself, which invoke wraps.
         */
        static boolean report(String pack, long total, long received, int status) {
            try {
                demandMethod().invoke(null, pack, Long.valueOf(total), Long.valueOf(received),
                        Integer.valueOf(status));
                return true;
            } catch (Exception | LinkageError ignored) {
                return false;
            }
        }
    }

    private AshveilOnDemandAssets() {
    }

    public static boolean isSupported(String pack) {
        // Only this one pack name is recognised; any other name makes the public methods return
        // false.
        return "on_demand_3001".equals(pack);
    }

    public static boolean startIfSupported(Context context, String pack) {
        return begin(context, pack, false);
    }

    /**
     * Unlike startIfSupported, this cancels a running request and starts a new one.
     */
    public static boolean restartIfSupported(Context context, String pack) {
        return begin(context, pack, true);
    }

    public static boolean isInstalled(Context context, String pack) {
        if (!isSupported(pack) || context == null) {
            return false;
        }
        try {
            AshveilDemandInstaller.Spec spec = readSpec(context);
            // Builds an installer only to ask whether the pack is installed. Any failure, such as
            // a missing catalog asset or engine method, counts as not installed.
            return new AshveilDemandInstaller(Bridge.resourceRoot(), spec, connections).installed();
        } catch (Exception | LinkageError ignored) {
            return false;
        }
    }

    private static boolean begin(Context context, String pack, boolean restart) {
        if (!isSupported(pack)) {
            return false;
        }
        // Prefers the application context and falls back to the given one when that is null. When
        // context itself is null this stays null, and readSpec later fails.
        Context demandContext = context == null ? null : context.getApplicationContext();
        if (demandContext == null) {
            demandContext = context;
        }
        final Request request;
        synchronized (GATE) {
            // Without restart, a live request makes this call a no-op that still returns true.
            if (!restart && active != null && !active.cancelled) {
                return true;
            }
            if (active != null) {
                active.cancel();
            }
            // The old request is cancelled before the new one becomes active, so the old worker's
            // later callbacks fail current().
            request = new Request(demandContext, ++generation);
            active = request;
        }
        try {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    runRequest(request);
                }
            });
        } catch (RuntimeException ignored) {
            // If the executor rejects the task, the failure is reported right away and active is
            // cleared.
            finishFailure(request);
        }
        // True means the pack is supported, not that the install started or succeeded.
        return true;
    }

    private static AshveilDemandInstaller.Spec readSpec(Context context) throws IOException {
        if (context == null) {
            throw new IOException("Demand context unavailable");
        }
        try (InputStream input = context.getAssets().open(CATALOG)) {
            return AshveilDemandInstaller.Spec.read(input);
        }
    }

    private static void runRequest(final Request request) {
        try {
            // A request cancelled while it waited in the queue does no work.
            if (request.cancelled) {
                return;
            }
            final AshveilDemandInstaller.Spec spec = readSpec(request.context);
            AshveilDemandInstaller installer = new AshveilDemandInstaller(Bridge.resourceRoot(),
                    spec, connections);
            // The request may have been replaced while the spec and root were resolved. Only a
            // still-current request publishes its installer, which lets cancel() reach that
            // installer's connection.
            synchronized (GATE) {
                if (!current(request)) {
                    return;
                }
                request.installer = installer;
                // Total starts at the catalog's archive size, before any progress arrives.
                request.total = spec.archiveBytes;
            }
            installer.install(new AshveilDemandInstaller.Progress() {
                @Override
                public boolean cancelled() {
                    return request.cancelled;
                }

                @Override
                public void state(long total, long received, int status) {
                    synchronized (GATE) {
                        if (!current(request)) {
                            return;
                        }
                        request.total = total;
                        request.received = received;
                        // A failed engine callback cancels the request, which also closes the
                        // installer's connection.
                        if (!Bridge.report(spec.name, total, received, status)) {
                            request.cancel();
                        }
                    }
                }
            });
        } catch (AshveilDemandInstaller.Cancelled ignored) {
            // A cancelled request ends without reporting a failure.
        } catch (Exception ignored) {
            finishFailure(request);
        } catch (LinkageError ignored) {
            finishFailure(request);
        } finally {
            // Clears active on every exit, including success and cancellation, unless a newer
            // request has already replaced it.
            synchronized (GATE) {
                if (active == request) {
                    active = null;
                }
            }
        }
    }
}
