/*
 * Signs the user in: it looks up the entered mobile number on the server, compares the "Pin" value
 * returned with the one typed, and opens HomeActivity on a match. It also links to registration
 * and PIN recovery and drives a remember checkbox. The checkbox state and the saved mobile and PIN
 * live in PrefsManager, and onResume reads them back each time the screen is shown to prefill or
 * clear the form. The lookup runs on a background thread with a salted HMAC signature, and its
 * outcomes reach the UI through showAlertOnUIThread.
 */
package com.ixlefen.interpayairtime.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlefen.interpayairtime.R;
import com.ixlefen.interpayairtime.ServiceClient.PrefsManager;
import com.ixlefen.interpayairtime.ServiceClient.RequestManager;
import com.ixlefen.interpayairtime.Utilities.Constants;
import com.ixlefen.interpayairtime.Utilities.CustomToolbar;
import com.ixlefen.interpayairtime.Utilities.Encryption;
import com.ixlefen.interpayairtime.Utilities.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    Helper helper;
    ProgressDialog progressDialog;
    EditText eTMobile,eTPassword;
    CheckBox rememberChkBx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        helper = new Helper();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCanceledOnTouchOutside(false);

        // Must run before onResume and the click handlers read or write preferences, since they
        // all go through this shared instance.
        PrefsManager.getSharedInstance().Initialize(this.getApplicationContext());

        eTMobile = findViewById(R.id.eTMobile);
        eTPassword = findViewById(R.id.eTPassword);

        new CustomToolbar(this).createSimpleToolbar();

        TextView tV = findViewById(R.id.actionBar);
        tV.setText("Ghana Airtime");

        Button registerBtn = findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toRegister = new Intent(LoginActivity.this,RegisterActivity.class);
                startActivity(toRegister);
            }
        });

        Button forgotPIN = findViewById(R.id.forgotPinBtn);
        forgotPIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toForgotPin = new Intent(LoginActivity.this,ForgotPinActivity.class);
                startActivity(toForgotPin);
            }
        });

        Button btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validateFields()){
                    // The converted number is used only in the request; the raw field text is what
                    // gets saved for the remember feature.
                    final String mobile = helper.getServerMobileNumber(eTMobile.getText().toString());

                    progressDialog.show();
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                String  salt = helper.getSalt();
                                String sign = Encryption.hmac(salt, Constants.APP_KEY);

                                JSONObject params = new JSONObject();
                                params.put("app_id", Constants.APP_ID);
                                params.put("salt", salt);
                                params.put("signature",sign);
                                params.put("ussd_entity_code", mobile);
                                Log.d("Request Params : ",params.toString());
                                JSONObject jsonObject = RequestManager.getInstance().post(Constants.BASE_URL + Constants.SEARCH_USER_URL,params.toString());
                                int status = jsonObject.getInt("status_code");
                                String message = jsonObject.getString("status_message");
                                // Read before the status is checked, so a response without "Pin"
                                // goes to the catch block and shows the generic message even when
                                // the lookup failed.
                                String pin = jsonObject.getString("Pin");
                                progressDialog.dismiss();

                                if(status==1){
                                   // The typed PIN must equal the returned string exactly. On a
                                   // match the full response is saved as the user and the raw
                                   // mobile and PIN are stored whatever the checkbox state;
                                   // onResume shows them only when the checked state is true.
                                   if(pin.equals(eTPassword.getText().toString())){
                                       PrefsManager.getSharedInstance().saveHTUser(jsonObject);
                                       PrefsManager.getSharedInstance().saveMobileAndPIN(eTMobile.getText().toString(),eTPassword.getText().toString());
                                       Intent toHome = new Intent(LoginActivity.this,HomeActivity.class);
                                       startActivity(toHome);
                                   }else{
                                       showAlertOnUIThread("Invalid PIN Number.");
                                   }
                                }else {
                                    // getString returns the text "null" when the field is JSON
                                    // null; that case is reported as an unregistered number.
                                    if (message.equals("null")) {
                                        showAlertOnUIThread("Mobile number is not registered.");
                                    } else {
                                        showAlertOnUIThread(message);
                                    }
                                }

                            }catch(JSONException ex){
                                progressDialog.dismiss();
                                showAlertOnUIThread("Something went wrong. Please try again later.");
                            }
                        }
                    });
                }
            }
        });

        rememberChkBx = findViewById(R.id.checkBox);
        // Checking the box saves the current credentials only if the form passes validation; if it
        // fails, the click is undone by unchecking. Unchecking stores a false state and empty
        // strings.
        rememberChkBx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateFields()){
                    if(rememberChkBx.isChecked()){
                        PrefsManager.getSharedInstance().saveCheckedState(true);
                        PrefsManager.getSharedInstance().saveMobileAndPIN(eTMobile.getText().toString(),eTPassword.getText().toString());
                    }else{
                        PrefsManager.getSharedInstance().saveCheckedState(false);
                        PrefsManager.getSharedInstance().saveMobileAndPIN("","");
                    }
                }else{
                    rememberChkBx.setChecked(false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Boolean isChecked = PrefsManager.getSharedInstance().getCheckedState();
        if(isChecked){
            rememberChkBx.setChecked(true);
            eTMobile.setText(PrefsManager.getSharedInstance().getMobileNumber());
            eTPassword.setText(PrefsManager.getSharedInstance().getPIN());
        }else{
            rememberChkBx.setChecked(false);
            eTMobile.getText().clear();
            eTPassword.getText().clear();
            eTMobile.requestFocus();
        }
    }

    public void showAlertOnUIThread(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helper.showAlert(LoginActivity.this, message);

            }
        });
    }

    /**
     * Checks in order and stops at the first failure. The PIN check only rejects lengths below
     * four, so "123" fails while "12345" passes this step.
     */
    public boolean validateFields(){
        if(TextUtils.isEmpty(eTMobile.getText()))
        {
            helper.showAlert(LoginActivity.this, "Mobile should not be empty.");
            return false;
        }else if(!helper.isValidMobileNumber(eTMobile.getText().toString())){
            helper.showAlert(LoginActivity.this, "Invalid mobile number.");
            return false;
        }else if(TextUtils.isEmpty(eTPassword.getText())){
            helper.showAlert(LoginActivity.this, "Enter valid PIN.");
            return false;
        }else if(eTPassword.getText().length()<4){
            helper.showAlert(LoginActivity.this,"Pin number must be 4 digits.");
            return false;
        }
        return true;
    }
}
