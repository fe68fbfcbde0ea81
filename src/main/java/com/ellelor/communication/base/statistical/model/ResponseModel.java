/*
 * No setters: code and message stay 0 and null unless set reflectively.
 */
package com.ellelor.communication.base.statistical.model;

/**
 * The statistics server's answer.
 */
public class ResponseModel {
    private int code;
    private String message;

    public int getCode() { return code; }
    public String getMessage() { return message; }
}
