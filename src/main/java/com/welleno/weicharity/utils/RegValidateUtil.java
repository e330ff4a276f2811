package com.welleno.weicharity.utils;

import java.util.regex.Pattern;

public class RegValidateUtil {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean validatePhone(String phone) {
        return PHONE.matcher(phone).matches();
    }
}
