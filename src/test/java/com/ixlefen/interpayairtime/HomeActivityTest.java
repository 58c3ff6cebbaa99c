/*
 * Drives HomeActivity under Robolectric with a saved user and a remembered mobile and PIN,
 * clicking through each home button and checking what the fragments send and show. Canned replies
 * are set up before the click that sends the request, and the request bodies read back with sent
 * are checked field by field. Helpers open a fragment and wait for it, type into the phone field,
 * and assert the return to the home buttons. The tests cover the own-number, other-Ghana-number
 * and abroad purchase flows, PIN change, leaving a screen before its reply arrives, and the order
 * of the field checks.
 */
package com.ixlefen.interpayairtime;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlefen.interpayairtime.Activities.HomeActivity;
import com.ixlefen.interpayairtime.Fragmetns.AboutUsFragment;
import com.ixlefen.interpayairtime.Fragmetns.ChangePINFragment;
import com.ixlefen.interpayairtime.Fragmetns.DetailsFragment;
import com.ixlefen.interpayairtime.ServiceClient.PrefsManager;
import com.ixlefen.interpayairtime.Utilities.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends TestSupport {

    /**
     * Network lookup reply naming mtn; the transaction carries it upper-cased.
     */
    static final String MTN = "{\"status_code\":1,\"status_message\":\"ok\",\"mobile_network\":\"mtn\"}";
    static final String DONE = "{\"status_code\":1,\"status_message\":\"Transaction successful. Ref TX1.\"}";
    /**
     * Three products for country GB and operator 101: two Airtime and one Data. The first, id 11,
     * is a range of 5 to 60; the others are fixed at 25 and 20.
     */
    static final String PRODUCTS = "{\"status_code\":1,\"status_message\":\"ok\",\"country_id\":\"GB\",\"operator_id\":\"101\","
            + "\"Get_Opr_Products\":["
            + "{\"id\":\"11\",\"name\":\"Airtime 5 - 60\",\"priceType\":\"range\",\"price\":{\"Min\":{\"User\":\"5\"},\"Max\":{\"User\":\"60\"}},\"productType\":{\"name\":\"Airtime\"}},"
            + "{\"id\":\"12\",\"name\":\"Data 1 GB\",\"priceType\":\"fixed\",\"price\":{\"user\":\"25\"},\"productType\":{\"name\":\"Data\"}},"
            + "{\"id\":\"13\",\"name\":\"Airtime 20\",\"priceType\":\"fixed\",\"price\":{\"user\":\"20\"},\"productType\":{\"name\":\"Airtime\"}}]}";

    HomeActivity home;

    @Before
    public void logIn() throws Exception {
        PrefsManager.getSharedInstance().saveHTUser(new JSONObject(USER));
        PrefsManager.getSharedInstance().saveMobileAndPIN("0241234567", "1234");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Waits because the fragment commit is asynchronous, then checks the buttons were hidden
     * before returning the fragment.
     */
    Fragment open(int button) throws Exception {
        home.findViewById(button).performClick();
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        assertEquals(View.GONE, home.findViewById(R.id.homeButtons).getVisibility());
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The phone field is taken as the first child of phone_input_layout rather than by its own id.
     */
    void typeNumber(String number) {
        ((EditText) ((ViewGroup) home.findViewById(R.id.phone_input_layout)).getChildAt(0)).setText(number);
    }

    EditText amount() {
        return home.findViewById(R.id.eTAmount);
    }

    void backToHome() {
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeButtons).getVisibility());
    }

    @Test
    public void eachFragmentShowsOnTheBackStackAndBackReturns() throws Exception {
        assertTrue(open(R.id.aboutUsBtn) instanceof AboutUsFragment);
        home.onBackPressed();
        backToHome();
        assertTrue(open(R.id.changePinBtn) instanceof ChangePINFragment);
        home.onBackPressed();
        assertTrue(open(R.id.otherNumberBtn) instanceof DetailsFragment);
        typeNumber("0201234567");
        home.findViewById(R.id.proceedBtn).performClick();
        home.findViewById(R.id.backBtn).performClick();
        backToHome();
    }

    @Test
    public void buyAirtimeForMyNumber() throws Exception {
        open(R.id.myNumberBtn);
        // The saved 0241234567 is shown in server form: +233 followed by its last nine digits.
        assertEquals("+233241234567", ((TextView) home.findViewById(R.id.tvMobile)).getText().toString());
        amount().setText("10");
        // One reply for the network lookup and one for the transaction, in the order the confirm
        // click sends them.
        reply(MTN, DONE);
        assertEquals("Transaction successful. Ref TX1.", alertAfterClick(home, R.id.confirmBtn));
        assertEquals("+233241234567", sent(Constants.GET_MOBILE_NETWORK).getString("mobile_number"));
        JSONObject transaction = sent(Constants.TRANSACTION_URL);
        // For the user's own number the initiator and beneficiary are the same.
        assertEquals("+233241234567 +233241234567 MTN 10", transaction.getString("initiator_mobile") + " "
                + transaction.getString("beneficiary_mobile") + " " + transaction.getString("Payee_Mobile_Network_Code")
                + " " + transaction.getString("amount"));
        clickOk();
        backToHome();
    }

    @Test
    public void buyAirtimeForAnotherGhanaNumber() throws Exception {
        open(R.id.otherNumberBtn);
        // Spaces are accepted and dropped: the beneficiary arrives as +233201234567.
        typeNumber("020 123 4567");
        home.findViewById(R.id.proceedBtn).performClick();
        assertEquals(View.VISIBLE, amount().getVisibility());
        // Two decimal places reach the request as typed.
        amount().setText("5.50");
        reply(MTN, DONE);
        assertEquals("Transaction successful. Ref TX1.", alertAfterClick(home, R.id.confirmBtn));
        sent(Constants.GET_MOBILE_NETWORK);
        JSONObject transaction = sent(Constants.TRANSACTION_URL);
        assertEquals("+233201234567 5.50", transaction.getString("beneficiary_mobile") + " " + transaction.getString("amount"));
    }

    /** Proceeds with a number abroad and waits until the products are listed and the first one chosen. */
    void showProducts() throws Exception {
        open(R.id.otherNumberBtn);
        typeNumber("+447911123456");
        // The products reply is queued before Proceed because that click sends the request.
        reply(PRODUCTS);
        home.findViewById(R.id.proceedBtn).performClick();
        // A number outside Ghana is sent unchanged as msisdn.
        assertEquals("+447911123456", sent(Constants.PRODUCTS_URL).getString("msisdn"));
        await(() -> amount().getVisibility() == View.VISIBLE);
    }

    @Test
    public void buyAirtimeAbroadWithRangeAndFixedProducts() throws Exception {
        showProducts();
        Spinner types = home.findViewById(R.id.spProductType);
        Spinner names = home.findViewById(R.id.spProductName);
        // Two types because both Airtime products share one entry; two names because only the
        // first type's products are listed.
        assertEquals(2, types.getAdapter().getCount());
        assertEquals(2, names.getAdapter().getCount());
        assertEquals("Amount range 5 - 60", amount().getHint().toString());
        // 60 is the upper bound and is accepted, so the range is inclusive.
        amount().setText("60");
        reply(MTN, DONE);
        assertEquals("Transaction successful. Ref TX1.", alertAfterClick(home, R.id.confirmBtn));
        sent(Constants.GET_MOBILE_NETWORK);
        JSONObject transaction = sent(Constants.SOCHITEL_TRANSACTION_URL);
        // Abroad the transaction goes to the other URL, carrying the reply's country_id GB and
        // operator_id 101 and the chosen product id 11.
        assertEquals("+447911123456 GB 11 101 60", transaction.getString("beneficiary_mobile") + " "
                + transaction.getString("Country_Code") + " " + transaction.getString("Product_ID") + " "
                + transaction.getString("Operator_ID") + " " + transaction.getString("amount"));

        clickOk();
        showProducts();
        ((Spinner) home.findViewById(R.id.spProductName)).setSelection(1);
        await(() -> amount().getText().toString().equals("20"));
        assertFalse(amount().isEnabled());
        ((Spinner) home.findViewById(R.id.spProductType)).setSelection(1);
        await(() -> amount().getText().toString().equals("25"));
        assertEquals(1, ((Spinner) home.findViewById(R.id.spProductName)).getAdapter().getCount());
    }

    @Test
    public void changePin() throws Exception {
        open(R.id.changePinBtn);
        changePinFrom("1234", "5678");
        reply("{\"status_code\":1,\"status_message\":\"ok\"}");
        assertEquals("Pin change successfully.", alertAfterClick(home, R.id.btnPINSubmit));
        JSONObject update = sent(Constants.UPDATE_USER_URL);
        // The update carries the user's ussdEntityId 7, the saved mobile in server form and the
        // new PIN.
        assertEquals("7 +233241234567 5678", update.getString("ussdEntityId") + " " + update.getString("mobile") + " " + update.getString("pin"));
        clickOk();
        assertTrue(home.isFinishing());
        // Remember me fills in the new PIN on the login screen.
        assertEquals("5678", PrefsManager.getSharedInstance().getPIN());
    }

    void changePinFrom(String oldPin, String newPin) {
        type(home, R.id.eTOldPin, oldPin);
        type(home, R.id.eTNewPin, newPin);
        type(home, R.id.eTConfirmNewPin, newPin);
    }

    @Test
    public void leavingBeforeTheReplyKeepsTheNewPinAndCrashesNothing() throws Exception {
        open(R.id.changePinBtn);
        changePinFrom("1234", "5678");
        home.findViewById(R.id.btnPINSubmit).performClick();
        sent(Constants.UPDATE_USER_URL);
        // Back is pressed while the update is still waiting for its reply.
        home.onBackPressed();
        reply("{\"status_code\":1,\"status_message\":\"ok\"}");
        open(R.id.otherNumberBtn);
        typeNumber("+447911123456");
        home.findViewById(R.id.proceedBtn).performClick();
        // The app's requests run one after another: this one goes out once the PIN reply is handled.
        sent(Constants.PRODUCTS_URL);
        home.onBackPressed();
        reply(PRODUCTS);
        open(R.id.changePinBtn);
        changePinFrom("5678", "4321");
        reply("{\"status_code\":1,\"status_message\":\"ok\"}");
        assertEquals("Pin change successfully.", alertAfterClick(home, R.id.btnPINSubmit));
    }

    @Test
    public void aboutUsShowsItsText() throws Exception {
        // The fragment's root view is itself the TextView holding the about_us string.
        View about = open(R.id.aboutUsBtn).getView();
        assertEquals(home.getString(R.string.about_us), ((TextView) about).getText().toString());
    }

    @Test
    public void detailsChecksAmountNumberRangeAndReplies() throws Exception {
        open(R.id.otherNumberBtn);
        typeNumber("0201234567");
        home.findViewById(R.id.proceedBtn).performClick();
        amount().setText("5");
        // After proceeding with a Ghana number, typing a foreign one makes Confirm ask for Proceed
        // again.
        typeNumber("+447911123456");
        assertEquals("Tap Proceed to choose a product for this number.", alertAfterClick(home, R.id.confirmBtn));
        assertEquals(View.VISIBLE, home.findViewById(R.id.proceedBtn).getVisibility());
        typeNumber("12345");
        assertEquals("Invalid mobile number.", alertAfterClick(home, R.id.proceedBtn));
        typeNumber("+33612345678");
        // A status_code of 0 shows the server's own message.
        reply("{\"status_code\":0,\"status_message\":\"No products.\"}");
        assertEquals("No products.", alertAfterClick(home, R.id.proceedBtn));
        sent(Constants.PRODUCTS_URL);
        home.onBackPressed();
        showProducts();
        amount().setText("");
        assertEquals("Amount should not be empty.", alertAfterClick(home, R.id.confirmBtn));
        amount().setText("0");
        assertEquals("Invalid Amount.", alertAfterClick(home, R.id.confirmBtn));
        // One cent beyond either end of the 5 to 60 range is refused.
        amount().setText("60.01");
        assertEquals("Amount range should be in between 5 - 60", alertAfterClick(home, R.id.confirmBtn));
        amount().setText("4.99");
        assertEquals("Amount range should be in between 5 - 60", alertAfterClick(home, R.id.confirmBtn));
        amount().setText("5");
        // The lookup succeeds, but a mobile_network of the text null counts as an invalid number.
        reply("{\"status_code\":1,\"status_message\":\"ok\",\"mobile_network\":\"null\"}");
        assertEquals("Invalid mobile number.", alertAfterClick(home, R.id.confirmBtn));
        reply(MTN, "{\"status_code\":0,\"status_message\":\"Insufficient funds.\"}");
        assertEquals("Insufficient funds.", alertAfterClick(home, R.id.confirmBtn));
    }

    @Test
    public void changePinChecksComeInOrder() throws Exception {
        open(R.id.changePinBtn);
        type(home, R.id.eTOldPin, "1111");
        assertEquals("Please enter correct old pin.", alertAfterClick(home, R.id.btnPINSubmit));
        type(home, R.id.eTOldPin, "1234");
        assertEquals("Enter new pin number.", alertAfterClick(home, R.id.btnPINSubmit));
        type(home, R.id.eTNewPin, "1234");
        assertEquals("New pin must be different from old pin.", alertAfterClick(home, R.id.btnPINSubmit));
        type(home, R.id.eTNewPin, "567");
        assertEquals("Pin number must be 4 digits.", alertAfterClick(home, R.id.btnPINSubmit));
        type(home, R.id.eTNewPin, "5678");
        assertEquals("Enter confirm pin number.", alertAfterClick(home, R.id.btnPINSubmit));
        type(home, R.id.eTConfirmNewPin, "5687");
        assertEquals("Confirm pin doesn't match with new pin number.", alertAfterClick(home, R.id.btnPINSubmit));
        // No failed check lets a request through.
        assertEquals(0, server.getRequestCount());
    }
}
