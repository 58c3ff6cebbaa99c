/*
 * Stand-in for the phone field library's PhoneInputLayout, which no registry here serves.
 * It holds only what DetailsFragment calls: a field for the number, its hint, and the number's
 * validity and + country code form, both worked out by libphonenumber. A number typed without
 * a country code is read as a Ghana number.
 */
package com.lamudi.phonefield;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneInputLayout extends LinearLayout {

    private static final String DEFAULT_REGION = "GH";

    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    private final EditText editText;

    public PhoneInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    public boolean isValid() {
        Phonenumber.PhoneNumber number = parse();
        return number != null && util.isValidNumber(number);
    }

    /** The number in + country code form (E.164), or the text as typed when it cannot be read. */
    public String getPhoneNumber() {
        Phonenumber.PhoneNumber number = parse();
        return number == null ? editText.getText().toString()
                : util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    private Phonenumber.PhoneNumber parse() {
        try {
            return util.parse(editText.getText().toString(), DEFAULT_REGION);
        } catch (NumberParseException e) {
            return null;
        }
    }
}
