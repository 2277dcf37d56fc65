// Stand-in for xUtils 2: the mode of a MultipartEntity.
package com.lidroid.xutils.http.client.multipart;

public enum HttpMultipartMode {
    STRICT
}
