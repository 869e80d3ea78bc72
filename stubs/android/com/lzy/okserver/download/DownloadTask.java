// Stand-in for OkServer's DownloadTask (com.lzy.okserver.download): one download. Written from the
// app's callers: an HTTP GET with HttpURLConnection on OkDownload's thread pool into OkDownload's
// folder (file name from the URL), resumed with a Range header after a pause or an error, status and
// progress posted to the registered listeners on the main thread, saved through DownloadManager.
package com.lzy.okserver.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A download task. Call its methods on the main thread; every listener callback is posted to the
 * main thread, and {@link #progress} is changed only there.
 * Sequences: start() gives onStart, onProgress(WAITING), onProgress(LOADING)..., then either
 * onProgress(FINISH) (fraction 1, filePath set) and onFinish, or onProgress(ERROR) and onError.
 * pause() gives onProgress(PAUSE); remove() gives onRemove.
 */
public class DownloadTask {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    public Progress progress;

    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Held by a worker while it writes the file, so a resumed run waits for a paused one to stop. */
    private final Object fileLock = new Object();
    /** The running (or queued) download, null when none. */
    private Worker worker;

    public DownloadTask(String tag, GetRequest<File> request) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.status = Progress.NONE;
    }

    /** A task rebuilt from saved state; one that was running when the app stopped comes back paused. */
    public DownloadTask(Progress saved) {
        progress = saved;
        if (saved.status == Progress.WAITING || saved.status == Progress.LOADING) saved.status = Progress.PAUSE;
    }

    /** Extra data kept (and saved) with the task. */
    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    /** Saves the task so DownloadManager.getAll() and OkDownload.restore() find it; later changes are saved too. */
    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    /** Adds a listener; one with the same tag as an earlier listener replaces it. */
    public DownloadTask register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    /** Drops the listener registered under this tag; the download goes on. */
    public void unRegister(String tag) {
        listeners.remove(tag);
    }

    /**
     * Starts or resumes the download. Does nothing while it runs. A finished task whose file still
     * exists reports FINISH again; one whose file is gone downloads afresh.
     */
    public void start() {
        if (worker != null) return;
        if (progress.status == Progress.FINISH) {
            if (progress.filePath != null && new File(progress.filePath).isFile()) {
                main.post(() -> {
                    dispatchProgress();
                    File file = new File(progress.filePath);
                    for (DownloadListener l : listeners()) l.onFinish(file, progress);
                });
                return;
            }
            progress.filePath = null;
        }
        if (progress.filePath == null) {
            progress.folder = OkDownload.getInstance().getFolder();
            progress.fileName = fileNameOf(progress.url);
            progress.filePath = new File(progress.folder, progress.fileName).getPath();
            progress.currentSize = 0;
            progress.fraction = 0;
        }
        progress.exception = null;
        progress.status = Progress.WAITING;
        persist();
        Worker w = new Worker(progress.url, new File(progress.filePath), progress.totalSize);
        worker = w;
        main.post(() -> {
            for (DownloadListener l : listeners()) l.onStart(progress);
            dispatchProgress();
        });
        OkDownload.getInstance().getThreadPool().execute(w);
    }

    /** Pauses a waiting or running download; the part already written is kept for resuming. */
    public void pause() {
        if (worker == null) return;
        worker.cancelled = true;
        worker = null;
        progress.status = Progress.PAUSE;
        persist();
        main.post(this::dispatchProgress);
    }

    /** Stops the download, forgets the task (map and storage) and calls onRemove; the file is kept. */
    public DownloadTask remove() {
        if (worker != null) {
            worker.cancelled = true;
            worker = null;
        }
        DownloadManager.getInstance().delete(progress.tag);
        OkDownload.getInstance().removeTask(progress.tag);
        List<DownloadListener> removed = listeners();
        listeners.clear();
        main.post(() -> {
            for (DownloadListener l : removed) l.onRemove(progress);
        });
        return this;
    }

    private List<DownloadListener> listeners() {
        return new ArrayList<>(listeners.values());
    }

    private void dispatchProgress() {
        for (DownloadListener l : listeners()) l.onProgress(progress);
    }

    /** Saves the current state if the task was saved (and not removed). */
    private void persist() {
        DownloadManager manager = DownloadManager.getInstance();
        if (manager.contains(progress.tag)) manager.replace(progress);
    }

    /** The last path segment of the URL, e.g. http://h/a/app.apk?x=1 gives app.apk. */
    static String fileNameOf(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name != null) name = name.replace('/', '_').replace('\\', '_').trim();
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) {
            name = "download_" + Integer.toHexString(url.hashCode());
        }
        return name;
    }

    /** One run of the download on the thread pool; reports to the main thread while it is the current run. */
    private final class Worker implements Runnable {
        final String url;
        final File file;
        final long knownTotal;
        volatile boolean cancelled;

        Worker(String url, File file, long knownTotal) {
            this.url = url;
            this.file = file;
            this.knownTotal = knownTotal;
        }

        /** Runs r on the main thread unless this run was paused or removed meanwhile. */
        private void onMain(Runnable r) {
            main.post(() -> {
                if (worker == this && !cancelled) r.run();
            });
        }

        @Override
        public void run() {
            synchronized (fileLock) {
                if (cancelled) return;
                HttpURLConnection conn = null;
                try {
                    File parent = file.getParentFile();
                    if (parent != null) parent.mkdirs();
                    long start = file.isFile() ? file.length() : 0;
                    if (knownTotal > 0 && start == knownTotal) {
                        finished(start);
                        return;
                    }
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    conn.setReadTimeout(READ_TIMEOUT_MS);
                    if (start > 0) conn.setRequestProperty("Range", "bytes=" + start + "-");
                    int code = conn.getResponseCode();
                    long total;
                    boolean append;
                    if (start > 0 && code == 416) {
                        // Nothing left past what is on disk: the earlier run got the whole file.
                        finished(start);
                        return;
                    } else if (start > 0 && code == HttpURLConnection.HTTP_PARTIAL) {
                        append = true;
                        total = totalOf(conn, start);
                    } else if (code >= 200 && code < 300) {
                        append = false;
                        start = 0;
                        total = contentLength(conn);
                    } else {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    long current = start;
                    report(current, total);
                    long step = reportStep(total);
                    long lastReport = current;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            if (cancelled) return;
                            out.write(buf, 0, n);
                            current += n;
                            if (current - lastReport >= step) {
                                report(current, total);
                                lastReport = current;
                            }
                        }
                    }
                    if (cancelled) return;
                    if (total > 0 && current < total) {
                        throw new IOException("Connection closed after " + current + " of " + total + " bytes");
                    }
                    finished(current);
                } catch (Exception e) {
                    if (!cancelled) failed(e);
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        }

        private void report(long current, long total) {
            onMain(() -> {
                progress.status = Progress.LOADING;
                progress.currentSize = current;
                progress.totalSize = total;
                progress.fraction = total > 0 ? Math.min(1f, current / (float) total) : 0f;
                dispatchProgress();
            });
        }

        private void finished(long size) {
            onMain(() -> {
                worker = null;
                progress.status = Progress.FINISH;
                progress.currentSize = size;
                progress.totalSize = size;
                progress.fraction = 1f;
                progress.filePath = file.getPath();
                persist();
                dispatchProgress();
                for (DownloadListener l : listeners()) l.onFinish(file, progress);
            });
        }

        private void failed(Exception e) {
            onMain(() -> {
                worker = null;
                progress.status = Progress.ERROR;
                progress.exception = e;
                persist();
                dispatchProgress();
                for (DownloadListener l : listeners()) l.onError(progress);
            });
        }
    }

    /** A LOADING report is posted each time this much more arrived (1% of the total, or 64 KB if unknown). */
    private static long reportStep(long total) {
        return total > 0 ? Math.max(8192, total / 100) : 65536;
    }

    private static long contentLength(HttpURLConnection conn) {
        try {
            return Long.parseLong(conn.getHeaderField("Content-Length"));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Total size for a 206 reply: from "Content-Range: bytes a-b/total", else start + Content-Length. */
    private static long totalOf(HttpURLConnection conn, long start) {
        String range = conn.getHeaderField("Content-Range");
        if (range != null && range.lastIndexOf('/') >= 0) {
            try {
                return Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
            } catch (NumberFormatException ignored) {
                // "*": unknown
            }
        }
        long length = contentLength(conn);
        return length >= 0 ? start + length : -1;
    }
}
