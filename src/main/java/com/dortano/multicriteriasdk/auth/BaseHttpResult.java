package com.dortano.multicriteriasdk.auth;

/**
 * The server's answer: a code, a message and the data as text.
 */
public class BaseHttpResult {
    private int code;
    private String msg;
    /**
     * data stays a string; any JSON inside it is not parsed here.
     */
    private String data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
