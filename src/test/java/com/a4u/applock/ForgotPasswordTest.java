/*
 * Runs the forgot-password screen against a MockWebServer that stands in for the HTTP senders.
 * Set-up points the three Retrofit clients at separate paths of that server, stores a security
 * email and a gesture, and gives the package a signature. The tests then read back the recorded
 * requests. One test covers a successful first send whose code clears the lock. Another covers
 * three failing senders tried in order. The last covers a screen recreated mid-send that must not
 * go on to the next sender.
 */
package com.a4u.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.lock.reset.EmailApiClient;
import app.lock.reset.LockUtils;
import app.lock.reset.MailApiClient;
import app.lock.reset.MailClient;
import app.lock.reset.Prefs;

import com.a4u.applock.activity.ForgotPassword;
import com.a4u.applock.activity.Splash;
import com.google.android.material.textfield.TextInputLayout;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The mail server (SMTP) is out of reach here; the HTTP senders run on a server on this machine. */
public class ForgotPasswordTest extends AppTestCase {

    /**
     * JUnit builds a new instance for each test, so every test starts and shuts down its own
     * server.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void pointSendersAtTheLocalServer() throws Exception {
        server.start();
        // Each sender gets its own base path so the assertions can tell which one a request came
        // from. These fields are set after AppTestCase has nulled them, because superclass @Before
        // methods run first.
        EmailApiClient.retrofit = retrofit("/api/");
        MailApiClient.retrofit = retrofit("/mailer/");
        MailClient.retrofit = retrofit("/v3/");
        Prefs.getInstance(app).putString(app.getString(R.string.key_security_email), "owner@example.com");
        LockUtils.saveGesture(app, dots(0, 1, 2));
        // Gives the package a fixed signature, so the request has a hash to carry. The test
        // expects twenty colon-separated hex pairs, the size of a SHA-1 digest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
    }

    /** As on a device, responses are delivered on the main thread. */
    private Retrofit retrofit(String path) {
        Handler main = new Handler(Looper.getMainLooper());
        // main::post hands every callback to the main looper, so callbacks run only when the test
        // idles it.
        return new Retrofit.Builder().baseUrl(server.url(path))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post)
                .build();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void codeSentByTheOtpServiceResetsTheLockAndWrongCodeIsRefused() throws Exception {
        // Only one response is queued, so the first sender's call succeeds.
        server.enqueue(new MockResponse().setResponseCode(200));
        ForgotPassword screen = start(ForgotPassword.class);
        assertEquals("owner@example.com", ((TextView) screen.findViewById(R.id.et_security_email)).getText().toString());
        assertFalse(screen.resetButton.isEnabled());

        click(screen.sendCodeButton);
        waitUntil(() -> screen.resetButton.isEnabled());
        // The request is already recorded once the button is enabled, so the one-second wait only
        // guards against a hang.
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/api/forgot/otp", request.getPath());
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("\"email\":\"owner@example.com\""));
        assertTrue(body, body.matches(".*\"sha\":\"([0-9a-f]{2}:){19}[0-9a-f]{2}\".*"));
        // Reads the code back from the request body. There the HTML tags around it appear as JSON
        // unicode escapes, and the doubled backslashes match one literal backslash.
        Matcher code = Pattern.compile("\\\\u003cb\\\\u003e([A-Za-z0-9]{8})\\\\u003c/b\\\\u003e").matcher(body);
        assertTrue(body, code.find());
        assertFalse(screen.sendCodeButton.isEnabled());

        screen.codeInput.setText("wrong123");
        click(screen.resetButton);
        // A wrong code puts the error on the code field and leaves the gesture in place.
        assertEquals(app.getString(R.string.msg_invalid_reset_code), ((TextInputLayout) screen.findViewById(R.id.til_reset_code)).getError().toString());
        assertTrue(LockUtils.hasGesture(app));

        screen.codeInput.setText(code.group(1));
        click(screen.resetButton);
        assertFalse(LockUtils.hasGesture(app));
        Intent splash = nextStarted();
        assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
        // The Splash start clears the task, so no screen left over from the old lock stays behind
        // it.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void whenEverySenderFailsTheErrorShowsAndTheCodeIsCleared() throws Exception {
        // One failure for each of the three senders, so each is tried in turn and every one fails.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        ForgotPassword screen = start(ForgotPassword.class);
        click(screen.sendCodeButton);
        // The eight-character code is stored before any response arrives and is cleared once every
        // sender has failed. waitUntil polls because the calls run on real threads.
        assertEquals(8, Prefs.getInstance(app).getString("verification_code").length());
        waitUntil(() -> Prefs.getInstance(app).getString("verification_code").isEmpty());

        assertEquals("/api/forgot/otp", server.takeRequest().getPath());
        RecordedRequest mailApi = server.takeRequest();
        assertEquals("/mailer/sendMail", mailApi.getPath());
        // The second sender posts form data, with the address's @ encoded as %40 and spaces as
        // %20.
        assertTrue(mailApi.getBody().readUtf8().startsWith("email=owner%40example.com&app=App%20Lock"));
        RecordedRequest mailClient = server.takeRequest();
        assertEquals("/v3/mail/send", mailClient.getPath());

        assertEquals(app.getString(R.string.msg_send_code_error), ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("", Prefs.getInstance(app).getString("verification_code"));
        assertTrue(screen.sendCodeButton.isEnabled());
        assertFalse(screen.resetButton.isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_send_code).getVisibility());
    }

    @Test
    public void turningTheScreenWhileSendingStopsTheSenders() throws Exception {
        // The five-second header delay keeps the first call open while the screen is recreated.
        server.enqueue(new MockResponse().setResponseCode(200).setHeadersDelay(5, TimeUnit.SECONDS));
        ActivityController<ForgotPassword> controller = Robolectric.buildActivity(ForgotPassword.class).setup();
        click(controller.get().sendCodeButton);
        assertEquals("/api/forgot/otp", server.takeRequest(10, TimeUnit.SECONDS).getPath());

        // recreate destroys and rebuilds the activity. For up to a second the loop then watches
        // for a second sender's request, idling so that any posted failure handling gets a chance
        // to run.
        controller.recreate();
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end && server.getRequestCount() == 1) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, server.getRequestCount());
        // The rebuilt screen starts with the send button enabled, since no send is running for it.
        assertTrue(controller.get().sendCodeButton.isEnabled());
    }
}
