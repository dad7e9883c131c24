<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.quametix.framework.web.*, com.quametix.framework.web.FlashManager.FlashType" %>
<% ActionModel m = ActionModel.getModel(request); FlashMap flash = m.flash(); %>
<!DOCTYPE html>
<html>
<head><title>New lead</title></head>
<body>
<h1>New lead</h1>
<% if (flash != null && flash.get(FlashType.NOTICE) != null) { %>
<p class="notice"><%= JspUtils.eh(flash.get(FlashType.NOTICE)) %></p>
<% } %>
<form method="post" action="<%= request.getContextPath() %>/leads/create">
  <label>Name <input type="text" name="lead.name"></label>
  <label>Email <input type="text" name="lead.email"></label>
  <label>Country <input type="text" name="lead.country"></label>
  <input type="submit" value="Save">
</form>
</body>
</html>
