<html><head><title>Remove certificates</title></head>
<body>
<h2>Remove certificates</h2>
<p>This removes the server certificates from the gateway's WTLS data.
<form method="post" action="/webadmin/jsp/csr/input.jsp">
<input type="hidden" name="module" value="4">
<input type="hidden" name="state" value="0">
<input type="hidden" name="code" value="4">
<button type="submit" name="next.x" value="1">Next</button>
<button type="submit" name="cancel.x" value="1">Cancel</button>
</form>
</body></html>
