<html><head><title>Certificates removed</title></head>
<body>
<h2>Certificates removed</h2>
<p>The server certificates have been removed from the gateway's WTLS data.
<p><a href="/webadmin/jsp/csr/input.jsp">Back</a>
</body></html>
