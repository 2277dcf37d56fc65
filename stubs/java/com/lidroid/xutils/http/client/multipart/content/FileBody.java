// Stand-in for xUtils 2: a file part of a MultipartEntity.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileBody {
    private final File mFile;
    private final String mMimeType;

    public FileBody(File file, String mimeType) {
        mFile = file;
        mMimeType = mimeType;
    }

    public String getFilename() {
        return mFile.getName();
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void writeTo(OutputStream out) throws IOException {
        InputStream in = new FileInputStream(mFile);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
