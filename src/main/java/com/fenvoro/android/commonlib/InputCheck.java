package com.fenvoro.android.commonlib;

import java.util.regex.Pattern;

/**
 * Format checks for user input; each returns true when the text is valid.
 */
public class InputCheck {

    // Mainland mobile numbers: 11 digits starting with 1.
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1[0-9]{10}$");

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean checkPhoneNumber(String phoneNumber) {
        return phoneNumber != null && PHONE_NUMBER.matcher(phoneNumber).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
