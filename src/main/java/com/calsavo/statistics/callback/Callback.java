package com.calsavo.statistics.callback;

import org.json.JSONObject;

/**
 * The result of one upload.
 */
public interface Callback {

    void onFailed(int code, String msg);

    void onSuccess(JSONObject obj);
}
