/*
 * Static helpers that parse an expiration date written as year-month-day, compare it with the
 * current clock and build a message showing that date in a caller-chosen pattern.
 */
package com.tf.thinkdroid.manager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenseValidator {
    
    public static boolean checkExpired(String expirationDate) {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        Date ExpirationDate = null;
        try {
            ExpirationDate = date.parse(expirationDate);
        } catch (ParseException e) {
        }
        final long time = System.currentTimeMillis();
        // java.sql.Date extends java.util.Date, so the after() check below compares raw
        // millisecond instants.
        java.sql.Date currentDate = new java.sql.Date(time);
        
        // The parsed date is midnight at the start of that day in the default time zone, so the
        // method returns true (expired) from that moment on, including during the stated day
        // itself.
        if (ExpirationDate.after(currentDate)) {
            return false;
        } else {
            return true;
        }
    }
    
    public static String expiredMessage(String expirationDate, String messageFormat, String message) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        
        Date ExpirationDate = null;
        try {
            ExpirationDate = sdf.parse(expirationDate);
        } catch (ParseException e) {
        }

        // messageFormat is a SimpleDateFormat pattern that controls how the date appears in the
        // message.
        DateFormat formatter = new SimpleDateFormat(messageFormat);
         
        // message needs one %s-style placeholder, which receives the date formatted with the
        // messageFormat pattern.
        return String.format(message, formatter.format(ExpirationDate));
    }
}
