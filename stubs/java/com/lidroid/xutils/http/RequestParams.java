// Stand-in for xUtils 2: headers, form body parameters or a body entity of one request.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    final List<String[]> mHeaders = new ArrayList<String[]>();
    final List<String[]> mBodyParams = new ArrayList<String[]>();
    HttpEntity mBodyEntity;

    public void addHeader(String name, String value) {
        mHeaders.add(new String[] {name, value});
    }

    public void addBodyParameter(String name, String value) {
        mBodyParams.add(new String[] {name, value});
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        mBodyEntity = bodyEntity;
    }
}
