/*
 * Drives HttpAppClient against the embedded example application through a subclass that sets the
 * server address, the session routes and the credentials. A good login fetches a page inside
 * loginLogout, and a wrong password is expected to fail with a 401.
 */
package com.quametix.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quametix.app.configweb.Routes;
import com.quametix.framework.web.ext.WebAppFixture;

import org.apache.http.util.EntityUtils;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpAppClientTest {

    static class ExampleClient extends HttpAppClient<ExampleClient> {
        ExampleClient(String email, String password) throws Exception {
            super(true);
            urlPrefix = "http://localhost:" + WebAppFixture.port;
            loginRoute = Routes.sessions.create;
            logoutRoute = Routes.sessions.delete;
            csrfExtractRoute = Routes.sessions.show;
            loginEmailId = email;
            passwd = password;
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        WebAppFixture.start();
    }

    @Test
    public void logsInFetchesAPageWithTheSessionCookieAndLogsOut() throws Exception {
        ExampleClient c = new ExampleClient("demo@example.com", "demo-password");
        c.loginLogout(() -> {
            // A 36-character CSRF token is expected once login has run.
            assertEquals(36, c.csrf.length());
            String page = EntityUtils.toString(c.exec(Routes.sessions.show, false, true).getEntity());
            assertTrue(page, page.contains("Signed in as demo@example.com"));
            return null;
        });
        // loginLogout is expected to have logged out again after the callback returned.
        assertFalse(c.loggedIn);
    }

    @Test
    public void aWrongPasswordFailsTheLogin() throws Exception {
        ExampleClient c = new ExampleClient("demo@example.com", "wrong");
        // Catching Throwable also catches fail()'s AssertionError, whose message is null, so the
        // check below throws and the test still fails if login wrongly succeeds.
        try {
            c.login();
            fail();
        } catch (Throwable e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Wrong status code 401"));
        }
        assertFalse(c.loggedIn);
    }
}
