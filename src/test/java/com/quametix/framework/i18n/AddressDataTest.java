/*
 * Checks the country, state, postal code and region lookups on US and Canadian data, and that
 * CountriesJsGen prints the states as a JavaScript variable. The last test swaps System.out for a
 * buffer to capture that output and puts the original back in finally.
 */
package com.quametix.framework.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quametix.framework.data.CountriesJsGen;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Test;

public class AddressDataTest {

    @Test
    public void countryIsFoundByCodesAndNameAndEuMembershipIsKnown() throws Exception {
        // A country is found by its two-letter code, its three-letter code and its upper-case
        // English name.
        assertEquals("DEU", CountryData.getCountryData("DE").alpha3);
        assertEquals("CA", CountryData.countriesByAlpha3().get("CAN").alpha2);
        assertEquals("US", CountryData.countriesByName().get("UNITED STATES").alpha2);
        assertTrue(CountryData.isEU("FR"));
        assertFalse(CountryData.isEU("US"));
        // For Greece the VAT prefix EL differs from the country code GR.
        assertEquals("EL", CountryData.vatCountryCode("GR"));
    }

    @Test
    public void usAndCanadianAddressesAreChecked() throws Exception {
        assertEquals("California", StateCodeData.getStateName("US", "CA"));
        assertEquals("British Columbia", StateCodeData.getStateName("CA", "BC"));
        assertTrue("94105-1234".matches(PostalCodeData.postalCodes().get("US").pattern));
        assertTrue("K1A 0B1".matches(PostalCodeData.postalCodes().get("CA").pattern));
        // String.matches needs the whole string to fit, so a code one character short fails.
        assertFalse("K1A 0B".matches(PostalCodeData.postalCodes().get("CA").pattern));

        // The region is found from a lower-case full name as well as from a code, with null as the
        // third argument in both calls.
        RegionData.RegionInfo ny = RegionData.getRegionInfo("US", "new york", null);
        assertEquals("NY", ny.stateCode);
        RegionData.RegionInfo qc = RegionData.getRegionInfo("CA", "QC", null);
        assertEquals("Quebec", qc.state);
        assertEquals("QC", qc.stateCode);
        // NY is a US code, so it is not valid for Canada.
        assertFalse(RegionData.isValidStateCode("CA", "NY"));
    }

    @Test
    public void countriesJsGenPrintsTheStatesAsAScript() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            CountriesJsGen.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String out = buf.toString("UTF-8").trim();
        assertTrue(out, out.startsWith("var countries = {") && out.endsWith("};"));
        // The JSON is the text between the variable prefix and the final semicolon.
        JSONObject json = new JSONObject(out.substring("var countries = ".length(), out.length() - 1));
        assertEquals("Texas", json.getJSONObject("US").getString("TX"));
        assertEquals("Nunavut", json.getJSONObject("CA").getString("NU"));
    }
}
