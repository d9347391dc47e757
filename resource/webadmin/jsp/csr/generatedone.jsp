<html><head><title>WTLS data generated</title></head>
<body>
<h2>WTLS data generated</h2>
<p>The server certificates are in the gateway's WTLS data.
<p><a href="/webadmin/jsp/csr/input.jsp">Back</a>
</body></html>
