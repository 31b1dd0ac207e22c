/*
 * Checks whether a string is exactly 11 digits starting with 1.
 */
package com.cyrevik.app.utils;

public class PhoneUtils
{

    public static boolean isChinaPhone(String strNumber) // 验证电话号码
    {
        // A null argument throws NullPointerException, e.g. "13800000000" matches and "2380000000"
        // does not.
        if (strNumber.matches("^[1][0-9][0-9]{9}$"))
        {
            return true;
        }
        else
        {
            return false;
        }

    }
}
