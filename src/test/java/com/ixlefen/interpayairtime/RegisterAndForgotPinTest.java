/*
 * Drives the registration and forgotten-PIN flows under Robolectric, starting from the login
 * screen. A user search decides whether to go on, a one-time code is requested and then typed, and
 * a new PIN is confirmed before the account is created or updated and the login screen opens. It
 * also checks the alerts for a found or missing user and for a failed code request, that the found
 * user's PIN never reaches the log, and the order of the field checks on all four screens.
 */
package com.ixlefen.interpayairtime;

import com.ixlefen.interpayairtime.Activities.ConfirmPinActivity;
import com.ixlefen.interpayairtime.Activities.ForgotPinActivity;
import com.ixlefen.interpayairtime.Activities.LoginActivity;
import com.ixlefen.interpayairtime.Activities.PinValidationActivity;
import com.ixlefen.interpayairtime.Activities.RegisterActivity;
import com.ixlefen.interpayairtime.Utilities.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class RegisterAndForgotPinTest extends TestSupport {

    /**
     * A search reply with no user: registration goes on with it, while forgot-PIN stops.
     */
    static final String NOT_FOUND = "{\"status_code\":0,\"status_message\":null,\"Pin\":null}";
    /**
     * Code request reply; its code 4321 is what the helper types on the validation screen.
     */
    static final String CODE = "{\"status_code\":1,\"status_message\":\"sent\",\"code\":\"4321\"}";
    static final String OK = "{\"status_code\":1,\"status_message\":\"done\"}";

    /** Types the one-time code and the new PIN twice, and returns the alert that ends the flow. */
    String confirmCodeAndPin(android.app.Activity from) throws Exception {
        // The code typed matches the CODE reply, and the new PIN is typed the same twice.
        PinValidationActivity validation = opened(from, PinValidationActivity.class);
        type(validation, R.id.eTPin, "4321");
        validation.findViewById(R.id.confirmPinBtn).performClick();
        ConfirmPinActivity confirm = opened(validation, ConfirmPinActivity.class);
        type(confirm, R.id.eTPin, "5678");
        type(confirm, R.id.eTConfirmPin, "5678");
        // One reply, for the request the submit click sends.
        reply(OK);
        String alert = alertAfterClick(confirm, R.id.btnSubmit);
        clickOk();
        // After OK, the confirm screen starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        return alert;
    }

    @Test
    public void registerCreatesAccountWithChosenPin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.registerBtn).performClick();
        RegisterActivity register = opened(login, RegisterActivity.class);
        type(register, R.id.etFirstName, "Kofi");
        type(register, R.id.etLastName, "Mensah");
        type(register, R.id.eTMobile, "0551234567");
        // Search reply first, then the code reply, in the order the confirm click sends the
        // requests.
        reply(NOT_FOUND, CODE);
        register.findViewById(R.id.confirmBtn).performClick();

        assertEquals("+233551234567", sent(Constants.SEARCH_USER_URL).getString("ussd_entity_code"));
        assertEquals("+233551234567", sent(Constants.SEND_AUTH_URL).getString("mobile"));
        assertEquals("Successfully created account. Please login to continue.", confirmCodeAndPin(register));
        // The account is created with the server-form number, both names and the PIN chosen on the
        // confirm screen.
        JSONObject created = sent(Constants.REGISTER_USER_URL);
        assertEquals("+233551234567 Kofi Mensah 5678", created.getString("ussd_entity_code") + " "
                + created.getString("firstName") + " " + created.getString("lastName") + " " + created.getString("pin"));
    }

    @Test
    public void forgottenPinIsReset() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPinBtn).performClick();
        ForgotPinActivity forgot = opened(login, ForgotPinActivity.class);
        // The toolbar's back arrow leads up to the login screen.
        assertEquals(LoginActivity.class.getName(), forgot.getSupportParentActivityIntent().getComponent().getClassName());
        type(forgot, R.id.eTMobile, "0241234567");
        // The search finds USER, so the code request goes out.
        reply(USER, CODE);
        forgot.findViewById(R.id.btnConfirm).performClick();

        assertEquals("+233241234567", sent(Constants.SEARCH_USER_URL).getString("ussd_entity_code"));
        sent(Constants.SEND_AUTH_URL);
        assertEquals("Pin reset successfully. Please login to continue.", confirmCodeAndPin(forgot));
        JSONObject update = sent(Constants.UPDATE_USER_URL);
        // The update carries the found user's id 7 and first name with the new PIN.
        assertEquals("7 Ama 5678", update.getString("ussdEntityId") + " " + update.getString("firstName") + " " + update.getString("pin"));
    }

    @Test
    public void searchResultDecidesWhetherToGoOn() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.etFirstName, "Ama");
        type(register, R.id.etLastName, "Owusu");
        type(register, R.id.eTMobile, "0241234567");
        reply(USER);
        // A found user stops registration.
        assertEquals("Mobile number already registered. Please try different one.", alertAfterClick(register, R.id.confirmBtn));
        // That user's PIN stays out of the log.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains("\"Pin\""));
        }
        // No user is found, but the code request fails and its message is shown.
        reply(NOT_FOUND, "{\"status_code\":0,\"status_message\":\"SMS gateway down.\"}");
        assertEquals("SMS gateway down.", alertAfterClick(register, R.id.confirmBtn));

        ForgotPinActivity forgot = Robolectric.buildActivity(ForgotPinActivity.class).setup().get();
        type(forgot, R.id.eTMobile, "0551234567");
        // Forgot-PIN with no user shows the invalid-number alert and opens nothing.
        reply(NOT_FOUND);
        assertEquals("Invalid mobile number.", alertAfterClick(forgot, R.id.btnConfirm));
        assertEquals(null, shadowOf(forgot).getNextStartedActivity());
    }

    @Test
    public void fieldChecksComeInOrder() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("Enter first name.", alertAfterClick(register, R.id.confirmBtn));
        type(register, R.id.etFirstName, "Ama");
        assertEquals("Enter last name.", alertAfterClick(register, R.id.confirmBtn));
        type(register, R.id.etLastName, "Owusu");
        assertEquals("Mobile should not be empty.", alertAfterClick(register, R.id.confirmBtn));
        // +233 followed by a leading 0 is one digit too long and is refused.
        type(register, R.id.eTMobile, "+2330241234567");
        assertEquals("Invalid mobile number.", alertAfterClick(register, R.id.confirmBtn));

        ForgotPinActivity forgot = Robolectric.buildActivity(ForgotPinActivity.class).setup().get();
        assertEquals("Mobile should not be empty.", alertAfterClick(forgot, R.id.btnConfirm));
        type(forgot, R.id.eTMobile, "12345");
        assertEquals("Invalid mobile number.", alertAfterClick(forgot, R.id.btnConfirm));

        // The validation screen compares the typed code with its authCode extra.
        PinValidationActivity validation = Robolectric.buildActivity(PinValidationActivity.class,
                new android.content.Intent().putExtra("authCode", "4321")).setup().get();
        assertEquals("Enter pin number.", alertAfterClick(validation, R.id.confirmPinBtn));
        type(validation, R.id.eTPin, "4322");
        assertEquals("Entered pin doesn't match.Please try different one.", alertAfterClick(validation, R.id.confirmPinBtn));

        ConfirmPinActivity confirm = Robolectric.buildActivity(ConfirmPinActivity.class,
                new android.content.Intent().putExtra("mobile", "+233241234567")).setup().get();
        // The confirm screen checks presence, length, confirmation and match, in that order.
        assertEquals("Enter pin number.", alertAfterClick(confirm, R.id.btnSubmit));
        type(confirm, R.id.eTPin, "12345");
        assertEquals("Pin number must be 4 digits.", alertAfterClick(confirm, R.id.btnSubmit));
        type(confirm, R.id.eTPin, "1234");
        assertEquals("Enter confirm pin number.", alertAfterClick(confirm, R.id.btnSubmit));
        type(confirm, R.id.eTConfirmPin, "1243");
        assertEquals("Confirm pin doesn't match with new pin number.", alertAfterClick(confirm, R.id.btnSubmit));
        // None of the four screens sends a request while a check fails.
        assertEquals(0, server.getRequestCount());
    }
}
