/*
 * Checks the verification code the user types against the authCode received in the intent, on the
 * device, then opens ConfirmPinActivity. In reset mode only the flag is forwarded, because
 * ConfirmPinActivity takes the user from PrefsManager. Otherwise the mobile and names received
 * here are forwarded for registration.
 */
package com.ixlefen.interpayairtime.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlefen.interpayairtime.R;
import com.ixlefen.interpayairtime.Utilities.CustomToolbar;
import com.ixlefen.interpayairtime.Utilities.Helper;

public class PinValidationActivity extends AppCompatActivity {

    String authCode;
    Helper helper;
    EditText eTPin;
    /**
     * ForgotPinActivity sets this to true; when the extra is absent, getBoolean gives false and
     * the registration path is taken.
     */
    Boolean isFromForgotPin;
    String mobile,firstName,lastName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_validation);

        new CustomToolbar(this).createSimpleToolbar();
        TextView tV = findViewById(R.id.actionBar);
        tV.setText("Ghana Airtime");

        eTPin = findViewById(R.id.eTPin);
        helper = new Helper();

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            authCode = bundle.getString("authCode");
            mobile = bundle.getString("mobile");
            firstName = bundle.getString("firstName");
            lastName = bundle.getString("lastName");
            isFromForgotPin = bundle.getBoolean("isFromForgotPin");
        }

        Button confirmPin = findViewById(R.id.confirmPinBtn);
        confirmPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validateFields()){
                    if(isFromForgotPin){
                        Intent toConfirmPin = new Intent(PinValidationActivity.this,ConfirmPinActivity.class);
                        toConfirmPin.putExtra("isFromForgotPin",isFromForgotPin);
                        startActivity(toConfirmPin);
                    }else{
                        Intent toConfirmPin = new Intent(PinValidationActivity.this,ConfirmPinActivity.class);
                        toConfirmPin.putExtra("mobile",mobile);
                        toConfirmPin.putExtra("firstName",firstName);
                        toConfirmPin.putExtra("lastName",lastName);
                        startActivity(toConfirmPin);
                    }
                }
            }
        });
    }


    /**
     * Requires a non-empty entry that equals authCode exactly as a string; a null authCode never
     * matches, so the user cannot continue.
     */
    public boolean validateFields(){
        if(TextUtils.isEmpty(eTPin.getText())){
            helper.showAlert(PinValidationActivity.this,"Enter pin number.");
            return false;
        } else if(!eTPin.getText().toString().equals(authCode)){
            helper.showAlert(PinValidationActivity.this,"Entered pin doesn't match.Please try different one.");
            return false;
        }
        return true;
    }
}
