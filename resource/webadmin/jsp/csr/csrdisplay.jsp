<html><head><title>Certificate signing requests</title></head>
<body>
<h2>Certificate signing requests</h2>
<p>Send these requests to your Certifying Authority.
<h3>512 bits</h3><pre>${bean.csr512}</pre>
<h3>768 bits</h3><pre>${bean.csr768}</pre>
<h3>1024 bits</h3><pre>${bean.csr1024}</pre>
<p><a href="/webadmin/jsp/csr/input.jsp">Back</a>
</body></html>
