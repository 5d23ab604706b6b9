<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://melrinex.com/tags" prefix="m" %>
<html>
<head><title>melrinex tag library</title></head>
<body>
<p><m:uppercase>Welcome to the tag library</m:uppercase></p>
<p>Total: <m:currencyFormatter amount="1234.5"/></p>
</body>
</html>
