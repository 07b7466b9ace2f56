/*
 * Drives Login and Register through their views against the server that AppTest starts. Each test
 * then checks three things: which activity a click starts, which toast or dialog appears, and what
 * changed in the user data on the server and in the app's login flag. Each test begins logged out
 * and uses its own random account name, so the tests do not share an account.
 */
package com.free.jzds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.AVUser;

import com.free.jzds.ui.app.AgreementDetail;
import com.free.jzds.ui.app.Login;
import com.free.jzds.ui.app.Register;
import com.free.jzds.ui.first.FirstAdd;
import com.free.jzds.ui.first.FirstDetail;
import com.free.jzds.ui.second.SecondAdd;
import com.free.jzds.ui.second.SecondDetail;
import com.free.jzds.ui.third.ThirdList1;
import com.free.jzds.ui.third.ThirdList2;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, the agreement, and the login gate of the add, detail and "my" screens. */
public class AccountTest extends AppTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own name: "r" plus the
     * first eight hex digits of a random UUID, such as "r3f9a01bc".
     */
    private final String name = "r" + UUID.randomUUID().toString().substring(0, 8);

    private Login login(String account, String password) {
        // setup takes the activity through create, start and resume, so its views exist before the
        // fields are filled in.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Only the click happens here. Checks that need no server, like the empty-field toast, can
        // be read at once, and callers wait for the rest.
        login.findViewById(R.id.login_bt).performClick();
        return login;
    }

    private Register register(String account, String password, String repeat) {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        ((EditText) register.findViewById(R.id.register_account)).setText(account);
        ((EditText) register.findViewById(R.id.register_password)).setText(password);
        ((EditText) register.findViewById(R.id.register_password_repeat)).setText(repeat);
        register.findViewById(R.id.register_save_bt).performClick();
        return register;
    }

    /**
     * Polls the shadow application's queue of started activities until one arrives. Each
     * nextStarted call takes one entry off the queue, so the first non-null intent is kept in a
     * one-slot array, which the lambda can assign although it cannot assign a local.
     */
    private Intent waitForStarted() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    @Test
    public void registerSignsUpOnTheServerThenOpensLogin() {
        Register register = register(name, "password1", "password1");
        // Registering does not count as logging in, so the test logs in through the SDK itself to
        // prove the account exists on the server with that password.
        assertEquals(Login.class.getName(), waitForStarted().getComponent().getClassName());
        assertTrue(register.isFinishing());
        assertEquals(name, await(AVUser.logIn(name, "password1")).getUsername());
    }

    @Test
    public void loginSetsTheFlagAndOpensMainActivity() {
        register(name, "password1", "password1");
        // Takes the Login intent that registration started off the queue, so the next
        // waitForStarted sees only what the login starts.
        waitForStarted();
        Login login = login(name, "password1");
        assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertEquals(Constant.LOGIN, app.getLoginState());
        assertEquals(name, AVUser.getCurrentUser().getUsername());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginTellsAnEmptyFieldAnUnknownUserAndAWrongPasswordApart() {
        // The empty password is caught without a server call, so the toast can be read without
        // waiting.
        login(name, "");
        assertEquals(app.getString(R.string.login_account_cannot_empty), ShadowToast.getTextOfLatestToast());
        // Nothing has been registered under this name yet, so the server does not know it. After
        // registering, the same name with a wrong password must get a different toast.
        login(name, "password1");
        waitForToast(R.string.login_account_notexist);
        register(name, "password1", "password1");
        waitForStarted();
        login(name, "password2");
        waitForToast(R.string.login_password_invalid);
        // Neither failed login may set the flag.
        assertEquals(Constant.NOT_LOGIN, app.getLoginState());
    }

    @Test
    public void registerChecksAccountPasswordAndRepeatThenATakenName() {
        // Each row holds the account, the password, the repeat and the alert message expected: an
        // empty account, a sixteen-character password and a repeat that differs.
        for (String[] form : Arrays.asList(
                new String[] {"", "password1", "password1", app.getString(R.string.register_account_invalid)},
                new String[] {name, "password12345678", "password12345678", app.getString(R.string.register_password_invalid)},
                new String[] {name, "password1", "password2", app.getString(R.string.register_repassword_invalid)})) {
            register(form[0], form[1], form[2]);
            assertEquals(form[3], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        // No rejected form may start an activity.
        assertEquals(null, nextStarted());
        register(name, "password1", "password1");
        waitForStarted();
        // Registering the same name a second time is refused by the server and ends in the service
        // error toast.
        register(name, "password1", "password1");
        waitForToast(R.string.service_exception);
    }

    @Test
    public void loginAndRegisterLinkToEachOtherAndToTheAgreement() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // started reads the queue right after the click, so these links must start their activity
        // at once, without a server call.
        assertEquals(Register.class.getName(), started(login.findViewById(R.id.register_bt)).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), started(login.findViewById(R.id.back_bt)).getComponent().getClassName());
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        assertEquals(Login.class.getName(), started(register.findViewById(R.id.has_account_link)).getComponent().getClassName());
        assertEquals(AgreementDetail.class.getName(),
                started(register.findViewById(R.id.agreement_detail_bt)).getComponent().getClassName());
        Intent back = started(register.findViewById(R.id.back_bt));
        assertEquals(Login.class.getName(), back.getComponent().getClassName());
        // Masks out the other flags, so only CLEAR_TOP is checked. That flag brings an existing
        // Login back to the top instead of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void agreementShowsItsTextAndGoesBackToRegister() {
        AgreementDetail agreement = Robolectric.buildActivity(AgreementDetail.class).setup().get();
        assertEquals(app.getString(R.string.agreement_text), ((TextView) agreement.findViewById(R.id.content)).getText().toString());
        assertEquals(Register.class.getName(), started(agreement.findViewById(R.id.back_bt)).getComponent().getClassName());
    }

    @Test
    public void gatedScreensOpenLoginWhileNotLoggedIn() {
        for (Class<? extends Activity> gated : Arrays.asList(FirstAdd.class, FirstDetail.class,
                SecondAdd.class, SecondDetail.class, ThirdList1.class, ThirdList2.class)) {
            // Nobody is logged in, so each gated screen must hand over to Login while it is being
            // set up.
            Activity activity = Robolectric.buildActivity(gated,
                    new Intent(app, gated).putExtra("src", "1")).setup().get();
            // The queue is read right after setup without waiting, so the redirect has to happen
            // during creation.
            assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

}
