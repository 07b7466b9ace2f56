package com.free.jzds.ui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeUtil {

    /**
     * A "yyyy/MM/dd" date, at local midnight, as a string of epoch milliseconds.
     */
    public static String dateToStamp(String date) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy/MM/dd").parse(date).getTime());
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
