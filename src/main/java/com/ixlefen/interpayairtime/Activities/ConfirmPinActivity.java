/*
 * Collects a new four-digit PIN twice and submits it to the server, either to reset an existing
 * user's PIN or to register a new account. The "isFromForgotPin" extra picks the mode. In reset
 * mode the user record saved earlier in PrefsManager supplies the names and ussdEntityId;
 * registration uses the mobile and names passed in the intent. The submit handler validates the
 * fields, shows the progress dialog and posts a salted, HMAC-signed JSON body on a background
 * thread. Results return to the UI thread through showSuccessAlert or showAlertOnUIThread, and
 * success leads back to LoginActivity.
 */
package com.ixlefen.interpayairtime.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlefen.interpayairtime.Model.HTUser;
import com.ixlefen.interpayairtime.R;
import com.ixlefen.interpayairtime.ServiceClient.PrefsManager;
import com.ixlefen.interpayairtime.ServiceClient.RequestManager;
import com.ixlefen.interpayairtime.Utilities.Constants;
import com.ixlefen.interpayairtime.Utilities.CustomToolbar;
import com.ixlefen.interpayairtime.Utilities.Encryption;
import com.ixlefen.interpayairtime.Utilities.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPinActivity extends AppCompatActivity {

    Helper helper;

    ProgressDialog progressDialog;

    EditText eTPin,eTConfirmPin;
    /**
     * Chooses between the reset request and the registration request; read once from the intent
     * extras in onCreate.
     */
    Boolean isFromForgotPin;

    String mobile,firstName,lastName;

    /**
     * Stored user record, loaded only in reset mode; the reset request takes its first name, last
     * name and ussdEntityId from here.
     */
    HTUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pin);

        new CustomToolbar(this).createSimpleToolbar();
        TextView tV = findViewById(R.id.actionBar);
        tV.setText("Ghana Airtime");

        // In reset mode PinValidationActivity passes only the flag, so mobile and the names stay
        // null and the stored user supplies them instead.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            mobile = bundle.getString("mobile");
            firstName = bundle.getString("firstName");
            lastName = bundle.getString("lastName");
            isFromForgotPin = bundle.getBoolean("isFromForgotPin");
        }

        // Loaded here because the background reset request reads it; ForgotPinActivity saved this
        // record after its lookup returned status 1.
        if(isFromForgotPin) {
            user = PrefsManager.getSharedInstance().getHTUser();
        }

        helper = new Helper();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");

        eTPin = findViewById(R.id.eTPin);
        eTConfirmPin = findViewById(R.id.eTConfirmPin);

        Button btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs on the UI thread before the dialog appears, so a rejected form
                // never starts a request.
                if(validateFields()){
                    progressDialog.show();
                    if(isFromForgotPin){
                        // The request runs on AsyncTask's shared background executor so the
                        // network call stays off the main thread.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // A fresh salt is made for each request and signed with HMAC
                                    // under APP_KEY; the salt and the signature are both sent in
                                    // the body.
                                    String  salt = helper.getSalt();
                                    String sign = Encryption.hmac(salt, Constants.APP_KEY);

                                    JSONObject params = new JSONObject();
                                    params.put("app_id", Constants.APP_ID);
                                    params.put("salt", salt);
                                    params.put("signature",sign);
                                    params.put("countryId",1);
                                    params.put("firstName", user.getFirst_name());
                                    params.put("lastName", user.getLast_name());
                                    // The confirm field is sent; validateFields has already
                                    // required it to equal eTPin.
                                    params.put("pin", eTConfirmPin.getText().toString());
                                    params.put("post", 1);
                                    params.put("ussdEntityId", user.getUssdEntityId());
                                    JSONObject jsonObject = RequestManager.getInstance().post(Constants.BASE_URL + Constants.UPDATE_USER_URL,params.toString());
                                    Log.d("Response : ", jsonObject.toString());
                                    // status_code 1 means success; any other value shows the
                                    // server's own status_message. A response missing either key
                                    // throws JSONException and reaches the catch below.
                                    int status = jsonObject.getInt("status_code");
                                    String message = jsonObject.getString("status_message");
                                    progressDialog.dismiss();

                                    if(status==1){
                                        showSuccessAlert("Pin reset successfully. Please login to continue.");
                                    }else{
                                        showAlertOnUIThread(message);
                                    }

                                }catch(JSONException ex){
                                    // Reached when a put fails or when the response lacks
                                    // status_code or status_message; the user sees a generic
                                    // message instead.
                                    progressDialog.dismiss();
                                    showAlertOnUIThread("Something went wrong. Please try again later.");
                                }
                            }
                        });
                    }else{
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
                                    // The same mobile string fills ussd_entity_code, Account_No
                                    // and mobile.
                                    params.put("ussd_entity_code", mobile);
                                    params.put("Account_No", mobile);
                                    params.put("mobile", mobile);
                                    params.put("countryId", 1);
                                    params.put("firstName", firstName);
                                    params.put("lastName", lastName);
                                    params.put("pin", eTConfirmPin.getText().toString());
                                    params.put("post", 1);
                                    JSONObject jsonObject = RequestManager.getInstance().post(Constants.BASE_URL + Constants.REGISTER_USER_URL,params.toString());
                                    Log.d("Response : ", jsonObject.toString());
                                    int status = jsonObject.getInt("status_code");
                                    String message = jsonObject.getString("status_message");
                                    progressDialog.dismiss();

                                    if(status==1){
                                        showSuccessAlert("Successfully created account. Please login to continue.");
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
                }
            }
        });
    }

    /**
     * Builds the alert on the UI thread because callers run on a background thread. OK opens
     * LoginActivity with FLAG_ACTIVITY_CLEAR_TOP. When LoginActivity is already in the task, this
     * closes the screens stacked above it, including this one, and returns the user to login.
     */
    public void showSuccessAlert(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertBuilder =  new AlertDialog.Builder(ConfirmPinActivity.this);
                // With setCancelable(false), back cannot dismiss the alert, so OK is the only way
                // out and it always leads to login.
                alertBuilder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent toLogin = new Intent(ConfirmPinActivity.this,LoginActivity.class);
                                toLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(toLogin);
                            }
                        });
                AlertDialog alert = alertBuilder.create();
                alert.show();
            }
        });
    }

    // A refusal stays on this screen, so that the user can try again.
    public void showAlertOnUIThread(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helper.showAlert(ConfirmPinActivity.this, message);
            }
        });
    }

    /**
     * Runs the checks in order and stops at the first failure, showing its alert. For example,
     * "123" fails the four-digit check, and "1234" paired with "1243" fails the match check. Only
     * eTPin's length is checked because the confirm field must then equal it. Called on the UI
     * thread, so it shows alerts directly.
     */
    public boolean validateFields(){
        if(TextUtils.isEmpty(eTPin.getText())){
            helper.showAlert(ConfirmPinActivity.this,"Enter pin number.");
            return false;
        }else if(eTPin.getText().length()!=4){
            helper.showAlert(ConfirmPinActivity.this,"Pin number must be 4 digits.");
            return false;
        }  else if(TextUtils.isEmpty(eTConfirmPin.getText())){
            helper.showAlert(ConfirmPinActivity.this,"Enter confirm pin number.");
            return false;
        }else if(!eTPin.getText().toString().equals(eTConfirmPin.getText().toString())){
            helper.showAlert(ConfirmPinActivity.this,"Confirm pin doesn't match with new pin number.");
            return false;
        }
        return true;
    }
}
