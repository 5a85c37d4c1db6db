/*
 * Pairs a File with an integer size, both fixed at construction because the class has no setters.
 */
package com.s.video.entity;

import java.io.File;

public class FileSizeInfo {
    private File file;
    private int size;

    public FileSizeInfo(File file, int size) {
        this.file = file;
        this.size = size;
    }

    public File getFile() {
        return file;
    }

    public int getSize() {
        return size;
    }

}
