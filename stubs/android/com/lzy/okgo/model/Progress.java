// Stand-in for OkGo's Progress (com.lzy.okgo.model): the state of one download task, as the app
// reads it (status, fraction, filePath, exception) plus what the downloader keeps.
package com.lzy.okgo.model;

import java.io.Serializable;

/**
 * State of a download. Changed only on the main thread by the OkDownload stand-in, so listeners and
 * screens may read it there at any time.
 */
public class Progress implements Serializable {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    /** Task key (the app uses the download URL). */
    public String tag;
    public String url;
    /** Folder and file the download is written to; filePath is set as soon as the task starts. */
    public String folder;
    public String fileName;
    public String filePath;
    /** 0..1; 0 while the total size is unknown. */
    public float fraction;
    /** Total size in bytes, -1 while unknown. */
    public long totalSize = -1;
    public long currentSize;
    public int status = NONE;
    /** Set when status is ERROR. */
    public Throwable exception;
    public Serializable extra1;
}
