<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.quametix.framework.error.CBException, com.quametix.framework.web.JspUtils" %>
<% CBException ex = (CBException) request.getAttribute("__EXCEPTION__"); %>
<!DOCTYPE html>
<html>
<head><title>Error</title></head>
<body>
<h1>Sorry, something went wrong</h1>
<p class="error"><%= ex == null ? "" : JspUtils.eh(ex.dispErrMsg()) %></p>
</body>
</html>
