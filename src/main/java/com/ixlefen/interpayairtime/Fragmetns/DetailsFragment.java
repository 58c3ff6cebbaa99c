/*
 * Buys airtime either for the user's own number or for another number typed into the phone field,
 * depending on the "isMyNumber" argument. For the own number or a number containing "+233", the
 * user types an amount straight away. For any other number, getProducts fetches the operator's
 * products, and the type spinner then fills the name spinner, whose choice sets or limits the
 * amount. Confirm runs validateFields on the UI thread, looks up the user's mobile network on a
 * background task, and then createTransaction posts the purchase to one of two endpoints.
 * Background tasks and UI callbacks share the salt/signature, the product lists and
 * selectedProduct as fields, so products must be fetched and chosen before confirming a non-"+233"
 * number.
 */
package com.ixlefen.interpayairtime.Fragmetns;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlefen.interpayairtime.Model.GetOprProduct;
import com.ixlefen.interpayairtime.Model.HTUser;
import com.ixlefen.interpayairtime.Model.OperatorProducts;
import com.ixlefen.interpayairtime.R;
import com.ixlefen.interpayairtime.ServiceClient.PrefsManager;
import com.ixlefen.interpayairtime.ServiceClient.RequestManager;
import com.ixlefen.interpayairtime.Utilities.Constants;
import com.ixlefen.interpayairtime.Utilities.Encryption;
import com.ixlefen.interpayairtime.Utilities.Helper;
import com.google.gson.Gson;
import com.lamudi.phonefield.PhoneInputLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each network call runs on a background thread, and view changes are posted back through
 * runOnUiThread on the hosting activity.
 */
public class DetailsFragment extends Fragment {

