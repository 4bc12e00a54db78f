/*
 * Logs the given value under the Echo tag and returns it unchanged.
 */
package com.seldavo.dsbridge;

import android.util.Log;

public class bridge {
    public String echo(String value) {
        Log.i("Echo", String.valueOf(value));
        return value;
    }
}
