/*
 * Serializable holder for the subject and text of one e-mail plus its stored row id, so it can be
 * passed whole as an extra.
 */
package com.s.video.library.entity;

import java.io.Serializable;

/**
 * An error-report e-mail. id is its row in the EmailCache table, 0 before it is stored. Passed to
 * SendEmailService as a serializable extra.
 */
public class EmailInfo implements Serializable {

    private int id;
    private String subject;
    private String content;

    /**
     * For a new e-mail: id stays 0 until the row is stored.
     */
    public EmailInfo(String subject, String content) {
        this.subject = subject;
        this.content = content;
    }

    /**
     * For an e-mail read back with its stored row id.
     */
    public EmailInfo(int id, String subject, String content) {
        this.id = id;
        this.subject = subject;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }
}
