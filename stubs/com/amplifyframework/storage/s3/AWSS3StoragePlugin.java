package com.amplifyframework.storage.s3;

import android.content.Context;

import com.amplifyframework.core.plugin.Plugin;
import com.amplifyframework.storage.StorageException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Amplify's S3 storage plugin (aws-storage-s3 is not served). There is no S3 here:
 * each upload is kept in a local folder, in the app's files directory under
 * amplify-storage/&lt;key&gt;.
 */
public class AWSS3StoragePlugin implements Plugin {

    private volatile File root;

    @Override
    public void configure(Context context) {
        root = new File(context.getApplicationContext().getFilesDir(), "amplify-storage");
    }

    /** Writes the stream to the file for key; the stream is not closed. */
    public void store(String key, InputStream in) throws StorageException {
        File base = root;
        if (base == null) {
            throw new StorageException("storage not configured", null);
        }
        File file = new File(base, key);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new StorageException("cannot create " + parent, null);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            throw new StorageException("cannot write " + file, e);
        }
    }
}
