/*
 * Exercises the front controller over HTTP against the embedded example application. It covers
 * showing the lead form, a valid post that redirects with a flash notice, an incomplete Ajax post
 * answered with JSON errors, and an unknown path answered with an error page or JSON. A last test
 * regenerates the routes file, which must come out unchanged. WebAppFixture's client never follows
 * redirects, so the 302 can be inspected.
 */
package com.quametix.framework.web.ext;

import static com.quametix.framework.web.ext.WebAppFixture.form;
import static com.quametix.framework.web.ext.WebAppFixture.req;
import static com.quametix.framework.web.ext.WebAppFixture.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quametix.framework.env.Env;
import com.quametix.framework.env.dev.ModelGenerator;
import com.quametix.framework.web.RouteImpl;

import java.io.File;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class FrontControllerTest {

    @BeforeClass
    public static void web() throws Exception {
        WebAppFixture.start();
    }

    @Test
    public void formIsShownSavedWithANoticeAndRefusedWhenIncomplete() throws Exception {
        HttpClient c = WebAppFixture.client();
        HttpResponse<String> page = send(c, req("/leads/new"));
        assertEquals(200, page.statusCode());
        assertTrue(page.body(), page.body().contains("action=\"/leads/create\""));

        HttpResponse<String> saved = send(c, req("/leads/create").header("Content-Type", "application/x-www-form-urlencoded")
                .POST(form("lead.name=Acme&lead.email=sales%40acme.example&lead.country=US")));
        assertEquals(302, saved.statusCode());
        assertEquals("/leads/new", saved.headers().firstValue("Location").get());
        // the browser sends the flash cookie back (domain "localhost" is not one Java's CookieManager keeps)
        String flash = saved.headers().firstValue("Set-Cookie").get().split(";")[0];
        assertTrue(send(c, req("/leads/new").header("Cookie", flash)).body().contains("Lead Acme is saved"));

        HttpResponse<String> refused = send(c, req("/leads/create").header("Content-Type", "application/x-www-form-urlencoded")
                .header("X-Requested-With", "XMLHttpRequest").POST(form("lead.name=+&lead.country=US")));
        assertEquals(400, refused.statusCode());
        // Index 1 is read, so another error is expected ahead of the name error.
        JSONObject err = new JSONObject(refused.body()).getJSONArray("errors").getJSONObject(1);
        assertEquals("lead.name", err.getString("param"));
        assertEquals("cannot be blank", err.getString("message"));
    }

    @Test
    public void unknownPathGetsTheErrorPageOrJsonForAjax() throws Exception {
        HttpClient c = WebAppFixture.client();
        HttpResponse<String> html = send(c, req("/no/such/page"));
        assertEquals(404, html.statusCode());
        assertTrue(html.body(), html.body().contains("<h1>Sorry, something went wrong</h1>"));
        HttpResponse<String> json = send(c, req("/no/such/page").header("X-Requested-With", "XMLHttpRequest"));
        assertEquals(404, json.statusCode());
        assertEquals("Sorry, we couldn't find that page",
                new JSONObject(json.body()).getJSONArray("errors").getJSONObject(0).getString("message"));
    }

    @Test
    public void actionUtilRegeneratesTheRoutesOfTheActions() throws Exception {
        File routes = new File(RouteImpl.getRoutesJavaFile());
        String before = FileUtils.readFileToString(routes, "UTF-8");
        // The file is emptied first, so an equal file afterwards shows that the generator rewrote
        // it rather than leaving it untouched.
        FileUtils.write(routes, "", "UTF-8");
        try {
            ModelGenerator.main(new String[] {"-action-models"});
        } finally {
            String after = FileUtils.readFileToString(routes, "UTF-8");
            FileUtils.write(routes, before, "UTF-8");
            assertEquals(before, after);
        }
        assertTrue(Env.inst.APP_SRC_DIR, before.contains("r(\"leads.create\", false, \"/leads/create\")"));
    }
}
