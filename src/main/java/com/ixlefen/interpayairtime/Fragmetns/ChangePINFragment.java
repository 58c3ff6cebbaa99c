/*
 * Lets the signed-in user change the PIN. The stored user is loaded from PrefsManager when the
 * view is created. validateFields checks the old PIN against that user, then checks the new and
 * confirm entries. On success, a background task posts a signed update-user request with the
 * user's names, mobile, entity id and the new PIN. On status 1 the stored user and the remembered
 * mobile-and-PIN pair are rewritten, and a success dialog closes the activity. Otherwise the
 * server message or a generic error is shown, and alerts are dropped if the fragment has lost its
 * activity.
 */
package com.ixlefen.interpayairtime.Fragmetns;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixlefen.interpayairtime.Model.HTUser;
import com.ixlefen.interpayairtime.R;
import com.ixlefen.interpayairtime.ServiceClient.PrefsManager;
import com.ixlefen.interpayairtime.ServiceClient.RequestManager;
import com.ixlefen.interpayairtime.Utilities.Constants;
import com.ixlefen.interpayairtime.Utilities.Encryption;
import com.ixlefen.interpayairtime.Utilities.Helper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePINFragment extends Fragment {

    /**
     * Bound in onCreateView; the confirm field supplies the PIN that is sent and saved, after
     * validateFields has made it equal to the new field.
     */
    EditText etOldPIN,etNewPIN,etConfirmNewPIN;
    Helper helper;
    ProgressDialog progressDialog;
    /**
     * Its pin is what the old-PIN entry must match, and its fields fill the update request; both
     * read it with no null check, so a stored user must exist before this screen opens.
     */
    HTUser user;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_pin, container, false);

        helper = new Helper();

        etOldPIN = rootView.findViewById(R.id.eTOldPin);
        etNewPIN = rootView.findViewById(R.id.eTNewPin);
        etConfirmNewPIN = rootView.findViewById(R.id.eTConfirmNewPin);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCanceledOnTouchOutside(false);

        // Read once per view creation, so a user saved elsewhere later is not seen until the view
        // is created again.
        user = PrefsManager.getSharedInstance().getHTUser();

        Button btnPINSubmit = rootView.findViewById(R.id.btnPINSubmit);
        btnPINSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateFields()) {

                    progressDialog.show();

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // Same signed prefix as the registration requests: a fresh salt
                                // and its HMAC under the app key.
                                String salt = helper.getSalt();
                                String signature = Encryption.hmac(salt, Constants.APP_KEY);

                                JSONObject request = new JSONObject();
                                request.put("app_id", Constants.APP_ID);
                                request.put("salt", salt);
                                request.put("signature", signature);

                                // countryId and post are always sent as 1; the PIN comes from the
                                // confirm field.
                                request.put("countryId", 1);
                                request.put("firstName", user.getFirst_name());
                                request.put("lastName", user.getLast_name());
                                request.put("mobile", user.getUssd_entity_code());
                                request.put("pin", etConfirmNewPIN.getText().toString());
                                request.put("post", 1);
                                request.put("ussdEntityId", user.getUssdEntityId());

                                JSONObject jsonResponse = RequestManager.getInstance().post(Constants.BASE_URL + Constants.UPDATE_USER_URL, request.toString());
                                Log.d("Response : ", jsonResponse.toString());

                                progressDialog.dismiss();
                                // Missing or mistyped keys throw JSONException and end in the
                                // generic alert; the dialog has already been dismissed just above.
                                int statusCode = jsonResponse.getInt("status_code");
                                String message = jsonResponse.getString("status_message");

                                if(statusCode == 1)
                                {
                                    // The stored user and the remembered PIN take the new PIN, as a login would.
                                    String pin = etConfirmNewPIN.getText().toString();
                                    // The Pin key is set on a Gson-built JSON copy of the user
                                    // before it is saved.
                                    PrefsManager.getSharedInstance().saveHTUser(new JSONObject(new Gson().toJson(user)).put("Pin", pin));
                                    // The remembered mobile number is kept, and only the PIN
                                    // paired with it is replaced.
                                    PrefsManager.getSharedInstance().saveMobileAndPIN(PrefsManager.getSharedInstance().getMobileNumber(), pin);
                                    showSuccessAlert("Pin change successfully.");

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
            }
        });


        return rootView;
    }

    //Show alert message on UI Thread.
    public void showAlertOnUIThread(final String message) {
        // Read once into a final local, so the Runnable uses the same activity that passed the
        // null check.
        final Activity activity = getActivity();
        // None once the user has left this screen while the request ran.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helper.showAlert(activity, message);
            }
        });
    }

    //Show success alert on UI Thread; OK closes the activity.
    public void showSuccessAlert(final String message) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so the dialog can only be left through OK, which finishes the
                // host activity and not just this fragment.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                activity.finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }


    // Method to validate fields.
    public boolean validateFields() {

        // The old PIN must equal the stored user's pin before any other check runs; a wrong or
        // empty old PIN gives only the old-PIN alert.
        if(etOldPIN.getText().toString().equals(user.getPin())) {
            if (TextUtils.isEmpty(etNewPIN.getText())) {
                helper.showAlert(getActivity(), "Enter new pin number.");
                return false;
            } else if (etNewPIN.getText().toString().equals(etOldPIN.getText().toString())) {
                helper.showAlert(getActivity(), "New pin must be different from old pin.");
                return false;
            } else if (etNewPIN.getText().length() != 4) {
                helper.showAlert(getActivity(), "Pin number must be 4 digits.");
                return false;
            } else if (TextUtils.isEmpty(etConfirmNewPIN.getText())) {
                helper.showAlert(getActivity(), "Enter confirm pin number.");
                return false;
            } else if (!etNewPIN.getText().toString().equals(etConfirmNewPIN.getText().toString())) {
                helper.showAlert(getActivity(), "Confirm pin doesn't match with new pin number.");
                return false;
            }
        } else {
            helper.showAlert(getActivity(), "Please enter correct old pin.");
            return false;
        }
        // Reached only when the old PIN matches and every new-PIN check passes.
        return true;
    }
}
