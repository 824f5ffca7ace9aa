/*
 * Mutable holder for the outcome of an upload request: a status code, a message, a result value
 * and the current part index, with helpers that classify the code.
 */
package com.lanrato.riversdk.upload;

public class UploadRequestResult {
    public static final int CODE_ERROR = -10001;
    private int code;
    private String msg;
    private int result;
    /**
     * Starts at -1 and keeps that value until setCurrentPart is called.
     */
    private int currentPart = -1;

    public int getCode() {
        return code;
    }

    public int getCurrentPart() {
        return currentPart;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    /**
     * Code 1 means success, -1 means cancelled, and CODE_ERROR means error. Any other code,
     * including the 0 of a freshly created object, matches none of these three checks.
     */
    public boolean isError() {
        return code == CODE_ERROR;
    }

    public boolean isSuccess() {
        return code == 1;
    }

    public boolean isCancelled() {
        return code == -1;
    }


    @Override
    public String toString() {
        return "UploadRequestResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", currentPart=" + currentPart +
                '}';
    }


    public void setCode(int code) {
        this.code = code;
    }

    public void setCurrentPart(int currentPart) {
        this.currentPart = currentPart;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
