/*
 * Calls the leads microservice of the running web app through the MscRequest client and checks one
 * result and two kinds of error. req builds a request to the fixture's port for a leads action.
 * The test expects get to return an MscResult on success and to throw an MscException on an error
 * status.
 */
package com.quametix.framework.microservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quametix.framework.microservice.client.MscRequest;
import com.quametix.framework.microservice.client.MscResult;
import com.quametix.framework.microservice.client.exceptions.MscException;
import com.quametix.framework.microservice.client.exceptions.MscInvalidRequestException;
import com.quametix.framework.web.ext.WebAppFixture;

import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

public class MscRequestTest {

    @BeforeClass
    public static void web() throws Exception {
        WebAppFixture.start();
    }

    static MscRequest req(String action) {
        return new MscRequest().server("http://localhost:" + WebAppFixture.port).endPoint("leads", action);
    }

    @Test
    public void microServiceAnswersItsResultOrItsErrors() throws Exception {
        // ZZ matches no leads, so the count stays 0 whatever other tests have created.
        MscResult r = req("count").param("country", "ZZ").get();
        assertEquals(200, r.httpCode);
        assertEquals("ZZ", r.jsonObj.getString("country"));
        assertEquals(0, r.jsonObj.getInt("count"));

        try {
            // An unknown key sent with Basic authentication gives 401 and the same error code the
            // REST API answers.
            req("count").header("Authorization", "Basic " + Base64.getEncoder().encodeToString("not_the_key_01:".getBytes())).get();
            fail();
        } catch (MscException ex) {
            assertEquals(401, ex.httpStatusCode);
            assertEquals("api_authentication_invalid_key", ex.error.getString("error_code"));
        }
        try {
            // An unknown action must throw the invalid-request subtype with 404. Any other
            // MscException escapes the catch and fails the test.
            req("no_such_action").get();
            fail();
        } catch (MscInvalidRequestException ex) {
            assertEquals(404, ex.httpStatusCode);
        }
    }
}
