/*
 * Sends a multipart/form-data POST of text fields and files with upload progress reporting.
 * startCall assembles the body from the inherited params, files, headers and url. It wraps the
 * body through ProgressBody.wrapRequestBody with the caller's ProgressCallback and enqueues it on
 * a copy of the shared client with longer timeouts. The Callback passed in must be a
 * ProgressCallback, since it serves both as progress sink and response callback.
 */
package com.lanrato.riversdk.request;

import android.util.Pair;

import com.lanrato.riversdk.net.okhttp.plus.body.ProgressBody;
import com.lanrato.riversdk.progress.ProgressCallback;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 文件请求
 *
 * @param <T>
 */

public class MultipartRequest<T> extends BaseRequest {

    /**
     * 上传文件 读写超时时间（分钟）
     */
    private static final int TIMEOUT_MINUTES = 15;

    public MultipartRequest(OkHttpClient client) {
        super(client);
    }

    @Override
    Request buildRequest() {
        return null;
    }

    private String guessContentType(String path) {

        // Guesses the MIME type from the file name through the JDK's FileNameMap. A name the map
        // does not know yields null, which becomes application/octet-stream.
        String type = URLConnection.getFileNameMap().getContentTypeFor(path);
        if (type == null) {
            return "application/octet-stream";
        }
        return type;
    }

    /**
     * 上传文件：连接超时 10 秒，读写超时 15 分钟。
     */
    @Override
    public Call startCall(Callback callback) {
        // Any other Callback type fails here with ClassCastException before anything is sent.
        ProgressCallback progressCallback = (ProgressCallback) callback;

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // Text fields are added before files, which fixes the part order in the body.
        addFields(builder, params);

        addFiles(builder, files);

        Request.Builder requestBuilder = new Request.Builder();
        addHeaders(requestBuilder, headers);

        Request request = requestBuilder
                .url(url)
                .post(ProgressBody.wrapRequestBody(builder.build(), progressCallback))
                .build();

        // newBuilder shares the shared client's pool and dispatcher but applies these timeouts
        // only to this upload, so the shared client keeps its own.
        OkHttpClient.Builder newBuilder = client.newBuilder();
        newBuilder.connectTimeout(10, TimeUnit.SECONDS);
        newBuilder.writeTimeout(TIMEOUT_MINUTES, TimeUnit.MINUTES);
        newBuilder.readTimeout(TIMEOUT_MINUTES, TimeUnit.MINUTES);

        OkHttpClient uploadClient = newBuilder.build();
        Call call = uploadClient.newCall(request);
        call.enqueue(progressCallback);

        return call;
    }


    private void addFields(MultipartBody.Builder builder, Map<String, String> fields) {

        // A null or empty map adds no parts. A null content type leaves the part without a
        // Content-Type and encodes the value as UTF-8.
        if (fields != null && !fields.isEmpty()) {
            for (String key : fields.keySet()) {
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                        RequestBody.create(null, fields.get(key)));
            }
        }

    }

    @SafeVarargs
    private final void addFiles(MultipartBody.Builder builder, Pair<String, File>... files) {
        // A null files array is rejected, but an empty one is allowed and adds no file parts.
        if (files == null) {
            throw new IllegalArgumentException("File can not be null");
        }

        for (int i = 0; i < files.length; i++) {
            Pair<String, File> filePair = files[i];
            String fileKeyName = filePair.first;
            File file = filePair.second;
            String fileName = file.getName();// 获取文件名
            RequestBody fileBody = RequestBody.create(MediaType.parse(guessContentType(fileName)), file);   // 封装上传文件信息的请求body
            // addUnsafeNonAscii lets file names with non-ASCII characters, such as Chinese names,
            // into the header, which Headers.of would reject.
            builder.addPart(
                    new Headers.Builder().addUnsafeNonAscii("Content-Disposition", "form-data; name=\""
                            + fileKeyName + "\"; filename=\"" + fileName + "\"").build(),
                    fileBody
            );
        }
    }
}
