/*
 * Reassembles urine analyzer reports from chunks and turns them into an SnDataUrit reading. A
 * chunk starting with 0x02 (STX) resets the shared buffer, and every chunk is appended to it. A
 * chunk ending with 0x03 (ETX) triggers parsing of the whole buffer. The buffer is hex-encoded and
 * split on the hex of CR LF, and fixed line indices and byte offsets then give each strip result.
 * The filled reading is sent through SnDeviceReceiver. result and urineData are fields, replaced
 * on each complete report.
 */
package com.dortano.multicriteriasdk.msg.urine;

import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataUrit;
import com.dortano.multicriteriasdk.connection.CommandSender;
import com.dortano.multicriteriasdk.connection.DeviceHandler;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.HexUtils;

public class UrineStripMessage extends DeviceHandler {

    /**
     * Holds bytes across onData calls. It is not cleared after a parse; only the next chunk
     * starting with STX resets it.
     */
    byte[] buffer = new byte[0];

    DeviceDetectionData result;
    SnDataUrit urineData;
    public UrineStripMessage(Context context, SNDevice device) {
        super(context, device);
    }

    @Override
    protected void onConnected(CommandSender sender) {

    }

    @Override
    protected void onData(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        /** 当字节流中有STX起始位时新建一个数组存放后续的数据*/
        if (data[0] == 0x02) {
            buffer = new byte[0];
        }
        buffer = HexUtils.concat(buffer, data);

        /** 如果结束位是ETX时,开始解析数据*/
        if (data[data.length - 1] == 0x03) {
            result = new DeviceDetectionData();
            urineData = new SnDataUrit();
            String reportHex = HexUtils.toHexString(buffer);
            // Splitting the hex text on "0d0a" makes each element the hex of one CR LF terminated
            // line, and the STX byte stays at the front of lines[0].
            String[] lines = reportHex.split("0d0a");
            int lineCount,type;
            if (lines.length >= 20 && !lines[2].contains("20202020")) {
                lineCount=lines.length;
                // type is the line count minus 11, so 21, 22 or 25 lines give types 10, 11 or 14.
                // Any other type still parses the shared lines but leaves GLU, PRO, PH and BLD
                // unset.
                type=lineCount-11;
                if (!hasLength(lines, 5, 8) || !hasLength(lines, 6, 8) || !hasLength(lines, 7, 7)
                        || !hasLength(lines, 8, 12) || !hasLength(lines, 9, 8) || !hasLength(lines, 12, 11)) {
                    return;
                }
                if (type == 10 || type == 11 || type == 14) {
                    int phIndex = type == 14 ? 13 : 14;
                    int bldIndex = type == 14 ? 14 : 13;
                    if (!hasLength(lines, 10, 8) || !hasLength(lines, 11, 8)
                            || !hasLength(lines, phIndex, 9) || !hasLength(lines, bldIndex, 8)) {
                        return;
                    }
                }
                byte[] LEUbytes = HexUtils.hexToBytes(lines[5]);
                String arrStr = "";
                // Two-character results are taken from bytes 6 and 7 of the line. "+-" becomes
                // "±", and trim removes padding, so "- " gives "-".
                arrStr += HexUtils.byteToAscii(LEUbytes[6])+HexUtils.byteToAscii(LEUbytes[7]);
                if (arrStr.equals("+-")) {
                    arrStr = "±";
                }
                urineData.setLeu(arrStr.trim());

                byte[] KETbytes = HexUtils.hexToBytes(lines[6]);
                arrStr = "";
                arrStr += HexUtils.byteToAscii(KETbytes[6])+HexUtils.byteToAscii(KETbytes[7]);
                if (arrStr.equals("+-")) {
                    arrStr = "±";
                }
                urineData.setKet(arrStr.trim());
                byte[] NITbytes = HexUtils.hexToBytes(lines[7]);
                arrStr = "";
                arrStr +=HexUtils.byteToAscii(NITbytes[6]);
                urineData.setNit(arrStr.trim());
                byte[] UROTbytes = HexUtils.hexToBytes(lines[8]);
                byte[] bUROTbytes = new byte[6];
                // URO uses bytes 6..11. After trimming, ">=" is removed and "NORMAL" in any case
                // becomes "-".
                System.arraycopy(UROTbytes,6,bUROTbytes, 0,6);
                arrStr = "";
                arrStr = HexUtils.bytesToAscii(bUROTbytes);
                arrStr = arrStr.trim();
                if (arrStr.contains(">=")){
                    arrStr = arrStr.replace(">=" ,"");
                }
                if (arrStr.equalsIgnoreCase("NORMAL")){
                    arrStr = "-";
                }
                urineData.setUro(arrStr.trim());
                byte[] BILbytes = HexUtils.hexToBytes(lines[9]);
                arrStr = "";
                arrStr += HexUtils.byteToAscii(BILbytes[6])+HexUtils.byteToAscii(BILbytes[7]);
                if (arrStr.equals("+-")) {
                    arrStr = "±";
                }
                urineData.setBil(arrStr.trim());
                byte[] SGbytes = HexUtils.hexToBytes(lines[12]);
                byte[] bSGbytes = new byte[5];
                System.arraycopy(SGbytes,6,bSGbytes, 0,5);
                arrStr = "";
                arrStr = HexUtils.bytesToAscii(bSGbytes);
                urineData.setSg(arrStr.trim());
                if (type==11||type==10){
                    byte[] GLUbytes = HexUtils.hexToBytes(lines[11]);
                    arrStr = "";
                    arrStr += HexUtils.byteToAscii(GLUbytes[6])+HexUtils.byteToAscii(GLUbytes[7]);
                    if (arrStr.equals("+-")) {
                        arrStr = "±";
                    }
                    urineData.setGlu(arrStr.trim());
                    byte[] PROTbytes = HexUtils.hexToBytes(lines[10]);
                    arrStr = "";
                    arrStr += HexUtils.byteToAscii(PROTbytes[6])+HexUtils.byteToAscii(PROTbytes[7]);
                    if (arrStr.equals("+-")) {
                        arrStr = "±";
                    }
                    urineData.setPro(arrStr.trim());
                    byte[] PHbytes = HexUtils.hexToBytes(lines[14]);
                    byte[] bPHbytes = new byte[3];
                    System.arraycopy(PHbytes,6,bPHbytes, 0,3);
                    arrStr = "";
                    arrStr = HexUtils.bytesToAscii(bPHbytes);
                    urineData.setPh(arrStr.trim());
                    byte[] BLDbytes = HexUtils.hexToBytes(lines[13]);
                    arrStr = "";
                    arrStr += HexUtils.byteToAscii(BLDbytes[6])+HexUtils.byteToAscii(BLDbytes[7]);
                    if (arrStr.equals("+-")) {
                        arrStr = "±";
                    }
                    urineData.setBld(arrStr.trim());
                }
                else if (type==14){
                    byte[] GLUbytes = HexUtils.hexToBytes(lines[10]);
                    arrStr = "";
                    arrStr += HexUtils.byteToAscii(GLUbytes[6])+HexUtils.byteToAscii(GLUbytes[7]);
                    if (arrStr.equals("+-")) {
                        arrStr = "±";
                    }
                    urineData.setGlu(arrStr.trim());
                    byte[] PROTbytes = HexUtils.hexToBytes(lines[11]);
                    arrStr = "";
                    arrStr += HexUtils.byteToAscii(PROTbytes[6])+HexUtils.byteToAscii(PROTbytes[7]);
                    if (arrStr.equals("+-")) {
                        arrStr = "±";
                    }
                    urineData.setPro(arrStr.trim());
                    byte[] PHbytes = HexUtils.hexToBytes(lines[13]);
                    byte[] bPHbytes = new byte[3];
                    System.arraycopy(PHbytes,6,bPHbytes, 0,3);
                    arrStr = "";
                    arrStr = HexUtils.bytesToAscii(bPHbytes);
                    urineData.setPh(arrStr.trim());
                    byte[] BLDbytes = HexUtils.hexToBytes(lines[14]);
                    arrStr = "";
                    arrStr += HexUtils.byteToAscii(BLDbytes[6])+HexUtils.byteToAscii(BLDbytes[7]);
                    if (arrStr.equals("+-")) {
                        arrStr = "±";
                    }
                    urineData.setBld(arrStr.trim());
                }
                // A pH that ends in a dot gets a zero appended, so "6." becomes "6.0".
                if (urineData.getPh() != null && urineData.getPh().endsWith(".")){
                    urineData.setPh(urineData.getPh()+"0");
                }

                byte[] vcbytes = HexUtils.hexToBytes(lines[15]);
                if(!isEmptyFrame(vcbytes) && vcbytes.length >= 8){
                    arrStr = "";
                    arrStr +=HexUtils.byteToAscii(vcbytes[6])+HexUtils.byteToAscii(vcbytes[7]);
                    if (arrStr.equals("+-")) {
                        arrStr = "±";
                    }
                    urineData.setVc(arrStr.trim());
                }
                byte[] mabytes = HexUtils.hexToBytes(lines[16]);
                if(!isEmptyFrame(mabytes) && mabytes.length >= 16){
                    byte[] bMAbytes = new byte[5];
                    System.arraycopy(mabytes,11, bMAbytes,0,5);
                    arrStr = "";
                        arrStr = HexUtils.bytesToAscii(bMAbytes);
                    urineData.setMa(arrStr.trim());
                }
                byte[] cabytes = HexUtils.hexToBytes(lines[17]);
                if(!isEmptyFrame(cabytes) && cabytes.length >= 14){
                    byte[] bCAbytes = new byte[5];
                    System.arraycopy(cabytes,9, bCAbytes,0,5);
                    arrStr = "";
                        arrStr = HexUtils.bytesToAscii(bCAbytes);
                    urineData.setCa(arrStr.trim());
                }
                byte[] crbytes = HexUtils.hexToBytes(lines[18]);
                if(!isEmptyFrame(crbytes) && crbytes.length >= 14){
                    byte[] bCRbytes = new byte[5];
                    System.arraycopy(crbytes,9, bCRbytes,0,5);
                    arrStr = "";
                    arrStr = HexUtils.bytesToAscii(bCRbytes);
                    urineData.setCr(arrStr.trim());
                }
                result.setSnDataUrit(urineData);
                SnDeviceReceiver.sendDeviceData(context, device, result);
            }
        }
    }

    /**
     * A line counts as empty when it is under 3 bytes, or when bytes 1 and 2 are both 0x20 spaces.
     */
    private boolean isEmptyFrame(byte[] datas){
        return datas.length <3 ||(datas[1] == 0x20 && datas[2] == 0x20);
    }

    /**
     * Decodes the hex line back to bytes and requires at least min of them. A null decode counts
     * as too short.
     */
    private static boolean hasLength(String[] arr, int index, int min) {
        byte[] bytes = HexUtils.hexToBytes(arr[index]);
        return bytes != null && bytes.length >= min;
    }
}
