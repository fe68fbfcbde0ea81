/*
 * Stand-in for the Aicare scale library's AlgorithmInfo (vendor library, not served). The stand-in scale
 * sends none; the app only logs it.
 */
package aicare.net.cn.iweightlibrary.entity;

import java.io.Serializable;

public class AlgorithmInfo implements Serializable {
}
