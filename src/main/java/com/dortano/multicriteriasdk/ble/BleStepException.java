/*
 * Checked exception for step failures, created with or without a message.
 */
package com.dortano.multicriteriasdk.ble;

/**
 * 转为步骤特殊处理的异常
 */
public class BleStepException extends Exception{
    public BleStepException(){

    }
    public BleStepException(String message){
        super(message);
    }
}
