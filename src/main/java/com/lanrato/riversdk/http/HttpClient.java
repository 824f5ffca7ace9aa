/*
 * Builds one configured OkHttpClient from settings collected by the nested Builder, then hands it
 * to request objects, a download helper and a tag-based canceller. Every Builder setter writes
 * into a single HttpParams, and build() passes that object to the private constructor. The
 * constructor reads it once in buildClient() and stores the result in client. All request types
 * and downloads share that client, so its pool, dispatcher and interceptors apply to each of them.
 * cancelByTag works by scanning that client's dispatcher.
 */
package com.lanrato.riversdk.http;

import com.lanrato.riversdk.net.okhttp.plus.body.ProgressBody;
import com.lanrato.riversdk.net.okhttp.plus.logging.HttpLoggingInterceptor;
import com.lanrato.riversdk.net.okhttp.plus.model.HttpParams;
import com.lanrato.riversdk.progress.DownloadListener;
import com.lanrato.riversdk.request.JsonRequest;
import com.lanrato.riversdk.request.MultipartRequest;
import com.lanrato.riversdk.request.StringRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpClient {

    /**
     * Keep-alive duration of idle pooled connections, in seconds.
     */
    private static final long KEEP_ALIVE_SECONDS = 60L;

    /**
     * http 参数
     */
    private HttpParams params;

    /**
     * 请求客户端
     */
    private OkHttpClient client;

    /**
     * Settings are read only here, so changes made to the HttpParams after construction do not
     * reach the OkHttpClient already built.
     */
    private HttpClient(HttpParams params) {
        this.params = params;
        // The returned client is ignored because buildClient assigns the field itself.
        buildClient();
    }

    private OkHttpClient buildClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Keeps at most 5 idle connections, and each is evicted after 60 seconds unused.
        builder.connectionPool(new ConnectionPool(5, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS));
        // All three timeouts are taken as seconds, matching the Builder setters; in OkHttp a value
        // of 0 means no timeout.
        builder.connectTimeout(params.getConnectTimeout(), TimeUnit.SECONDS);
        builder.readTimeout(params.getReadTimeout(), TimeUnit.SECONDS);
        builder.writeTimeout(params.getWriteTimeout(), TimeUnit.SECONDS);

        // Without a custom Dns or event listener factory, OkHttp's defaults stay in place.
        if (params.getDns() != null) { //dns
            builder.dns(params.getDns());
        }

        if (params.getEventListenerFactory() != null) { //event listener factory
            builder.eventListenerFactory(params.getEventListenerFactory());
        }

        // Application interceptors run once per call, outside redirects and retries, in the order
        // given.
        Interceptor[] interceptors = params.getInterceptors();
        if (interceptors != null && interceptors.length > 0) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }

        //net
        Interceptor[] networkInterceptors = params.getNetworkInterceptors();
        // Network interceptors run for each network request, including redirects and retries.
        if (networkInterceptors != null && networkInterceptors.length > 0) {
            for (Interceptor interceptor : networkInterceptors) {
                builder.addNetworkInterceptor(interceptor);
            }
        }

        // Debug logging is added after the caller's network interceptors, so it logs each request
        // as they have changed it, with full bodies.
        if (params.isDebug()) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addNetworkInterceptor(interceptor);
        }


        this.client = builder.build();
        return client;
    }

    /**
     * 数据请求实例
     *
     * @return {@link StringRequest}
     */
    public StringRequest newStringRequest() {
        // Each call returns a new request object bound to the shared client.
        return new StringRequest(client);
    }


    public OkHttpClient getClient() {
        return client;
    }

    /**
     * json请求
     *
     * @return {@link JsonRequest}
     */
    public JsonRequest newJsonRequest() {
        return new JsonRequest(client);
    }

    /**
     * 上传文件，表单提交
     *
     * @return {@link MultipartRequest}
     */
    public MultipartRequest newMultipartRequest() {
        return new MultipartRequest(client);
    }


    /**
     * 文件下载 get 传统回调
     */
    public Call download(String url, final DownloadListener downloadListener) {
        Request request = new Request.Builder().url(url).build();
        // The client used for the download is derived from the shared one by
        // ProgressBody.wrapClient together with the listener, so progress reaches
        // downloadListener.
        OkHttpClient cloneClient = ProgressBody.wrapClient(client, downloadListener);
        Call call = cloneClient.newCall(request);
        // The download runs asynchronously, and downloadListener also receives the response or
        // failure as the Callback; the returned Call is the handle for cancelling it.
        call.enqueue(downloadListener);
        return call;
    }

    /**
     * cancel queued or running with tag
     *  取消请求
     * @param tag http request tag {@link okhttp3.Request.Builder#tag(Object)}
     */
    public void cancelByTag(Object tag) {

        // tag must not be null, because it is the receiver of equals and a null throws
        // NullPointerException. Queued calls are scanned first, then running ones, and only calls
        // whose tag equals the given one are cancelled.
        Dispatcher dispatcher = client.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }

        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }

    }

    public static final class Builder {

        /**
         * This is the single settings object handed to every HttpClient this Builder builds.
         */
        private final HttpParams params;

        //////////////////////////////////////////////////////////////////////////////////////////
        //
        //      Public API
        //
        //////////////////////////////////////////////////////////////////////////////////////////

        public Builder() {

            this.params = new HttpParams();

        }

        /**
         * 设置连接超时
         *
         * @param second 秒
         * @return {@link Builder}
         */
        public Builder setConnectTimeout(int second) {
            params.setConnectTimeout(second);
            return this;
        }

        /**
         * 设置读超时
         *
         * @param second 秒
         * @return {@link Builder}
         */
        public Builder setReadTimeout(int second) {
            params.setReadTimeout(second);
            return this;
        }

        /**
         * 设置写超时
         *
         * @param second 秒
         * @return {@link Builder}
         */
        public Builder setWriteTimeout(int second) {
            params.setWriteTimeout(second);
            return this;
        }

        /**
         * 设置拦截器
         *
         * @param interceptors {@link Interceptor}
         * @return {@link Builder}
         */
        public Builder addOkHttpInterceptor(Interceptor... interceptors) {
            params.addInterceptors(interceptors);
            return this;
        }

        /**
         * 添加okhttp 网络层拦截器
         *
         * @param interceptors the interceptors
         * @return {@link Builder}
         */
        public Builder addOkHttpNetInterceptor(Interceptor... interceptors) {
            params.addNetworkInterceptors(interceptors);
            return this;
        }


        /**
         * 是否打开调试
         *
         * @param debug the debug
         * @return {@link Builder}
         */
        public Builder setDebug(boolean debug) {
            params.setDebug(debug);
            return this;
        }

        /**
         * 是否可以携带cookie
         *
         * @param isSetCookie the setCookie
         * @return {@link Builder}
         */
        public Builder setCookie(boolean isSetCookie) {
            params.setCookie(isSetCookie);
            return this;
        }

        /**
         * dns
         *
         * @param dns {@link Dns}
         * @return {@link Builder}
         */
        public Builder setDns(Dns dns) {
            params.setDns(dns);
            return this;
        }

        /**
         * EventListener.Factory
         *
         * @param eventListenerFactory {@link EventListener.Factory}
         * @return {@link Builder}
         */

        public Builder eventListenerFactory(EventListener.Factory eventListenerFactory) {
            params.setEventListenerFactory(eventListenerFactory);
            return this;
        }


        /**
         * 构建 {@link HttpClient}
         *
         * @return {@link HttpClient}
         */
        public HttpClient build() {
            // Each build creates a fresh OkHttpClient from the current settings but hands over the
            // same HttpParams instance.
            return new HttpClient(params);
        }

    }
}
