/*
 * Stands in for the EasyHttp library (com.zhouyou.http), written from the app's calls: a POST that
 * sends its parameters as a form, or as multipart form data when a file is added.
 */
package com.zhouyou.http.request;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final Map<String, MultipartBody.Part> files = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    /** Adds a file part named key, sent as fileName; a null contentType sends it as octet-stream. */
    public PostRequest params(String key, File file, String fileName, MediaType contentType) {
        RequestBody body = RequestBody.create(contentType == null ? OCTET_STREAM : contentType, file);
        files.put(key, MultipartBody.Part.createFormData(key, fileName, body));
        return this;
    }

    @Override
    protected Request.Builder newRequest(HttpUrl url) {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                form.add(p.getKey(), p.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> p : params.entrySet()) {
                multipart.addFormDataPart(p.getKey(), p.getValue());
            }
            for (MultipartBody.Part part : files.values()) {
                multipart.addPart(part);
            }
            body = multipart.build();
        }
        return new Request.Builder().url(url).post(body);
    }
}
