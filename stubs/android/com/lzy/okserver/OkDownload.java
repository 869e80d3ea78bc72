// Stand-in for OkDownload (com.lzy.okserver), the download manager. Written from the app's callers:
// one task per tag, created by request(tag, GetRequest), rebuilt from saved Progress by restore(),
// downloading into getFolder() on a small background thread pool.
package com.lzy.okserver;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The download tasks by tag, the download folder and the thread pool (3 downloads at a time). */
public class OkDownload {

    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();
    private final ExecutorService threadPool;
    private volatile String folder;

    private OkDownload() {
        AtomicInteger n = new AtomicInteger();
        threadPool = Executors.newFixedThreadPool(3, r -> {
            Thread t = new Thread(r, "OkDownload-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /** The task for tag if there is one, else a new task (status NONE) for the request. */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        synchronized (INSTANCE.tasks) {
            DownloadTask task = INSTANCE.tasks.get(tag);
            if (task == null) {
                task = new DownloadTask(tag, request);
                INSTANCE.tasks.put(tag, task);
            }
            return task;
        }
    }

    /** Adds a task for each saved Progress whose tag has none yet; returns the tasks for all of them. */
    public static List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> list = new ArrayList<>();
        synchronized (INSTANCE.tasks) {
            for (Progress p : progressList) {
                DownloadTask task = INSTANCE.tasks.get(p.tag);
                if (task == null) {
                    task = new DownloadTask(p);
                    INSTANCE.tasks.put(p.tag, task);
                }
                list.add(task);
            }
        }
        return list;
    }

    /** The task for tag, or null. */
    public DownloadTask getTask(String tag) {
        synchronized (tasks) {
            return tasks.get(tag);
        }
    }

    /** Drops the task from the map (called by DownloadTask.remove). */
    public void removeTask(String tag) {
        synchronized (tasks) {
            tasks.remove(tag);
        }
    }

    /** Sets the download folder and creates it. */
    public OkDownload setFolder(String folder) {
        new File(folder).mkdirs();
        this.folder = folder;
        return this;
    }

    /** The download folder (created); by default "download" in the app's files dir. Any thread. */
    public String getFolder() {
        if (folder == null) {
            Context context = OkGo.getInstance().getContext();
            if (context == null) throw new IllegalStateException("OkGo.getInstance().init(Application) was not called");
            setFolder(new File(context.getFilesDir(), "download").getPath());
        }
        return folder;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }
}
