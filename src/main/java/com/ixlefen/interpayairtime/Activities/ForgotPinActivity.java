/*
 * Starts PIN recovery: the user enters a mobile number, the server is asked whether that user
 * exists, and on success a verification code is requested before moving to PinValidationActivity.
 * The two requests are chained. The lookup's background task saves the returned record to
 * PrefsManager and then calls sendAuthCode. sendAuthCode posts its own signed request and passes
 * the returned code, the mobile and isFromForgotPin=true in the intent. ConfirmPinActivity later
 * reads the saved record to build the reset.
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

public class ForgotPinActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    EditText etMobile;
    Helper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pin);

        helper = new Helper();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        // Stops a tap outside the dialog from hiding it while a request is running.
        progressDialog.setCanceledOnTouchOutside(false);

        etMobile = findViewById(R.id.eTMobile);

        new CustomToolbar(this).createToolbarWithBackButton();
        TextView tV  =  findViewById(R.id.actionBar);
        tV.setText("Ghana Airtime");

        // Initialized with the application context before the lookup below saves the user through
        // it.
        PrefsManager.getSharedInstance().Initialize(this.getApplicationContext());

        Button btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validateFields()){
                    // Helper.getServerMobileNumber converts the typed number into the form sent to
                    // the server; it is computed on the UI thread and captured as final for the
                    // background task.
                    final String mobile = helper.getServerMobileNumber(etMobile.getText().toString());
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
                                // The message value is discarded, but a response missing the key
                                // still throws JSONException and gets the generic alert.
                                jsonObject.getString("status_message");
                                // The dialog closes once the lookup answers; sendAuthCode's
                                // request then runs without it and dismisses it again when done.
                                progressDialog.dismiss();

                                if(status==1){
                                    // The whole response object is stored as the user;
                                    // ConfirmPinActivity later reads the names and ussdEntityId
                                    // from it.
                                    PrefsManager.getSharedInstance().saveHTUser(jsonObject);
                                    sendAuthCode();
                                }else{
                                    // Any status other than 1 is reported as an invalid number,
                                    // and the server's message is not shown.
                                    showAlertOnUIThread("Invalid mobile number.");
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

    }

    /**
     * Called from the lookup's background thread after a successful search. It reads the mobile
     * field again and posts it as both ussd_entity_code and mobile to SEND_AUTH_URL. On status 1
     * the "code" value goes to PinValidationActivity, which compares the user's entry against it
     * on the device.
     */
    public void sendAuthCode(){
        final String mobile = helper.getServerMobileNumber(etMobile.getText().toString());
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
                    params.put("mobile", mobile);
                    Log.d("Request Params : ",params.toString());
                    JSONObject jsonObject = RequestManager.getInstance().post(Constants.BASE_URL + Constants.SEND_AUTH_URL,params.toString());
                    Log.d("Response : ", jsonObject.toString());
                    int status = jsonObject.getInt("status_code");
                    String message = jsonObject.getString("status_message");
                    progressDialog.dismiss();
                    // Any other status shows the server's status_message; a missing "code" on
                    // success lands in the catch block.
                    if(status==1){
                        String authCode = jsonObject.getString("code");
                        Intent toOtp = new Intent(ForgotPinActivity.this,PinValidationActivity.class);
                        toOtp.putExtra("authCode",authCode);
                        toOtp.putExtra("mobile",mobile);
                        toOtp.putExtra("isFromForgotPin",true);
                        startActivity(toOtp);
                    }else{
                        showAlertOnUIThread(message);
                    }

                }catch(JSONException ex){
                    progressDialog.dismiss();
                    showAlertOnUIThread("Something went wrong. Please try again later.");
                }
            }
        });


    }

    public void showAlertOnUIThread(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helper.showAlert(ForgotPinActivity.this, message);

            }
        });
    }

    /**
     * Rejects an empty field first, then anything Helper.isValidMobileNumber refuses; only the
     * first failing check shows an alert.
     */
    public boolean validateFields(){
        if(TextUtils.isEmpty(etMobile.getText()))
        {
            helper.showAlert(ForgotPinActivity.this, "Mobile should not be empty.");
            return false;
        }else if(!helper.isValidMobileNumber(etMobile.getText().toString())){
            helper.showAlert(ForgotPinActivity.this, "Invalid mobile number.");
            return false;
        }
        return true;
    }
}
