// Stand-in for OkGo's DownloadManager (com.lzy.okgo.db), the store of saved download tasks.
// Written from the callers: getAll() gives back the Progress of every saved task, across app runs.
// Kept in the SharedPreferences file "okdownload" of the Application given to OkGo.init, one JSON
// entry per task tag.
package com.lzy.okgo.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Saved download tasks, persisted in SharedPreferences "okdownload". */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = OkGo.getInstance().getContext();
        if (context == null) throw new IllegalStateException("OkGo.getInstance().init(Application) was not called");
        return context.getSharedPreferences("okdownload", Context.MODE_PRIVATE);
    }

    /** The Progress of every saved task (new objects read from storage). */
    public List<Progress> getAll() {
        List<Progress> list = new ArrayList<>();
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            try {
                list.add(fromJson(new JSONObject(String.valueOf(e.getValue()))));
            } catch (JSONException ignored) {
                // an unreadable entry is skipped
            }
        }
        return list;
    }

    /** Saves (inserts or overwrites) the task with progress.tag. */
    public void replace(Progress p) {
        try {
            prefs().edit().putString(p.tag, toJson(p).toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True if a task with this tag is saved. */
    public boolean contains(String tag) {
        return prefs().contains(tag);
    }

    public void delete(String tag) {
        prefs().edit().remove(tag).apply();
    }

    private static JSONObject toJson(Progress p) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("tag", p.tag);
        o.put("url", p.url);
        o.put("folder", p.folder);
        o.put("fileName", p.fileName);
        o.put("filePath", p.filePath);
        o.put("fraction", (double) p.fraction);
        o.put("totalSize", p.totalSize);
        o.put("currentSize", p.currentSize);
        o.put("status", p.status);
        return o;
    }

    private static Progress fromJson(JSONObject o) {
        Progress p = new Progress();
        p.tag = o.optString("tag", null);
        p.url = o.optString("url", null);
        p.folder = o.optString("folder", null);
        p.fileName = o.optString("fileName", null);
        p.filePath = o.optString("filePath", null);
        p.fraction = (float) o.optDouble("fraction", 0);
        p.totalSize = o.optLong("totalSize", -1);
        p.currentSize = o.optLong("currentSize", 0);
        p.status = o.optInt("status", Progress.NONE);
        return p;
    }
}
