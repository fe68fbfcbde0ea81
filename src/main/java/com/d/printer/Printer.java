package com.d.printer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.printer.sdk.core.bluetooth.BluetoothPrinterLink;
import com.printer.sdk.core.image.BitmapConverter;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class Printer implements Serializable {
    public static boolean debug;
    private final PrinterLink link;
    private final Handler handler;
    private String charset;

    public Printer(Context context, BluetoothDevice device, Handler handler) {
        this.charset = "gbk";
        this.link = new BluetoothPrinterLink( context, device, handler);
        this.handler = handler;
    }

    public int printBitmap(Bitmap bitmap) {
        return writeBytes(BitmapConverter.toBytes(bitmap));
    }

    public int printText(String text) {
        byte[] data = null;
        try{
            if (!"".equals(this.charset)){
                data = text.getBytes(this.charset);
            }else {
                data = text.getBytes();
            }
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return writeBytes(data);
    }

    public int writeBytes(byte[] data) {
        return data != null? this.link.write(data): -1;
    }

    public void connect() {
        this.link.connect();
    }

    public boolean executeControl(int command) {
        byte[] commandBytes = null;
        switch(command) {

            case 0: commandBytes = new byte[]{'\u001b', '@'}; break;
            case 1: commandBytes = new byte[]{'\u0000'}; break;
            case 2: commandBytes = new byte[]{'\f'}; break;
            case 3: commandBytes = new byte[]{'\n'}; break;
            case 4: commandBytes = new byte[]{'\r'}; break;
            case 5: commandBytes = new byte[]{'\t'}; break;
            case 6: commandBytes = new byte[]{'\u001b', '2'};
        }
        return this.writeBytes(commandBytes) > 0;
    }

    public boolean sendParameterCommand(int command, int parameter) {
        byte[] commandBytes = new byte[3];
        switch(command) {
            case 0: commandBytes[0] = 27; commandBytes[1] = 74; break;
            case 1: commandBytes[0] = 27; commandBytes[1] = 100; break;
            case 2: commandBytes[0] = 27; commandBytes[1] = 33; break;
            case 3: commandBytes[0] = 27; commandBytes[1] = 86; break;
            case 4: commandBytes[0] = 27; commandBytes[1] = 45; break;
            case 5: commandBytes[0] = 27; commandBytes[1] = 99; break;
            case 6: commandBytes[0] = 27; commandBytes[1] = 51; break;
            case 7: commandBytes[0] = 27; commandBytes[1] = 32; break;
            case 8: commandBytes[0] = 27; commandBytes[1] = 97; if(parameter > 2 || parameter < 0) {
                return false;
            }break;
            case 9: commandBytes[0] = 27; commandBytes[1] = 69;
        }

        commandBytes[2] = (byte)parameter;
        return this.writeBytes(commandBytes) > 0;
    }

    public void disconnect() {
        this.link.disconnect();
    }

    public void setCharSize(int width, int height) {
        byte[] commandBytes = new byte[]{29, 33, 0};
        if ((width < 0) || (width > 7) || (height < 0) || (height > 7)) {
            return;
        }
        commandBytes[2] = ((byte)(width * 16 + height));
        writeBytes(commandBytes);
    }

    public void reset() {
        executeControl(0);
    }
}
