<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.quametix.app.configweb.Routes, com.quametix.framework.web.*, com.quametix.framework.web.FlashManager.FlashType" %>
<%@ taglib prefix="f" uri="/WEB-INF/tlds/form.tld" %>
<% ActionModel m = ActionModel.getModel(request); FlashMap flash = m.flash(); %>
<!DOCTYPE html>
<html>
<head><title>New lead</title>
<%= com.quametix.app.config.Assets.app_css.content %><%= com.quametix.app.config.Assets.app_js.content %></head>
<body>
<h1>New lead</h1>
<% if (flash != null && flash.get(FlashType.NOTICE) != null) { %>
<p class="notice"><%= JspUtils.eh(flash.get(FlashType.NOTICE)) %></p>
<% } %>
<f:form rtarget="<%= Routes.leads.create %>">
  <f:text name="lead.name" label="Name"/>
  <f:email name="lead.email" label="Email"/>
  <f:select-country name="lead.country" label="Country"/>
  <f:date name="lead.follow_up_on" label="Follow up on"/>
  <f:currency name="lead.budget" label="Budget"/>
  <f:select-enum name="lead.status" label="Status"/>
  <f:submit label="Save"/>
</f:form>
</body>
</html>
