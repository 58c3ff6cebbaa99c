/*
 * Groups stateless helpers: validation of phone numbers and amounts, random digit strings and
 * salts, conversion to a +233 number, a simple OK alert, and two date strings built from the
 * current time.
 */
package com.ixlefen.interpayairtime.Utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class Helper {

    public boolean isValidMobileNumber(String mobileNumber) {
        // The pattern accepts four forms: +233 or 233 followed by a nonzero digit and 8 more
        // digits, 0 followed by a nonzero digit and 8 digits, or 9 digits starting nonzero.
        // "0201234567" passes, and "020123456" fails because it has only 8 digits after the zero.
        String MobileNumberPattern = "^[+]{1}[2]{1}[3]{1}[3]{1}[1-9]{1}[0-9]{8}$|^[2]{1}[3]{1}[3]{1}[1-9]{1}[0-9]{8}$|^[0]{1}[1-9]{1}[0-9]{8}$|^[1-9]{1}[0-9]{8}$";

        return mobileNumber.matches(MobileNumberPattern);
    }

    public boolean validateAmount(String amount) {
        // The first branch allows 0.x forms with a nonzero decimal part: "0.5", "0.50" and "0.05"
        // pass, "0.0" and "0.00" fail. The second branch allows 1 to 11 integer digits without a
        // leading zero and an optional 1 or 2 decimals: "12.5" passes, "012" and "1.234" fail.
        String amountPattern = "(^[0][.]{1}(([1-9]{1}[0-9]{0,1}?$)|([0-9]{1}[1-9]{1}?$)))|(^[1-9][0-9]{0,10}([.]{1}[0-9]{1,2})?$)";

        return amount.matches(amountPattern);
    }

    public String getSalt() {
        // It draws 36 digits and keeps indices 4 to 28, giving a 25-digit salt.
        return getRandomNumberString(36).substring(4,29);
    }

    public String getRandomNumberString(Integer digits) {
        // Builds a string of the given number of random decimal digits.
        StringBuilder sb = new StringBuilder();
        Random rnd = new SecureRandom();
        while (sb.length() < digits) {
            // nextFloat is in [0,1), so the product truncates to 0 through 9 and always indexes
            // inside the digit string.
            int index = (int) (rnd.nextFloat() * 10);
            sb.append("0123456789".charAt(index));
        }
        return sb.toString();
    }

    public String getServerMobileNumber(String mobileNumber) {
        String dialCode = "+233";
        // The input needs at least 9 characters, or substring throws. It keeps the last 9, so
        // "0201234567" and "+233201234567" both give "+233201234567".
        String localNumber = mobileNumber.substring(mobileNumber.length() - 9);
        return dialCode + localNumber;
    }

    //Alert
    public void showAlert(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // The empty handler lets the default behaviour dismiss the dialog, which
                    // setCancelable(false) makes the only way to close it.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public String giveDate () {

        Date date = new Date();
        Log.d("Date Time", String.valueOf(date.getTime()));
        return "/Date(" + date.getTime() + ")/";
    }

    public String formattedDate () {

        Date date = new Date();
        // "hh" with "aaa" gives a 12-hour clock with an AM/PM marker, in the default locale and
        // time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aaa");
        return dateFormat.format(date);
    }

}