    /**
     * The whole parsed products response: it feeds the spinners, and createTransaction reads its
     * country and operator ids.
     */
    OperatorProducts operatorProducts;
    /**
     * One representative product per distinct product type name; this list backs the type spinner.
     */
    ArrayList<GetOprProduct> productTypesArray;
    Spinner spProductType;
    Spinner spProductName;
    TextView tvMobile;
    PhoneInputLayout phoneInputLayout;
    Helper helper;
    ProgressDialog progressDialog;
    /**
     * Salt and signature are recomputed before each request. mobileNumber is set to the user's own
     * code on confirm, and createTransaction replaces it with the typed number when the purchase
     * is not for the user's own number.
     */
    String salt, signature, mobileNumber;
    Boolean isMyNumber;
    HTUser user;
    /**
     * The product picked in the name spinner; it stays null until a pick is made, which
     * validateFields checks for numbers that are not "+233".
     */
    GetOprProduct selectedProduct;
    Button proceedBtn;
    EditText eTAmount;
    LinearLayout btnLayout;
    /**
     * Products sharing the chosen type name; a new list replaces it on each type selection, and
     * the name spinner's adapter reads it by position.
     */
    ArrayList<GetOprProduct> filteredProductsNamesArray = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_details, container, false);
        helper = new Helper();

        phoneInputLayout = view.findViewById(R.id.phone_input_layout);
        phoneInputLayout.setHint(R.string.phone_hint);
        eTAmount = view.findViewById(R.id.eTAmount);
        tvMobile = view.findViewById(R.id.tvMobile);
        spProductType = view.findViewById(R.id.spProductType);
        spProductName = view.findViewById(R.id.spProductName);
        proceedBtn = view.findViewById(R.id.proceedBtn);
        btnLayout = view.findViewById(R.id.buttonsLayout);
        // One progress dialog is shared by every request; it is shown on the UI thread and
        // dismissed from the background tasks.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        // The signed-in user comes from preferences; its USSD entity code serves as the buyer's
        // and payee's mobile in every request.
        user = PrefsManager.getSharedInstance().getHTUser();
        salt = helper.getSalt();
        signature = Encryption.hmac(salt, Constants.APP_KEY);
        // isMyNumber is read only from the "isMyNumber" argument, which chooses between the two
        // layouts below.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            isMyNumber = bundle.getBoolean("isMyNumber");
        }

        // Own number: the stored code is shown as text, and the phone input and Proceed step are
        // skipped, so the amount and confirm buttons appear at once.
        if (isMyNumber) {
            tvMobile.setText(user.getUssd_entity_code());
            tvMobile.setVisibility(View.VISIBLE);
            phoneInputLayout.setVisibility(View.GONE);
            eTAmount.setVisibility(View.VISIBLE);
            proceedBtn.setVisibility(View.GONE);
            btnLayout.setVisibility(View.VISIBLE);
        } else {
            // Another number: the phone field is shown, and tapping Proceed decides whether
            // products must be fetched first.
            tvMobile.setVisibility(View.GONE);
            phoneInputLayout.setVisibility(View.VISIBLE);
        }

        Button button = view.findViewById(R.id.backBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getFragmentManager().popBackStackImmediate();
            }
        });

        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A valid number containing "+233" goes straight to the amount entry. Any other
                // valid number shows the dialog and fetches products, and getProducts reveals the
                // spinners once they arrive.
                if (phoneInputLayout.isValid()) {
                    if (phoneInputLayout.getPhoneNumber().contains("+233")) {
                        eTAmount.setVisibility(View.VISIBLE);
                        proceedBtn.setVisibility(View.GONE);
                        btnLayout.setVisibility(View.VISIBLE);
                    } else {
                        progressDialog.show();
                        getProducts();
                    }

                } else {
                    helper.showAlert(getActivity(), "Invalid mobile number.");
                }
            }
        });

        Button confirmBtn = view.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs on the UI thread before any network work, so a failed check only
                // shows an alert and starts no request.
                if (validateFields()) {
                    progressDialog.show();
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // The network lookup always uses the user's own code, even when
                                // buying for another number. The network it returns becomes both
                                // the initiator and payee network code in createTransaction.
                                salt = helper.getSalt();
                                signature = Encryption.hmac(salt, Constants.APP_KEY);
                                mobileNumber = user.getUssd_entity_code();

                                JSONObject jsonBody = new JSONObject();
                                jsonBody.put("app_id", Constants.APP_ID);
                                jsonBody.put("salt", salt);
                                jsonBody.put("signature", signature);
                                jsonBody.put("mobile_number", mobileNumber);

                                Log.d("Request Params : ", jsonBody.toString());

                                JSONObject response = RequestManager.getInstance().post(Constants.BASE_URL + Constants.GET_MOBILE_NETWORK, jsonBody.toString());
                                Log.d("Response : ", response.toString());

                                // The dialog is dismissed as soon as the response arrives, before
                                // it is parsed, so both the alert path and the transaction path
                                // start with it closed.
                                progressDialog.dismiss();

                                // Uppercasing lets a "null" network string in any letter case
                                // match "NULL". A missing "mobile_network" key makes getString
                                // throw, which reaches the generic alert below.
                                String network = response.getString("mobile_network").toUpperCase();

                                if (response.getInt("status_code") == 0 || network.equals("NULL")) {
                                    showAlertOnUIThread("Invalid mobile number.");
                                } else {
                                    // The transaction starts its own background task from this
                                    // thread, and its request runs without the progress dialog
                                    // showing.
                                    createTransaction(network);
                                }

                            } catch (JSONException ex) {
                                progressDialog.dismiss();
                                showAlertOnUIThread("Something went wrong. Please try again later.");
                            }
                        }
                    });
                }
            }
        });

        // The root view must be focusable and focused to receive key events. The back key pops
        // this screen only on ACTION_UP and returns false otherwise, so the key-down event is not
        // consumed.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        getFragmentManager().popBackStackImmediate();
                        return true;
                    }
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Posts the typed number as "msisdn" to the products endpoint. A status_code of 1 is parsed
     * into operatorProducts and reduced to one product per type; any other code shows the server's
     * status_message. A JSON error closes the dialog and shows a generic alert.
     */
    public void getProducts() {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    salt = helper.getSalt();
                    signature = Encryption.hmac(salt, Constants.APP_KEY);
                    String mobile = phoneInputLayout.getPhoneNumber();

                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("app_id", Constants.APP_ID);
                    jsonBody.put("salt", salt);
                    jsonBody.put("signature", signature);
                    jsonBody.put("msisdn", mobile);

                    Log.d("Request Params : ", jsonBody.toString());

                    JSONObject response = RequestManager.getInstance().post(Constants.BASE_URL + Constants.PRODUCTS_URL, jsonBody.toString());
                    Log.d("Response : ", response.toString());

                    // The dialog is closed before the status check, so it closes on both success
                    // and failure.
                    progressDialog.dismiss();
                    int statusCode = response.getInt("status_code");
                    String statusMssg = response.getString("status_message");

                    if (statusCode == 1) {
                        Gson gson = new Gson();
                        // Gson maps the full response onto OperatorProducts, and the product array
                        // inside it is the source for both spinners.
                        operatorProducts = gson.fromJson(response.toString(), OperatorProducts.class);
                        GetOprProduct[] getOprProducts = operatorProducts.getGet_Opr_Products();
                        productTypesArray = removeDuplicates(getOprProducts);

                        // The spinner and button changes touch views, so they are posted to the UI
                        // thread from this background task, unless the user has left this screen.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Once the types are ready, Proceed is replaced by the confirm
                                // buttons, and building the type spinner begins.
                                spProductType.setVisibility(View.VISIBLE);
                                proceedBtn.setVisibility(View.GONE);
                                btnLayout.setVisibility(View.VISIBLE);
                                createProductTypeSpinner();
                            }
                        });
                    } else {
                        showAlertOnUIThread(statusMssg);
                    }

                } catch (JSONException ex) {
                    progressDialog.dismiss();
                    showAlertOnUIThread("Something went wrong. Please try again later.");
                }
            }
        });

    }

    /**
     * Builds the type spinner's adapter on a new thread, then hands it to
     * setProductTypeSpinnerItems, which attaches it on the UI thread. Any exception closes the
     * dialog and shows "List is  not available.".
     */
    public void createProductTypeSpinner() {

        Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        final ArrayAdapter<GetOprProduct> adapter;
                        // Both overrides draw the product type's name in black text in place of
                        // the item's default text. They look up the item by position in
                        // productTypesArray, the same list the adapter holds.
                        adapter = new ArrayAdapter<GetOprProduct>(getActivity(), R.layout.spinner_item, productTypesArray) {

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                TextView textView = (TextView) view;
                                textView.setTextColor(Color.BLACK);
                                textView.setText(productTypesArray.get(position).getProductType().getName());

                                return view;
                            }

                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                                View view = super.getDropDownView(position, convertView, parent);
                                TextView textView = (TextView) view;
                                textView.setTextColor(Color.BLACK);
                                textView.setText(productTypesArray.get(position).getProductType().getName());

                                return view;
                            }
                        };

                        adapter.setDropDownViewResource(R.layout.spinner_item);

                        setProductTypeSpinnerItems(adapter, spProductType);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        progressDialog.dismiss();
                        showAlertOnUIThread("List is  not available.");

                    }

                }
            };

        new Thread(runnable).start();

    }

    /**
     * Attaches the adapter and listener to spProductType on the UI thread. Choosing a type
     * rebuilds the product list for that type and regenerates the name spinner, so a new type
     * choice also replaces its name choices.
     */
    public void setProductTypeSpinnerItems(final ArrayAdapter<GetOprProduct> adapter, final Spinner spinner) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spProductType.setAdapter(adapter);
                spProductType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The cast relies on the spinner_item layout being a TextView, as the
                        // adapter overrides also assume.
                        TextView textView = (TextView) view;
                        GetOprProduct item = adapter.getItem(position);
                        textView.setText(item.getProductType().getName());

                        // The filter runs over the full product array, not the deduplicated list,
                        // so every product of the chosen type is kept.
                        filteredProductsNamesArray = getFilteredProductsNameArray(item, operatorProducts.getGet_Opr_Products());

                        spProductName.setVisibility(View.VISIBLE);
                        createProductNameSpinner();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }
        });

    }

    /**
     * Follows the same pattern as createProductTypeSpinner for the name spinner, except that items
     * show the product's own name from filteredProductsNamesArray.
     */
    public void createProductNameSpinner() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayAdapter<GetOprProduct> adapter;
                    adapter = new ArrayAdapter<GetOprProduct>(getActivity(), R.layout.spinner_item, filteredProductsNamesArray) {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView textView = (TextView) view;
                            textView.setTextColor(Color.BLACK);
                            textView.setText(filteredProductsNamesArray.get(position).getName());

                            return view;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {

                            View view = super.getDropDownView(position, convertView, parent);
                            TextView textView = (TextView) view;
                            textView.setTextColor(Color.BLACK);
                            textView.setText(filteredProductsNamesArray.get(position).getName());

                            return view;
                        }
                    };

                    adapter.setDropDownViewResource(R.layout.spinner_item);

                    setProductNameSpinnerItems(adapter, spProductName);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    progressDialog.dismiss();
                    showAlertOnUIThread("List is  not available.");

                }

            }
        };

        new Thread(runnable).start();

    }

    /**
     * Choosing a name stores selectedProduct and shapes the amount field. A "range" product
     * enables the field, clears it and hints at its limits. Any other price type locks the field
     * and fills in the fixed price.
     */
    public void setProductNameSpinnerItems(final ArrayAdapter<GetOprProduct> adapter, final Spinner spinner) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spProductName.setAdapter(adapter);
                spProductName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        TextView textView = (TextView) view;
                        selectedProduct = adapter.getItem(position);
                        textView.setText(selectedProduct.getName());
                        eTAmount.setVisibility(View.VISIBLE);
                        if (selectedProduct.getPriceType().equals("range")) {
                            eTAmount.setEnabled(true);
                            // For example, a min user value of "1" and a max of "50" give the hint
                            // "Amount range 1 - 50".
                            String range = "Amount range " + selectedProduct.getPrice().getMin().getUser() + " - " + selectedProduct.getPrice().getMax().getUser();
                            eTAmount.setText("");
                            eTAmount.setHint(range);
                        } else {
                            eTAmount.setEnabled(false);
                            eTAmount.setText(selectedProduct.getPrice().getUser());

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }
        });

    }

    /**
     * Keeps, in their original order, the products whose type name equals that of the selected
     * product. For example, products typed A, B, A give both A products when A is chosen.
     */
    public static ArrayList<GetOprProduct> getFilteredProductsNameArray(GetOprProduct selectedProductType, GetOprProduct[] operatorProductsArray) {
        ArrayList<GetOprProduct> newArray = new ArrayList<>();
        for (GetOprProduct product : operatorProductsArray) {
            if (product.getProductType().getName().equals(selectedProductType.getProductType().getName())) {
                newArray.add(product);
            }
        }

        return newArray;
    }

    /**
     * Keeps the first product seen for each type name and preserves order by checking every
     * earlier kept item. For example, [A1, B1, A2] gives [A1, B1]. An empty input gives an empty
     * list.
     */
    public static ArrayList<GetOprProduct> removeDuplicates(GetOprProduct[] operatorProducts) {
        ArrayList<GetOprProduct> newArray = new ArrayList<GetOprProduct>();
        for (GetOprProduct getOprProduct : operatorProducts) {
            boolean isNotPresent = true;
            for (GetOprProduct product : newArray) {
                // The inner loop keeps scanning after a match; only the flag matters, so a single
                // match is enough to skip the product.
                if (getOprProduct.getProductType().getName().equals(product.getProductType().getName())) {
                    isNotPresent = false;
                }
            }
            if (isNotPresent) {
                newArray.add(getOprProduct);
            }
        }
        return newArray;
    }

    /**
     * Builds and posts the purchase. The payee is always the user's own code and network, while
     * beneficiary_mobile is the user's own code or the typed number. The amount is sent as the raw
     * text from eTAmount. A status_code of 1 shows the success dialog, and anything else shows the
     * server message.
     */
    public void createTransaction(final String mobileNetwork) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    salt = helper.getSalt();
                    signature = Encryption.hmac(salt, Constants.APP_KEY);

                    // When buying for the user's own number, mobileNumber keeps the code set in
                    // the confirm handler.
                    if (!isMyNumber) {
                        mobileNumber = phoneInputLayout.getPhoneNumber();
                    }

                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("app_id", Constants.APP_ID);
                    jsonBody.put("salt", salt);
                    jsonBody.put("signature", signature);
                    jsonBody.put("client_name", user.getFirst_name());
                    jsonBody.put("initiator_mobile", user.getUssd_entity_code());
                    jsonBody.put("initiator_mobile_network_code", mobileNetwork);
                    jsonBody.put("merchant_transaction_date", helper.formattedDate());
                    jsonBody.put("Payee_Mobile", user.getUssd_entity_code());
                    jsonBody.put("Payee_Mobile_Network_Code", mobileNetwork);
                    jsonBody.put("beneficiary_mobile", mobileNumber);
                    jsonBody.put("amount", eTAmount.getText().toString());
                    jsonBody.put("currency_symbol", "GHS");
                    jsonBody.put("transaction_type", "WPOS");
                    jsonBody.put("narration", "Mobile App GhanaMart Transaction");
                    jsonBody.put("wposTransChannelId", 11);


                    // Own numbers and "+233" numbers use TRANSACTION_URL. Any other number uses
                    // SOCHITEL_TRANSACTION_URL and adds the country, product and operator ids,
                    // which exist only after getProducts succeeded and a product was chosen.
                    String url;
                    if (isMyNumber) {
                        url = Constants.BASE_URL + Constants.TRANSACTION_URL;

                    } else {

                        if (phoneInputLayout.getPhoneNumber().contains("+233")) {
                            url = Constants.BASE_URL + Constants.TRANSACTION_URL;
                        } else {

                            jsonBody.put("Country_Code", operatorProducts.getCountry_id());
                            jsonBody.put("Product_ID", selectedProduct.getId());
                            jsonBody.put("Operator_ID", operatorProducts.getOperator_id());
                            url = Constants.BASE_URL + Constants.SOCHITEL_TRANSACTION_URL;
                        }
                    }

                    Log.d("Request Params : ", jsonBody.toString());

                    JSONObject response = RequestManager.getInstance().post(url, jsonBody.toString());
                    Log.d("Response : ", response.toString());

                    // A response without "status_code" or "status_message" throws JSONException
                    // and reaches the generic alert.
                    int statusCode = response.getInt("status_code");
                    String statusMssg = response.getString("status_message");

                    if (statusCode == 1) {
                        showSuccessAlert(statusMssg);
                    } else {
                        showAlertOnUIThread(statusMssg);
                    }

                } catch (JSONException ex) {
                    progressDialog.dismiss();
                    showAlertOnUIThread("Something went wrong. Please try again later.");
                }
            }
        });


    }

    /**
     * Alerts are posted to the UI thread because callers run on background threads. None is shown
     * once the user has left this screen while the request ran.
     */
    public void showAlertOnUIThread(final String message) {
        final Activity activity = getActivity();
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

    /**
     * Shows a dialog that cannot be cancelled, so OK is the only way out, and OK pops this screen
     * off the back stack after a successful purchase. Nothing is shown once the screen has been
     * left.
     */
    public void showSuccessAlert(final String message) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getFragmentManager().popBackStackImmediate();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Returns false after showing the first failing check's alert. Every path requires a non-empty
     * amount accepted by validateAmount. Only a non-"+233" number needs a chosen product, and with
     * a range product adds the min/max check; fixed-price products skip it.
     */
    public boolean validateFields() {

        // The own-number and "+233" branches run the same two amount checks and need no product.
        if (isMyNumber) {
            if (TextUtils.isEmpty(eTAmount.getText())) {
                helper.showAlert(getActivity(), "Amount should not be empty.");
                return false;
            } else if (!helper.validateAmount(eTAmount.getText().toString())) {
                helper.showAlert(getActivity(), "Invalid Amount.");
                return false;
            }

        } else {
            if (phoneInputLayout.getPhoneNumber().contains("+233")) {
                if (TextUtils.isEmpty(eTAmount.getText())) {
                    helper.showAlert(getActivity(), "Amount should not be empty.");
                    return false;
                } else if (!helper.validateAmount(eTAmount.getText().toString())) {
                    helper.showAlert(getActivity(), "Invalid Amount.");
                    return false;
                }
            } else {
                if (TextUtils.isEmpty(eTAmount.getText())) {
                    helper.showAlert(getActivity(), "Amount should not be empty.");
                    return false;
                } else if (!helper.validateAmount(eTAmount.getText().toString())) {
                    helper.showAlert(getActivity(), "Invalid Amount.");
                    return false;
                } else if (selectedProduct == null) {
                    // The number was changed to one abroad after proceeding with a "+233" one, so no
                    // products were fetched for it: Proceed shows again to fetch them.
                    proceedBtn.setVisibility(View.VISIBLE);
                    helper.showAlert(getActivity(), "Tap Proceed to choose a product for this number.");
                    return false;
                } else if (selectedProduct.getPriceType().equals("range")) {
                    // The range check runs only after validateAmount has accepted the text. For
                    // example, with min "1", max "50" and an amount of 60, the alert reads "Amount
                    // range should be in between 1 - 50" and confirm is blocked.
                    Double max = Double.parseDouble(selectedProduct.getPrice().getMax().getUser());
                    Double min = Double.parseDouble(selectedProduct.getPrice().getMin().getUser());
                    Double value = Double.parseDouble(eTAmount.getText().toString());

                    if ((value < min) || (value > max)) {
                        String range = "Amount range should be in between " + selectedProduct.getPrice().getMin().getUser() + " - " + selectedProduct.getPrice().getMax().getUser();
                        helper.showAlert(getActivity(), range);
                        return false;
                    }
                }

            }

        }

        // Reached only when no check has failed, which lets the confirm handler start the network
        // lookup.
        return true;
    }
}
