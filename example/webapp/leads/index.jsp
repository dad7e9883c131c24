<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.quametix.app.configweb.Routes, com.quametix.app.leads.actions.IndexLeadAction, com.quametix.app.models.Tables, com.quametix.framework.web.*" %>
<%@ taglib prefix="tbl" uri="/WEB-INF/tlds/table.tld" %>
<%@ taglib prefix="c" uri="/WEB-INF/tlds/component.tld" %>
<% IndexLeadAction m = (IndexLeadAction) ActionModel.getModel(request); %>
<!DOCTYPE html>
<html>
<head><title>Leads</title>
<%= com.quametix.app.config.Assets.app_css.content %></head>
<body>
<c:bodytitle linkText="New lead" linkRoute="<%= Routes.leads.neww %>">Leads</c:bodytitle>
<c:rightnav><c:a rhref="<%= Routes.leads.neww %>" checkRoles="false">Add a lead</c:a></c:rightnav>
<div class="right-nav"><%= request.getAttribute("_rightNav") %></div>
<c:dt label="Leads shown" value="<%= String.valueOf(m.result.size()) %>"/>
<c:opt_a href="<%= m.tv.exportAsCSVURL(m) %>" cssClass="export">Export CSV</c:opt_a>
<c:role notInRole="<%= Role.SUPER_ADMIN %>"><p class="role">Shown to all but super admins.</p></c:role>
<c:popup id="help" heading="About leads" removeSubmit="true">Leads are people who may buy.</c:popup>
<tbl:options_form tableConfig="<%= m.tv %>">
  <tbl:search_text placeHolder="Search by name"/>
  <tbl:sort_select/>
  <tbl:filter_select/>
</tbl:options_form>
<tbl:table tableResult="<%= m.result %>">
  <tbl:row><tbl:cell qname="<%= Tables.qleads.name %>"/><tbl:cell qname="<%= Tables.qleads.country %>"/><tbl:cell qname="<%= Tables.qleads.status %>"/></tbl:row>
</tbl:table>
<tbl:nav_div tableResult="<%= m.result %>">
  <tbl:nav_link nav="prev"/> <tbl:nav_from_to info="from"/>-<tbl:nav_from_to info="to"/> <tbl:nav_link nav="next"/>
</tbl:nav_div>
</body>
</html>
