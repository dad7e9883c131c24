/*
 * Starts the web application fixture, inserts seven leads whose names share the prefix "tv_", and
 * checks over HTTP the HTML that the /leads pages render and the CSV they export. The expected
 * strings copy the rendered markup exactly, spacing included, so any change to the tags' output
 * breaks these tests.
 */
package com.quametix.components;

import static com.quametix.framework.web.ext.WebAppFixture.req;
import static com.quametix.framework.web.ext.WebAppFixture.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quametix.app.models.Lead;
import com.quametix.framework.web.ext.WebAppFixture;

import java.net.http.HttpClient;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

public class ComponentsWebTest {

    static HttpClient c;

    @BeforeClass
    public static void web() throws Exception {
        WebAppFixture.start();
        c = WebAppFixture.client();
        // Each row is name, country and status. The export below shows status 1 as "new" and 2 as
        // "contacted"; only echo and golf have status 3.
        String[][] leads = {{"tv_delta", "US", "1"}, {"tv_alpha", "CA", "2"}, {"tv_echo", "US", "3"}, {"tv_bravo", "GB", "1"},
            {"tv_golf", "US", "3"}, {"tv_charlie", "CA", "1"}, {"tv_foxtrot", "US", "2"}};
        for (String[] l : leads) {
            Lead lead = new Lead().name(l[0]).country(l[1]).status(Integer.valueOf(l[2]));
            lead.externalId("lead_" + l[0]);
            lead.dbInsert();
        }
    }

    static String page(String query) throws Exception {
        // Callers pass text starting with "&", so the search term stays "tv_" and the rest adds
        // more parameters; page("") is the plain first page.
        return send(c, req("/leads?leads.search=tv_" + query)).body();
    }

    static List<String> names(String html) {
        List<String> l = new ArrayList<>();
        Matcher m = Pattern.compile("<td  colName=\"leads.name\" ><span >(tv_[a-z]+)").matcher(html);
        while (m.find()) {
            l.add(m.group(1));
        }
        return l;
    }

    @Test
    public void formTagsRenderTheFieldsWithLabelsAndErrorPlaces() throws Exception {
        String html = send(c, req("/leads/new")).body();
        assertTrue(html, html.contains("<label  class=\"cb-form-label\"  for=\"lead.name\" >Name*</label>"));
        assertTrue(html.contains("<input  id=\"lead.name\"  name=\"lead.name\"  class=\"cb-input-field\"  type=\"text\""));
        assertTrue(html.contains("name=\"lead.follow_up_on\"  class=\"cb-input-field cb-date-field\""));
        assertTrue(html.contains("<span  class=\"cb-currency-field\" >$<input  id=\"lead.budget\""));
        assertTrue(html.contains("<option  value=\"CA\"  class=\"cb-select-opt\" >Canada</option>"));
        assertTrue(html.contains("<select id=\"lead.status\""));
        assertTrue(html.contains("<span id='lead.name.err'  class=\"cb-fielderr-msg\" >"));
        assertTrue(html, html.contains("\"lead.name\":{\"presence\":{\"message\":\"cannot be blank\"}"));
    }

    @Test
    public void tableViewSearchesSortsPagesFiltersAndExports() throws Exception {
        // Rows come two per page in insertion order: delta and alpha are the first two inserted,
        // and offset 2 gives the third and fourth, echo and bravo.
        assertEquals(List.of("tv_delta", "tv_alpha"), names(page("")));
        String html = page("&leads.offset=2");
        assertEquals(List.of("tv_echo", "tv_bravo"), names(html));
        // From the second page, the navigation links back to offset 0 and on to offset 4, and the
        // range reads 3-4.
        assertTrue(html.contains("leads.offset=0\" >") && html.contains("leads.offset=4\" >"));
        assertTrue(html, html.contains("<span class=\"cb-table-nav-fromto\" >3</span>-<span class=\"cb-table-nav-fromto\" >4</span>"));
        assertEquals(List.of("tv_golf", "tv_foxtrot"), names(page("&leads.sort=leads.name_DESC")));
        // The filter parameters decode to filter[column][1]=leads[status], filter[cond][1]=is and
        // filter[input][1]=3, which leaves echo and golf.
        assertEquals(List.of("tv_echo", "tv_golf"),
                names(page("&max_id=1&filter%5Bcolumn%5D%5B1%5D=leads%5Bstatus%5D&filter%5Bcond%5D%5B1%5D=is&filter%5Binput%5D%5B1%5D=3")));

        String csv = send(c, req("/leads?tbl_export_as=CSV&leads.search=tv_&leads.sort=leads.name_ASC")).body();
        assertTrue(csv, csv.startsWith("\"Name\",\"Country\",\"Status\"\r\n\"tv_alpha\",\"CA\",\"contacted\"\r\n\"tv_bravo\",\"GB\",\"new\"\r\n"));
        // A header plus one line per lead gives eight lines, so the export holds all seven "tv_"
        // leads rather than one two-row page.
        assertEquals(8, csv.split("\r\n").length);
    }

    @Test
    public void componentTagsRender() throws Exception {
        String html = page("");
        assertTrue(html, html.contains("<h1 class='cb-heading-left'>Leads</h1>"));
        assertTrue(html.contains("<div class=\"right-nav\"><a href=\"/leads/new\"  class=\"\"  id=\"leads.new\" >Add a lead</a></div>"));
        // The count of two matches the two-row page.
        assertTrue(html.contains("<dt>Leads shown</dt><dd class=\"\" >2</dd>"));
        assertTrue(html.contains(">Export CSV</a>"));
        assertTrue(html.contains("<p class=\"role\">Shown to all but super admins.</p>"));
        assertTrue(html.contains("<h1 id=\"cb-popup-heading\" >About leads</h1>"));
    }
}
