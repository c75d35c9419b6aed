package com.nd.net.stetho;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

/**
 * Bytes written here are expected to be gzip data; a background task inflates them and writes the
 * result to the wrapped stream.
 */
class GunzipOutputStream extends FilterOutputStream {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Future<Void> future;

    private GunzipOutputStream(OutputStream output, Future<Void> future) throws IOException {
        super(output);
        this.future = future;
    }

    public static GunzipOutputStream wrap(OutputStream inner) throws IOException {
        // Create the pipes.
        PipedInputStream pipedInput = new PipedInputStream();
        // Piped streams need the writer and the reader on different threads, so the reading end is
        // drained by a task on the executor rather than on the caller's thread.
        PipedOutputStream pipedOutput = new PipedOutputStream(pipedInput);

        // Start a task that decompresses the piped input into the inner stream.
        // This task will complete when the piped input pair get closed.
        Future<Void> future = executor.submit(new GunzipTask(pipedInput, inner));

        // Create the GunzipOutputStream wrapping the newly created output pipe.
        return new GunzipOutputStream(pipedOutput, future);
    }

    @Override
    public void close() throws IOException {
        try {
            // Closing the pipe first is what lets the task see end of input and finish; waiting
            // before this would block forever.
            super.close();
        } catch (Throwable t) {
            try {
                // Wait for the background task to finish all pending data.
                awaitResult(future);
            } catch (IOException ignored) {
                // The exception from closing the pipe takes precedence.
            }
            // The task is still awaited so it has finished with the inner stream, but the close
            // failure is what the caller sees.
            throw t;
        }
        awaitResult(future);
    }

    /** Blocks until the provided future completes and returns its result or throws. */
    private static <T> T awaitResult(Future<T> future) throws IOException {
        // Interrupts do not end the wait; the loop returns only once the task has completed or
        // failed.
        while (true) {
            try {
                return future.get();
            } catch (InterruptedException ignored) {
                // Keep waiting until the task completes.
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                Throwables.propagateIfInstanceOf(cause, IOException.class);
                Throwables.propagate(cause);
                // Reached only if neither propagate call throws.
                throw new AssertionError();
            }
        }
    }

    /** Task responsible for performing the gzip decompression on a background thread. */
    private static class GunzipTask implements Callable<Void> {
        private final InputStream input;
        private final OutputStream output;

        public GunzipTask(InputStream input, OutputStream output) {
            this.input = input;
            this.output = output;
        }

        @Override
        public Void call() throws IOException {
            InputStream unzippedInput = input;
            try {
                unzippedInput = new GZIPInputStream(input);
                Streams.copy(unzippedInput, output, new byte[1024]);
            } finally {
                unzippedInput.close();
                // The inner stream is closed even when inflating fails, so the caller must not
                // keep using it after close.
                output.close();
            }
            return null;
        }
    }
}
