<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.quametix.app.sessions.actions.ShowSessionAction, com.quametix.framework.web.*" %>
<% ShowSessionAction m = (ShowSessionAction) ActionModel.getModel(request); %>
<!DOCTYPE html>
<html>
<head><title>Home</title>
<meta name="csrf-token" content="<%= JspUtils.eh(m.csrf) %>"></head>
<body>
<p>Signed in as <%= JspUtils.eh(m.user) %></p>
</body>
</html>
