/*
 * Runs the registration screen. The confirm button first validates the three fields, then on a
 * background thread posts a signed lookup of the mobile number to the search-user endpoint. A
 * status_code of 1 means the number is already registered, and an alert is shown. Any other code
 * leads to sendAuthCode, which posts a second signed request to the send-auth endpoint and, on
 * success, opens PinValidationActivity with the returned code, the mobile number and the entered
 * names. Both steps share one progress dialog and report errors through showAlertOnUIThread,
 * because they run off the UI thread.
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
import com.ixlefen.interpayairtime.ServiceClient.RequestManager;
import com.ixlefen.interpayairtime.Utilities.Constants;
import com.ixlefen.interpayairtime.Utilities.CustomToolbar;
import com.ixlefen.interpayairtime.Utilities.Encryption;
import com.ixlefen.interpayairtime.Utilities.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Bound in onCreate; validateFields and sendAuthCode read their current text, so they must be
     * set before the confirm button can fire.
     */
    EditText etFirstName, etLastName, etMobile;
    /**
     * Created once in onCreate and shared by both network steps; it is shown on confirm and
     * dismissed after each response or JSON error is handled.
     */
    ProgressDialog progressDialog;
    Helper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        new CustomToolbar(this).createSimpleToolbar();

        TextView actionBar = findViewById(R.id.actionBar);
        actionBar.setText("Register");

        helper = new Helper();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        // Only taps outside the dialog are kept from closing it; the code closes it once a
        // response arrives.
        progressDialog.setCanceledOnTouchOutside(false);

        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etMobile = findViewById(R.id.eTMobile);

        Button confirmBtn = findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every field passes, and validateFields shows its own
                // alert on the first failure.
                if (validateFields()) {
                    // Converted on the UI thread to the server's number format before the
                    // background task starts; it is final so the Runnable can capture it.
                    final String mobileNumber = helper.getServerMobileNumber(etMobile.getText().toString());

                    progressDialog.show();
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A fresh salt is fetched for each request and signed by HMAC with
                                // the app key, and both requests in this class send the pair next
                                // to app_id.
                                String salt = helper.getSalt();
                                String signature = Encryption.hmac(salt, Constants.APP_KEY);

                                JSONObject request = new JSONObject();
                                request.put("app_id", Constants.APP_ID);
                                request.put("salt", salt);
                                request.put("signature", signature);
                                request.put("ussd_entity_code", mobileNumber);

                                Log.d("Request Params : ", request.toString());

                                // A blocking POST on this background thread; the reply is read as
                                // JSON for status_code and status_message.
                                JSONObject jsonResponse = RequestManager.getInstance().post(Constants.BASE_URL + Constants.SEARCH_USER_URL, request.toString());

                                Log.d("URL : ", Constants.BASE_URL + Constants.SEARCH_USER_URL);
                                // Only the status: a found user's reply holds that user's fields and PIN.
                                Log.d("Response : ", jsonResponse.optString("status_code") + " " + jsonResponse.optString("status_message"));

                                // getInt and getString throw JSONException when a key is missing
                                // or has the wrong type, which lands in the catch below with the
                                // generic alert.
                                int statusCode = jsonResponse.getInt("status_code");
                                String message = jsonResponse.getString("status_message");

                                progressDialog.dismiss();

                                // Here status 1 means a user was found, so registration stops; any
                                // other code moves on to requesting an auth code.
                                if (statusCode == 1) {
                                    // Mobile number is already registered
                                    showAlertOnUIThread("Mobile number already registered. Please try different one.");
                                } else {
                                    // Runs as its own background task, and it reads the mobile
                                    // field again instead of reusing the value captured above.
                                    sendAuthCode();
                                }

                            } catch (JSONException e) {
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
     * Sends the number as both ussd_entity_code and mobile. On status 1 it reads the code field
     * and starts PinValidationActivity with the extras authCode, mobile, firstName and lastName.
     * Any other code shows the server's status_message, and a JSON error shows the generic alert.
     */
    public void sendAuthCode() {
        final String mobileNumber = helper.getServerMobileNumber(etMobile.getText().toString());
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String salt = helper.getSalt();
                    String signature = Encryption.hmac(salt, Constants.APP_KEY);

                    JSONObject request = new JSONObject();
                    request.put("app_id", Constants.APP_ID);
                    request.put("salt", salt);
                    request.put("signature", signature);
                    request.put("ussd_entity_code", mobileNumber);
                    request.put("mobile", mobileNumber);

                    Log.d("Request Params : ", request.toString());

                    JSONObject jsonResponse = RequestManager.getInstance().post(Constants.BASE_URL + Constants.SEND_AUTH_URL, request.toString());

                    int statusCode = jsonResponse.getInt("status_code");
                    String message = jsonResponse.getString("status_message");

                    progressDialog.dismiss();

                    if (statusCode == 1) {
                        // Read only on success; a status-1 reply without code throws and ends in
                        // the generic alert instead of opening the next screen.
                        String authCode = jsonResponse.getString("code");
                        Intent intent = new Intent(RegisterActivity.this, PinValidationActivity.class);
                        intent.putExtra("authCode", authCode);
                        intent.putExtra("mobile", mobileNumber);
                        intent.putExtra("firstName",etFirstName.getText().toString());
                        intent.putExtra("lastName",etLastName.getText().toString());

                        // This activity is not finished, so it stays on the back stack below the
                        // PIN screen.
                        startActivity(intent);
                    } else {
                        showAlertOnUIThread(message);
                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    showAlertOnUIThread("Something went wrong. Please try again later.");
                }
            }
        });
    }

    //Show alert message on UI Thread.
    public void showAlertOnUIThread(final String message) {
        // Both network steps run on pool threads, so the alert is posted to the main thread, where
        // helper.showAlert builds the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helper.showAlert(RegisterActivity.this, message);
            }
        });
    }

    // Method to validate fields.
    public boolean validateFields() {

        // The checks run in order and stop at the first failure, so only one alert appears; with
        // both names empty, only the first-name alert is shown.
        if (TextUtils.isEmpty(etFirstName.getText())) {
            helper.showAlert(RegisterActivity.this, "Enter first name.");
            return false;
        } else if (TextUtils.isEmpty(etLastName.getText())) {
            helper.showAlert(RegisterActivity.this, "Enter last name.");
            return false;
        } else if (TextUtils.isEmpty(etMobile.getText())) {
            helper.showAlert(RegisterActivity.this, "Mobile should not be empty.");
            return false;
        } else if (!helper.isValidMobileNumber(etMobile.getText().toString())) {
            helper.showAlert(RegisterActivity.this, "Invalid mobile number.");
            return false;
        }
        return true;
    }
}
