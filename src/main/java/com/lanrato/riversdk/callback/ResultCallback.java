package com.lanrato.riversdk.callback;

/**
 * 结果回调.
 *
 */

public interface ResultCallback<T> {

    /**
     * 请求成功.
     *
     * @param data 成功返回的数据
     */
    void onSuccess(T data);

    /**
     * 请求失败.
     *
     * @param errorCode      失败返回的Code
     * @param errorDescription 失败的message
     */
    void onFailed(int errorCode, String errorDescription);

}
