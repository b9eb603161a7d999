/*
 * Each start launches one thread that runs download, which opens the connection, streams into the
 * temp file and ends through finish; finish clears running and posts onCancel, onPause, onSuccess
 * or onError. pause and cancel only set volatile flags that the copy loop reads, so they act at
 * the next block. Progress and every callback go to the main thread through post.
 */
package com.torlanex.android.qiujieda.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into dir/<last URL segment> on a background thread. The data goes to a
 * ".tmp" file first, which start(true) resumes with a Range request; the file gets its name once
 * complete. Listener calls come on the main thread.
 */
public class DownloadHelper {

    public interface OnDownloadListener {
        void onStart(int id, long fileSize);

        void onPublish(int id, long progress);

        void onSuccess(int id);

        void onPause(int id);

        void onGoon(int id, long localSize);

        void onError(int id);

        void onCancel(int id);
    }

    private static final long PUBLISH_STEP = 64 * 1024;

    private final int id;
    private final String url;
    private final File target;
    private final File temp;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnDownloadListener listener;
    /**
     * Set on the caller's thread and read by the download thread, hence volatile; paused and
     * cancelled are checked once per block.
     */
    private volatile boolean paused;
    private volatile boolean cancelled;
    /**
     * True from start until finish; it keeps start from launching a second thread on the same temp
     * file.
     */
    private volatile boolean running;
    /**
     * True only after a successful download, so a later cancel neither deletes anything nor
     * reports onCancel.
     */
    private volatile boolean finished;

    public DownloadHelper(int id, String url, String dir) {
        this.id = id;
        this.url = url;
        String name = url.substring(url.lastIndexOf('/') + 1);
        this.target = new File(dir, name);
        this.temp = new File(dir, name + ".tmp");
    }

    /** True when dir holds a complete, non-empty file of that name. */
    public boolean getFile(File dir, String name) {
        File file = new File(dir, name);
        return file.isFile() && file.length() > 0;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    /** Starts the download; with goon true it continues a paused one from the bytes already
     * saved. */
    public void start(final boolean goon) {
        // A second start while running is ignored, even start(true) after a pause that hasn't
        // reached finish yet.
        if (running) {
            return;
        }
        paused = false;
        cancelled = false;
        finished = false;
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(goon);
            }
        }, "DownloadHelper-" + id).start();
    }

    /** pause(true) stops a running download after the current block; start(true) continues it. */
    public void pause(boolean pause) {
        paused = pause;
    }

    /** Stops the download and drops what was saved of it. */
    public void cancel() {
        cancelled = true;
        // While running, the download thread sees the flag and deletes and reports itself; with no
        // thread running, this does both here.
        if (!running && !finished) {
            temp.delete();
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onCancel(id);
                }
            });
        }
    }

    private void download(boolean goon) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = target.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            // Resume only if asked and a temp file exists; otherwise any leftover temp file is
            // deleted so the write below starts from zero.
            long local = goon && temp.isFile() ? temp.length() : 0;
            if (local == 0) {
                temp.delete();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (local > 0) {
                // Example: 100000 bytes saved gives "bytes=100000-", asking only for the rest.
                conn.setRequestProperty("Range", "bytes=" + local + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // With local 0 the file is opened below without append, so any old bytes are
            // overwritten rather than doubled.
            if (code == HttpURLConnection.HTTP_OK) {
                local = 0; // the server sent the whole file again
            }
            final long done = local;
            // With 100000 saved and a 206 answer of 400000 bytes, onGoon gets 100000 and onStart
            // gets 500000.
            final long total = local + conn.getContentLength();
            if (done > 0) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onGoon(id, done);
                    }
                });
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onStart(id, total);
                }
            });

            in = conn.getInputStream();
            out = new FileOutputStream(temp, local > 0);
            byte[] buffer = new byte[8192];
            long progress = local;
            long published = local;
            int n;
            while ((n = in.read(buffer)) != -1) {
                // The flags are checked after a read but before writing, so the block just read is
                // dropped and the temp file's length stays the exact resume point.
                if (cancelled || paused) {
                    break;
                }
                out.write(buffer, 0, n);
                progress += n;
                // With 64 KiB steps and full 8192-byte reads, onPublish fires about every eighth
                // block, not on every read.
                if (progress - published >= PUBLISH_STEP) {
                    published = progress;
                    publish(progress);
                }
            }
            // Closed before the outcome is handled, so the temp file is complete before it is
            // renamed or deleted.
            out.close();
            out = null;
            if (cancelled) {
                temp.delete();
                finish(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onCancel(id);
                    }
                }, false);
            } else if (paused) {
                finish(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onPause(id);
                    }
                }, false);
            } else {
                // Final publish so the listener sees the full size even if the last step was under
                // 64 KiB.
                publish(progress);
                target.delete();
                if (!temp.renameTo(target)) {
                    throw new IOException("cannot rename " + temp);
                }
                finish(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onSuccess(id);
                    }
                }, true);
            }
        } catch (IOException e) {
            // Any IOException, from connecting, a code other than 200 or 206, reading or the
            // rename, ends here as onError; the temp file is kept, so start(true) can resume.
            e.printStackTrace();
            finish(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onError(id);
                }
            }, false);
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void publish(final long progress) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPublish(id, progress);
            }
        });
    }

    private void finish(Runnable callback, boolean complete) {
        // running is cleared before the callback is posted, so a listener may call start again
        // from inside it.
        finished = complete;
        running = false;
        post(callback);
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
