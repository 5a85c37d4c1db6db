/*
 * A serializable question with a title and content, plus an expand flag that starts false and is
 * the only field with a setter.
 */
package com.s.video.entity;

import java.io.Serializable;

public class FeedbackQuestion implements Serializable {
    private String title;
    private String content;
    private  boolean expand= false;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }


    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
