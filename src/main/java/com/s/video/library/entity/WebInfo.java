/*
 * Holds a page title and address; the title is fixed and only the address can be replaced.
 */
package com.s.video.library.entity;

/**
 * A web page to open: its title and address. Travels as JSON in the TurntableWeb link.
 */
public class WebInfo {

    private String name;
    private String webUrl;

    public WebInfo(String name, String webUrl) {
        this.name = name;
        this.webUrl = webUrl;
    }

    public String getName() {
        return name;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
