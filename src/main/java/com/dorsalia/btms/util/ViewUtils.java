/*
 * Sets a TextView's text from any object and does nothing when either argument is null.
 */
package com.dorsalia.btms.util;

import android.widget.TextView;

public class ViewUtils {
    public static void setText(TextView view, Object obj) {
        if (obj == null || view == null)
            return;
        // An Integer is treated as a string resource ID, so passing 5 looks up resource 5 rather
        // than showing "5".
        if (obj instanceof Integer) {
            view.setText((Integer) obj);
        } else {
            view.setText(obj.toString());
        }
    }
}
