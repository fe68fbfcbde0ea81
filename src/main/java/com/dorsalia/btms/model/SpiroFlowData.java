/*
 * Plain mutable holder for a test result id, two packet counters, a data string and a code string,
 * with no logic beyond accessors. It has no Gson annotations and does not implement Serializable,
 * so a Gson instance that requires @Expose would skip every field.
 */
package com.dorsalia.btms.model;

public class SpiroFlowData {

    private int testResultId;
    private int packetNum;
    private int packetSum;
    private String data;
    private String code;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public int getPacketNum() {
        return packetNum;
    }

    public int getPacketSum() {
        return packetSum;
    }

    public int getTestResultId() {
        return testResultId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setPacketNum(int packetNum) {
        this.packetNum = packetNum;
    }

    public void setPacketSum(int packetSum) {
        this.packetSum = packetSum;
    }

    public void setTestResultId(int testResultId) {
        this.testResultId = testResultId;
    }

    @Override
    public String toString() {
        // Quotes the two string fields but not the ints, so a null data prints as data='null'.
        return "SpiroFlowData{" + "testResultId=" + testResultId + ", packetNum=" + packetNum + ", packetSum=" + packetSum + ", data='" + data + '\'' + ", code='" + code + '\'' + '}';
    }
}
