/*
 * Describes one connectable measuring device by an integer type code and a MAC address, and lets
 * it pass between Android components as a Parcelable. The public constructor stores the type and
 * MAC and then runs applyTypeConfig. That method maps the type code to a device name, description,
 * nickname, connection-kind label and, for some types, a pairing PIN. The parcel constructor and
 * writeToParcel copy all eight fields in one fixed order, so a device rebuilt from a parcel keeps
 * the values that were written rather than deriving them again from the type.
 */
package com.dortano.multicriteriasdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SNDevice implements Parcelable {

    /**
     * Integer code chosen by the caller; applyTypeConfig switches on it, and codes with no
     * matching case fall to the default branch.
     */
    private int type;
    private String deviceName;
    private String desc;
    private String nickName;
    private String mac;
    /**
     * Pairing PIN, set only by branches that call setDeviceInfoWithPin or by a parcel; otherwise
     * it stays null.
     */
    private String pin;
    private SnBoothType boothType;
    /**
     * Only the parcel constructor assigns this, so a device built directly reports 0 here.
     */
    private int stateTemp;

    /**
     * Private, so outside code must build a device through the public constructor or, from this
     * package or a subclass, the parcel constructor.
     */
    private SNDevice() {
    }



    public int getType() {
        return type;
    }

    /**
     * Type must be assigned before applyTypeConfig runs, because its switch reads the field; the
     * MAC is stored as given and not checked.
     */
    public SNDevice(int type,String mac) {
        this.type=type;
        this.mac=mac;
        applyTypeConfig();
    }

    /**
     * Overwrites the four descriptive fields and leaves type, mac and pin as they were.
     */
    public void setDeviceInfo(String deviceName, String desc, String nickName, SnBoothType snBoothType) {
        this.deviceName = deviceName;
        this.desc = desc;
        this.nickName = nickName;
        this.boothType = snBoothType;
    }

    /**
     * Same as setDeviceInfo, then stores the PIN as given, even if null.
     */
    public void setDeviceInfoWithPin(String deviceName, String desc, String nickName, SnBoothType snBoothType, String pin) {
        setDeviceInfo(deviceName, desc, nickName, snBoothType);
        this.pin = pin;
    }

    /**
     * Every case, including default, assigns all four locals, so of the defaults declared below
     * only pin is ever used. Cases that need a PIN call setDeviceInfoWithPin and return early, and
     * the rest break to the single setDeviceInfo call at the end, which never writes pin. Example:
     * type 15 sets pin to "1234" and returns, so getPin yields "1234". Type 6 breaks, so a newly
     * built device keeps pin null. Unlisted codes such as 0 or 20 take the default branch.
     */
    public void applyTypeConfig() {
        SnBoothType snBoothType;
        String deviceName = "EA_12";
        String desc = "血尿酸&血糖仪";
        String nickName = "BDE_WEIXIN_TTM";
        // Default PIN, passed on by types 5, 10, 11, 12, 19 and 32; types 15 and 17 replace it
        // before passing it.
        String pin = "0000";
        // Case labels are not in numeric order; Java matches by value, so their order only affects
        // reading.
        switch (type) {
            case 1:
                desc = "血尿酸&血糖仪_EA_12";
                nickName = "BDE_WEIXIN_TTM";
                deviceName = "EA_12";
                snBoothType = new SnBoothType( "低功耗蓝牙");
                break;
            case 2:
                desc = "血酮&血糖仪_KA_11";
                nickName = "BDE_WEIXIN_TTM";
                deviceName = "KA_11";
                snBoothType = new SnBoothType( "低功耗蓝牙");
                break;
            case 3:
                desc = "卡迪克血脂仪";
                nickName = "CardioChek";
                deviceName = "CardioChek";
                snBoothType = new SnBoothType( "低功耗蓝牙");
                break;
            case 4:
                desc = "糖化血红蛋白仪";
                nickName = "OSTRAN";
                deviceName = "PCH_100";
                snBoothType = new SnBoothType( "经典蓝牙");
                // Passes a literal PIN equal to the default instead of the pin local; type 14 does
                // the same.
                setDeviceInfoWithPin(deviceName, desc, nickName, snBoothType, "0000");
                return;
            case 5:
                desc = "脉搏波血压计RBP_9000";
                nickName = "BP";
                deviceName = "Maibobo";
                snBoothType = new SnBoothType( "经典蓝牙");
                setDeviceInfoWithPin(deviceName, desc, nickName, snBoothType, pin);
                return;
            case 6:
                desc = "脉搏波血压计(低功耗蓝牙版)";
                nickName = "RBP";
                deviceName = "Maibobo";
                snBoothType = new SnBoothType( "低功耗蓝牙");
                break;
            case 7:
                desc = "三诺血压计_誉康BA_801";
                nickName = "ClinkBlood";
                deviceName = "YUKANG";
                snBoothType = new SnBoothType( "低功耗蓝牙");
                break;
            case 8:
                desc = "蓝牙WlOne血糖仪";
                nickName = "Dortano";
                deviceName = "WlOne";
                snBoothType = new SnBoothType( "低功耗蓝牙");
                break;
            case 9:
                desc = "金准+血糖仪";
                nickName = "BDE_WEIXIN_TTM";
                deviceName = "GoldAq";
                snBoothType = new SnBoothType( "低功耗蓝牙");
                break;
            case 10:
                desc = "身份证读卡器";
                nickName = "HD";
                deviceName = "IdCard";
                snBoothType = new SnBoothType( "其他集成");
                setDeviceInfoWithPin(deviceName, desc, nickName, snBoothType, pin);

                return;
            case 11:
                desc = "标签打印机";
                nickName = "rinter";
                deviceName = "print";
                snBoothType = new SnBoothType( "经典蓝牙");
                setDeviceInfoWithPin(deviceName, desc, nickName, snBoothType, pin);
                return;
            case 12:
                desc = "体温计";
                nickName = "TEMP";
                deviceName = "TEMP";
                snBoothType = new SnBoothType( "经典蓝牙");
                setDeviceInfoWithPin(deviceName, desc, nickName, snBoothType, pin);
                return;
            case 13:
                desc = "三诺血脂分析仪_SLX120";
                nickName = "SLX120";
                deviceName = "SLX120";
                snBoothType = new SnBoothType( "低功耗蓝牙");
                break;
            case 14:
                desc = "便携式全自动生化分析仪";
                nickName = "OSTRAN";
                deviceName = "xxx待定";
                snBoothType = new SnBoothType( "经典蓝牙");
                setDeviceInfoWithPin(deviceName, desc, nickName, snBoothType, "0000");
                return;
            case 15:
                desc = "优利特便携式尿液分析仪";
                nickName = "U31";
                deviceName = "u31";
                snBoothType = new SnBoothType( "经典蓝牙");
                // Replaces the default before it is passed on, so this type gets PIN "1234".
                pin="1234";
                setDeviceInfoWithPin(deviceName, desc, nickName, snBoothType, pin);
                return;
            case 16:
                desc = "体重秤";
                nickName = "AVD";
                deviceName = "BMI";
                snBoothType = new SnBoothType( "无需连接的低功耗蓝牙");
                break;
            case 17:
                desc = "血氧仪";
                nickName = "SpO";
                deviceName = "SpO";
                snBoothType = new SnBoothType( "经典蓝牙");
                pin="1234";
                setDeviceInfoWithPin(deviceName, desc, nickName, snBoothType, pin);
                return;
            case 18:
                desc = "呼吸家";
                nickName = "B";
                deviceName = "HXJ";
                snBoothType = new SnBoothType( "低功耗蓝牙");
                break;
            case 19:
                desc = "贫血分析仪";
                nickName = "HC-05";
                deviceName = "CH";
                snBoothType = new SnBoothType( "经典蓝牙");
                setDeviceInfoWithPin(deviceName, desc, nickName, snBoothType, pin);
                return;
            case 25:
                desc = "安稳+Air";
                nickName = "BDE_WEIXIN_TTM";
                deviceName = "ANWEN_AIR";
                snBoothType = new SnBoothType( "低功耗蓝牙");
                break;
            case 26:
                desc = "血尿酸&血糖仪_UG_11";
                nickName = "BDE_WEIXIN_TTM";
                deviceName = "UG_11";
                snBoothType = new SnBoothType( "低功耗蓝牙");
                break;
            case 23:
                desc = "恩普生半自动尿液分析仪ui";
                nickName = "BLE-EMP-Ui";
                deviceName = "EMB-Ui";
                snBoothType = new SnBoothType( "低功耗蓝牙");
                break;
            case 24:
                desc = "恩普生半自动尿液分析仪Ui-10C";
                nickName = "BLE-EMP-Ui";
                deviceName = "EMP-Ui-10C";
                snBoothType = new SnBoothType( "低功耗蓝牙");
                break;
            case 28:
                desc = "爱立康方迪红外额温枪";
                nickName = "GYY-T";
                deviceName = "FOND-TEMP";
                snBoothType = new SnBoothType( "低功耗蓝牙");
                break;
            case 31:
                desc = "血尿酸&血糖仪_EA_18";
                nickName = "BDE_WEIXIN_TTM";
                deviceName = "EA_18";
                snBoothType = new SnBoothType( "低功耗蓝牙");
                break;
            case 29:
                desc = "ICare";
                nickName = "icare2000";
                deviceName = "ICare";
                snBoothType = new SnBoothType( "低功耗蓝牙");
                break;
            case 30:
                desc = "二代真睿血糖仪";
                nickName = "TMX2";
                deviceName = "ZHEN_RUI";
                snBoothType = new SnBoothType( "低功耗蓝牙");
                break;
            case 32:
                desc = "脉搏波血压计RBP-9804";
                nickName = "BP";
                deviceName = "Maibobo";
                snBoothType = new SnBoothType( "经典蓝牙");
                setDeviceInfoWithPin(deviceName, desc, nickName, snBoothType, pin);
                return;
            // Reached for any code not listed above; gives the same name, nickname and connection
            // label as type 1 but a shorter description.
            default:
                desc = "血尿酸&血糖仪";
                nickName = "BDE_WEIXIN_TTM";
                deviceName = "EA_12";
                snBoothType = new SnBoothType( "低功耗蓝牙");
                break;
        }

        // Only branches that break reach this call, so the pin field keeps its previous value.
        setDeviceInfo(deviceName, desc, nickName, snBoothType);
    }

    public String getDesc() {
        return desc;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public SnBoothType getBoothType() {
        return boothType;
    }

    public String getPin() {
        return pin;
    }

    /**
     * Leaves out pin, so the PIN does not appear in the string.
     */
    @Override
    public String toString() {
        return "SNDevice{" +
                "type=" + type +
                ", deviceName='" + deviceName + '\'' +
                ", desc='" + desc + '\'' +
                ", nickName='" + nickName + '\'' +
                ", mac='" + mac + '\'' +
                ", snBoothType=" + boothType +
                ", stateTemp=" + stateTemp +
                '}';
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering or adding a field
     * must change both methods together. applyTypeConfig is not called, so values come straight
     * from the parcel. The booth type is read with its own class's loader so that the nested
     * Parcelable can be resolved.
     */
    protected SNDevice(Parcel in) {
        type = in.readInt();
        deviceName = in.readString();
        desc = in.readString();
        nickName = in.readString();
        mac = in.readString();
        pin = in.readString();
        boothType = in.readParcelable(SnBoothType.class.getClassLoader());
        stateTemp = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the format the parcel constructor depends on; flags is forwarded so
        // the nested booth type is written under the same conditions.
        dest.writeInt(type);
        dest.writeString(deviceName);
        dest.writeString(desc);
        dest.writeString(nickName);
        dest.writeString(mac);
        dest.writeString(pin);
        dest.writeParcelable(boothType, flags);
        dest.writeInt(stateTemp);
    }

    /**
     * Android rebuilds instances through this field, which must be public, static and named
     * CREATOR.
     */
    public static final Creator<SNDevice> CREATOR = new Creator<SNDevice>() {
        @Override
        public SNDevice  createFromParcel(Parcel in) {
            return new SNDevice(in);
        }

        @Override
        public SNDevice[] newArray(int size) {
            return new SNDevice[size];
        }
    };



}
