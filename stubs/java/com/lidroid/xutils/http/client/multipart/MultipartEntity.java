// Stand-in for xUtils 2: a multipart/form-data body of file parts.
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.FileBody;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MultipartEntity extends AbstractHttpEntity {
    private final String mBoundary;
    private final Charset mCharset;
    private final List<String> mNames = new ArrayList<String>();
    private final List<FileBody> mBodies = new ArrayList<FileBody>();

    public MultipartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
        mBoundary = boundary != null ? boundary : UUID.randomUUID().toString();
        mCharset = charset != null ? charset : Charset.forName("UTF-8");
        setContentType("multipart/form-data; boundary=" + mBoundary);
    }

    public void addPart(String name, FileBody body) {
        mNames.add(name);
        mBodies.add(body);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < mBodies.size(); i++) {
            FileBody body = mBodies.get(i);
            out.write(("--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + mNames.get(i)
                    + "\"; filename=\"" + body.getFilename() + "\"\r\nContent-Type: " + body.getMimeType()
                    + "\r\n\r\n").getBytes(mCharset));
            body.writeTo(out);
            out.write("\r\n".getBytes(mCharset));
        }
        out.write(("--" + mBoundary + "--\r\n").getBytes(mCharset));
    }

    @Override
    public long getContentLength() {
        // Unlike the library's MultipartEntity, which sums the part lengths, this stub reports -1,
        // an unknown length.
        return -1;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public InputStream getContent() {
        throw new UnsupportedOperationException();
    }
}
