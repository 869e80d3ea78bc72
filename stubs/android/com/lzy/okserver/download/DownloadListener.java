// Stand-in for OkServer's DownloadListener (com.lzy.okserver.download): the callbacks of a download
// task. Written from the app's listener: a tag that keys the listener in its task (a second listener
// with the same tag replaces the first) and five callbacks, all called on the main thread.
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

import java.io.File;

/** Download callbacks, called on the main thread with the task's live Progress. */
public abstract class DownloadListener {

    /** Key of this listener in a task's listener map. */
    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    /** start() was called. */
    public abstract void onStart(Progress progress);

    /** Any status or size change (WAITING, LOADING, PAUSE, ERROR, FINISH). */
    public abstract void onProgress(Progress progress);

    /** After onProgress(ERROR); progress.exception is set. */
    public abstract void onError(Progress progress);

    /** After the final onProgress(FINISH). */
    public abstract void onFinish(File file, Progress progress);

    /** The task was removed. */
    public abstract void onRemove(Progress progress);
}
