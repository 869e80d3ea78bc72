/*
 * Plain mutable holder pairing a package name with a record time, a used time, a try flag and a
 * task string; it has no JSON binding and is filled through its setters.
 */
package net.pririnor.app.models;

public class ApkInfo {
    private String pkgName;
    private long recordTime;
    private long usedTime;
    /**
     * Exposed as isTry()/setTry(), following the JavaBean convention for boolean properties.
     */
    private boolean isTry;
    private String task;
    public void setTry(boolean isTry) {
        this.isTry=isTry;
    }
    public boolean isTry() {
        return isTry;
    }
    public void setRecordTime(long recordTime) {
        this.recordTime=recordTime;
    }
    public long getRecordTime() {
        return recordTime;
    }
    public String getPkgName() {
        return pkgName;
    }
    public void setPkgName(String pkgName) {
        this.pkgName=pkgName;
    }
    public long getUsedTime() {
        return usedTime;
    }
    public void setUsedTime(long usedTime) {
        this.usedTime=usedTime;
    }
    public void setTask(String task) {
        this.task=task;
    }
    public String getTask() {
        return task;
    }
}
