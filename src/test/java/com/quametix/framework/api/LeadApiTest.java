/*
 * Exercises the leads REST endpoint of a running web app over HTTP. It covers listing with
 * filters, paging and sorting, creation and lookup by id, parameter and key errors, and JSONP
 * wrapping. The class-level setup starts the shared fixture and posts three leads, api_c, api_a
 * and api_b, in that order, and the list assertions depend on that order. Every authenticated
 * request goes through auth, which sends the key as the Basic user with an empty password. names
 * also asserts status 200 before reading the list.
 */
package com.quametix.framework.api;

import static com.quametix.framework.web.ext.WebAppFixture.form;
import static com.quametix.framework.web.ext.WebAppFixture.req;
import static com.quametix.framework.web.ext.WebAppFixture.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quametix.framework.web.ext.WebAppFixture;

import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class LeadApiTest {

    /**
     * This is the key the running app accepts in these tests; it is sent only as the user part of
     * Basic authentication.
     */
    static final String KEY = "test_abcdefghij0123456789";
    static HttpClient c;

    @BeforeClass
    public static void web() throws Exception {
        WebAppFixture.start();
        c = WebAppFixture.client();
        for (String n : new String[] {"api_c", "api_a", "api_b"}) {
            // The leads are posted as c, a, b. An unsorted list therefore returns them in creation
            // order rather than by name, which the first page assertion relies on.
            assertEquals(200, post("name=" + n + "&country=CA&status=contacted").statusCode());
        }
    }

    static HttpRequest.Builder auth(HttpRequest.Builder r, String user) {
        // Encoding "user:" leaves the password empty. getBytes uses the platform default charset,
        // which matters only for non-ASCII keys.
        return r.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":").getBytes()));
    }

    static HttpResponse<String> get(String query) throws Exception {
        return send(c, auth(req("/api/v1/leads" + query), KEY));
    }

    static HttpResponse<String> post(String body) throws Exception {
        // The body must already be form-encoded, as the %40 for the @ in
        // createdLeadIsRetrievedById shows.
        return send(c, auth(req("/api/v1/leads"), KEY).header("Content-Type", "application/x-www-form-urlencoded").POST(form(body)));
    }

    /**
     * Encodes bracketed parameter names such as name[in] and JSON array values for use in a query
     * string.
     */
    static String q(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static List<String> names(HttpResponse<String> resp) {
        assertEquals(resp.body(), 200, resp.statusCode());
        // Each list item wraps the record under a lead key, so the name is read two levels down.
        JSONArray list = new JSONObject(resp.body()).getJSONArray("list");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            names.add(list.getJSONObject(i).getJSONObject("lead").getString("name"));
        }
        return names;
    }

    @Test
    public void listPagesFiltersAndSorts() throws Exception {
        // Restricting the list to the three setup names keeps leads created by other tests, such
        // as api_new, out of the pages and orderings.
        String filter = "?" + q("name[in]") + "=" + q("[\"api_a\",\"api_b\",\"api_c\"]");
        HttpResponse<String> page1 = get(filter + "&limit=2");
        assertEquals(List.of("api_c", "api_a"), names(page1));
        // The server's next_offset string is passed back, encoded, as offset. The second page
        // holds the one remaining lead and has no next_offset, which marks the last page.
        String offset = new JSONObject(page1.body()).getString("next_offset");
        HttpResponse<String> page2 = get(filter + "&limit=2&offset=" + q(offset));
        assertEquals(List.of("api_b"), names(page2));
        assertFalse(new JSONObject(page2.body()).has("next_offset"));

        // With the is operator, the filter matches one exact name.
        assertEquals(List.of("api_b"), names(get("?" + q("name[is]") + "=api_b")));
        assertEquals(List.of("api_a", "api_b", "api_c"), names(get(filter + "&" + q("sort_by[asc]") + "=name")));
        assertEquals(List.of("api_c", "api_b", "api_a"), names(get(filter + "&" + q("sort_by[desc]") + "=name")));
    }

    @Test
    public void createdLeadIsRetrievedById() throws Exception {
        HttpResponse<String> created = post("name=api_new&email=x%40y.example&country=GB&status=won");
        JSONObject lead = new JSONObject(created.body()).getJSONObject("lead");
        assertEquals("won", lead.getString("status"));
        HttpResponse<String> fetched = send(c, auth(req("/api/v1/leads/" + lead.getString("id")), KEY));
        assertEquals(200, fetched.statusCode());
        // Comparing the serialized objects checks the whole fetched record against the created
        // one, not just its id.
        assertEquals(lead.toString(), new JSONObject(fetched.body()).getJSONObject("lead").toString());
        // An id that does not exist answers 404.
        assertEquals(404, send(c, auth(req("/api/v1/leads/lead_none"), KEY)).statusCode());
    }

    @Test
    public void invalidParamsAndKeysAnswerTheirErrors() throws Exception {
        // A missing name returns the failing parameter and the error type along with the code.
        JSONObject missing = error(post("country=US"), 400);
        assertEquals("param_required", missing.getString("error_code"));
        assertEquals("name", missing.getString("param"));
        assertEquals("invalid_request", missing.getString("type"));
        // A non-numeric limit gives wrong_format, and like is an operator the name filter refuses.
        assertEquals("wrong_format", error(get("?limit=many"), 400).getString("error_code"));
        assertEquals("not_in_allowed_values", error(get("?" + q("name[like]") + "=a"), 400).getString("error_code"));

        // The three 401 cases are no Authorization header, a scheme other than Basic, and a Basic
        // key the server does not know.
        assertEquals("api_authentication_required", error(send(c, req("/api/v1/leads")), 401).getString("error_code"));
        assertEquals("api_authentication_wrong_format",
                error(send(c, req("/api/v1/leads").header("Authorization", "Bearer 0123456789abc")), 401).getString("error_code"));
        assertEquals("api_authentication_invalid_key",
                error(send(c, auth(req("/api/v1/leads"), "wrong_0123456789")), 401).getString("error_code"));
    }

    /**
     * Asserts the status, showing the body in the failure message, and then parses the body as the
     * error object.
     */
    static JSONObject error(HttpResponse<String> resp, int status) {
        assertEquals(resp.body(), status, resp.statusCode());
        return new JSONObject(resp.body());
    }

    @Test
    public void jsonpCallbackWrapsTheBody() throws Exception {
        String body = get("?limit=1&callback=show").body();
        // With a callback, the body reads show(<json>, 200); here show( is 5 characters and ",
        // 200);" is 7, so the JSON lies between those two offsets.
        assertEquals("show(", body.substring(0, 5));
        assertEquals(", 200);", body.substring(body.length() - 7));
        assertEquals(1, new JSONObject(body.substring(5, body.length() - 7)).getJSONArray("list").length());
    }
}
