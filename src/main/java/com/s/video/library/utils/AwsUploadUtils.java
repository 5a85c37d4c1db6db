/*
 * Sends local files, content Uris or a stream to S3, each under a fresh dated object key, and
 * reports each outcome to the subclass by its index in the input. The three list methods walk
 * their list in order and start one asynchronous Amplify upload per entry. uploadFile and
 * uploadInputStream share getObjectKey and the same success and error handling, so every entry
 * produces exactly one callback.
 */
package com.s.video.library.utils;

import android.net.Uri;

import com.amplifyframework.core.Amplify;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Uploads to S3 through Amplify Storage, the twin of OssUploadUtils. Subclasses get every result
 * through uploadCallback, keyed by the index in the input list: the public URL
 * (Constants.AWS_S3_BASE_URL plus the object key), or null when that upload failed. Results
 * arrive asynchronously and may come in any order.
 */
public abstract class AwsUploadUtils {

    /**
     * Entries that already start with "http" are not uploaded and are passed back unchanged.
     */
    public void uploadImgPaths(List<String> filePathList) {
        // Entries start in list order, but only the http entries answer at once; the rest answer
        // when Amplify finishes, so a caller collecting results must wait for size() callbacks and
        // place each by its position.
        for (int i = 0; i < filePathList.size(); i++) {
            String filePath = filePathList.get(i);
            if (filePath.startsWith("http")) {
                uploadCallback(filePath, i);
            } else {
                uploadFile(new File(filePath), i);
            }
        }
    }

    /**
     * A Uri whose file path cannot be found gets a null URL.
     */
    public void uploadImgUris(List<Uri> fileUriList) {
        for (int i = 0; i < fileUriList.size(); i++) {
            String path = Tools.getPathForUri(fileUriList.get(i));
            if (StringUtils.isEmpty(path)) {
                uploadCallback(null, i);
            } else {
                uploadFile(new File(path), i);
            }
        }
    }

    public void uploadImgFiles(List<File> fileList) {
        for (int i = 0; i < fileList.size(); i++) {
            uploadFile(fileList.get(i), i);
        }
    }

    public void uploadInputStream(InputStream inputStream, final int position) {
        // An empty suffix gives a key with no extension, since a stream has no file name to take
        // one from.
        Amplify.Storage.uploadInputStream(getObjectKey(""), inputStream,
                result -> uploadCallback(Constants.AWS_S3_BASE_URL + result.getKey(), position),
                error -> {
                    // The error is logged first, then null tells the subclass that this position
                    // failed.
                    UIHelper.log("aws upload failed:" + error.getMessage());
                    uploadCallback(null, position);
                });
    }

    private void uploadFile(File file, final int position) {
        String absolutePath = file.getAbsolutePath();
        // The last dot in the path marks the suffix: "/data/img.jpg" gives ".jpg", and a path with
        // no dot at all gives "".
        int dot = absolutePath.lastIndexOf(".");
        String suffix = dot >= 0 ? absolutePath.substring(dot) : "";
        Amplify.Storage.uploadFile(getObjectKey(suffix), file,
                result -> uploadCallback(Constants.AWS_S3_BASE_URL + result.getKey(), position),
                error -> {
                    UIHelper.log("aws upload failed:" + error.getMessage());
                    uploadCallback(null, position);
                });
    }

    /**
     * Called once per input entry with the public URL, or null when that upload failed.
     */
    public abstract void uploadCallback(String url, int position);

    /**
     * "bloomer/<yyyyMMdd>/Android/<md5 of a random UUID><suffix>", as for OSS uploads.
     */
    private String getObjectKey(String suffix) {
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        // MONTH counts from 0, hence the +1; month and day are padded to two digits, so month 3
        // and day 5 give "0305" after the year.
        String folderName = c.get(Calendar.YEAR) + (month >= 10 ? "" : "0") + month + (day >= 10 ? "" : "0") + day;
        // The md5 of a random UUID keeps keys of the same day apart; the local file name never
        // appears in the key.
        return "bloomer/" + folderName + "/Android/" + Tools.md5(UUID.randomUUID().toString()) + suffix;
    }
}
