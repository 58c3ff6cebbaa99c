/*
 * Drives LoginActivity under Robolectric: a valid login sends the number in server form, saves the
 * user and opens HomeActivity, while a wrong PIN, an unknown number, a server message and a
 * non-JSON reply each end in an alert. It also checks that Remember me restores or clears the
 * fields across pause and resume, and that the field checks run in a fixed order without sending
 * anything.
 */
package com.ixlefen.interpayairtime;

import android.widget.CheckBox;
import android.widget.EditText;

import com.ixlefen.interpayairtime.Activities.HomeActivity;
import com.ixlefen.interpayairtime.Activities.LoginActivity;
import com.ixlefen.interpayairtime.ServiceClient.PrefsManager;
import com.ixlefen.interpayairtime.Utilities.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends TestSupport {

    /**
     * Built as a field initialiser, so JUnit's fresh instance per test gives each test its own
     * activity; the controller is kept for pause and resume.
     */
    ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
    LoginActivity login = controller.get();

    void typeLogin(String mobile, String pin) {
        type(login, R.id.eTMobile, mobile);
        type(login, R.id.eTPassword, pin);
    }

    @Test
    public void loginWithMobileAndPinOpensHome() throws Exception {
        reply(USER);
        typeLogin("0241234567", "1234");
        login.findViewById(R.id.btnLogin).performClick();

        // The typed 0241234567 is searched as +233241234567.
        assertEquals("+233241234567", sent(Constants.SEARCH_USER_URL).getString("ussd_entity_code"));
        opened(login, HomeActivity.class);
        // The found user is saved, with ussdEntityId 7 from the USER reply.
        assertEquals("7", PrefsManager.getSharedInstance().getHTUser().getUssdEntityId());
    }

    @Test
    public void loginRefusesWrongPinUnknownNumberAndShowsServerMessage() throws Exception {
        // The USER reply's PIN is 1234, so 9999 is refused and home never opens.
        typeLogin("0241234567", "9999");
        reply(USER);
        assertEquals("Invalid PIN Number.", alertAfterClick(login, R.id.btnLogin));
        // With status 0 and a null message, a fixed not-registered text is shown instead.
        reply("{\"status_code\":0,\"status_message\":null,\"Pin\":null}");
        assertEquals("Mobile number is not registered.", alertAfterClick(login, R.id.btnLogin));
        reply("{\"status_code\":0,\"status_message\":\"Account locked.\",\"Pin\":null}");
        assertEquals("Account locked.", alertAfterClick(login, R.id.btnLogin));
        // A reply that is not JSON falls back to the generic error.
        reply("Service Unavailable");
        assertEquals("Something went wrong. Please try again later.", alertAfterClick(login, R.id.btnLogin));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberMeFillsFieldsWhenScreenComesBackAndUncheckingClears() {
        typeLogin("0241234567", "1234");
        CheckBox remember = login.findViewById(R.id.checkBox);
        remember.performClick();
        typeLogin("", "");
        // Pausing and resuming refills the cleared fields from what Remember me saved.
        controller.pause().resume();
        assertEquals("0241234567", ((EditText) login.findViewById(R.id.eTMobile)).getText().toString());
        assertEquals("1234", ((EditText) login.findViewById(R.id.eTPassword)).getText().toString());

        // Unchecking clears the saved mobile and PIN, so the next resume leaves the fields empty.
        remember.performClick();
        controller.pause().resume();
        assertFalse(remember.isChecked());
        assertEquals("", ((EditText) login.findViewById(R.id.eTMobile)).getText().toString());
        assertEquals("", PrefsManager.getSharedInstance().getPIN());
    }

    @Test
    public void fieldChecksComeInOrderAndSendNothing() throws Exception {
        assertEquals("Mobile should not be empty.", alertAfterClick(login, R.id.btnLogin));
        typeLogin("02412345", "");
        assertEquals("Invalid mobile number.", alertAfterClick(login, R.id.btnLogin));
        typeLogin("0241234567", "");
        assertEquals("Enter valid PIN.", alertAfterClick(login, R.id.btnLogin));
        typeLogin("0241234567", "123");
        assertEquals("Pin number must be 4 digits.", alertAfterClick(login, R.id.btnLogin));
        // Remember me only keeps valid fields.
        assertEquals("Pin number must be 4 digits.", alertAfterClick(login, R.id.checkBox));
        // The box stays unchecked when the fields fail their checks.
        assertFalse(((CheckBox) login.findViewById(R.id.checkBox)).isChecked());
        assertEquals(0, server.getRequestCount());
    }
}
