package com.amplifyframework.storage;

import com.amplifyframework.core.Consumer;
import com.amplifyframework.storage.result.StorageUploadFileResult;
import com.amplifyframework.storage.result.StorageUploadInputStreamResult;
import com.amplifyframework.storage.s3.AWSS3StoragePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Amplify's Storage category (com.amplifyframework:core is not used here): uploads
 * go to the added storage plugin, which keeps them on this device. The callbacks run on the
 * calling thread before the upload call returns.
 */
public class StorageCategory {

    private volatile AWSS3StoragePlugin plugin;

    public void setPlugin(AWSS3StoragePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns nothing, whereas Amplify returns an upload operation that can be paused, resumed or
     * canceled.
     */
    public void uploadFile(String key, File local, Consumer<StorageUploadFileResult> onSuccess,
                           Consumer<StorageException> onError) {
        try (InputStream in = new FileInputStream(local)) {
            store(key, in);
        } catch (StorageException e) {
            onError.accept(e);
            return;
        } catch (IOException e) {
            onError.accept(new StorageException("cannot read " + local, e));
            return;
        }
        onSuccess.accept(new StorageUploadFileResult(key));
    }

    public void uploadInputStream(String key, InputStream local, Consumer<StorageUploadInputStreamResult> onSuccess,
                                  Consumer<StorageException> onError) {
        try {
            store(key, local);
        } catch (StorageException e) {
            onError.accept(e);
            return;
        }
        onSuccess.accept(new StorageUploadInputStreamResult(key));
    }

    private void store(String key, InputStream in) throws StorageException {
        AWSS3StoragePlugin storage = plugin;
        if (storage == null) {
            throw new StorageException("no storage plugin added", null);
        }
        storage.store(key, in);
    }
}
