/*
 * Stand-in for the Aicare scale library's User (vendor library, not served): the person the scale measures.
 */
package aicare.net.cn.iweightlibrary.entity;

import java.io.Serializable;

public class User implements Serializable {
    private int id;
    private int sex;
    private int age;
    private int height;

    public void setId(int id) {
        this.id = id;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** The user frame the service writes to the scale: 0x10, id, sex, age, height. */
    public byte[] toBytes() {
        return new byte[]{0x10, (byte) id, (byte) sex, (byte) age, (byte) height};
    }

    @Override
    public String toString() {
        return "User{id=" + id + ", sex=" + sex + ", age=" + age + ", height=" + height + "}";
    }
}
