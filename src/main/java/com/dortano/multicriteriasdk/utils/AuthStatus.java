/*
 * Immutable result of an authorisation request: a numeric code and a message, both fixed by the
 * constructor and only read through getters.
 */
package com.dortano.multicriteriasdk.utils;

/**
 * The result of an authorisation request.
 */
public class AuthStatus {
    private final int code;
    private final String msg;

    public AuthStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
