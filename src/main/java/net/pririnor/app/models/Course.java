/*
 * Serializable holder pairing a URL with an advert course id, set and read through accessors; it
 * has no JSON binding.
 */
package net.pririnor.app.models;

import java.io.Serializable;

public class Course implements Serializable{
    private String url;
    private int advertCourseId;
    public void setAdvertCourseId(int advertCourseId) {
        this.advertCourseId=advertCourseId;
    }
    public void setUrl(String url) {
        this.url=url;
    }
    public int getAdvertCourseId() {
        return advertCourseId;
    }
    public String getUrl() {
        return url;
    }

}
