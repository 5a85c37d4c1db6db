/*
 * Keeps the URLs in an ArrayList so the object stays serializable whichever constructor made it.
 */
package com.s.video.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of photo or video URLs: sent as the body when saving private media, and passed to
 * RandomVideoActivity as a serializable extra.
 */
public class UserPreviewInfo implements Serializable {

    private ArrayList<String> urlList;

    public UserPreviewInfo(ArrayList<String> urlList) {
        this.urlList = urlList;
    }

    public UserPreviewInfo(String[] urls) {
        // Copies the array into a new ArrayList, because Arrays.asList gives a fixed-size view;
        // adding or removing URLs later then works.
        this(new ArrayList<>(Arrays.asList(urls)));
    }

    public List<String> getUrlList() {
        return urlList;
    }
}
