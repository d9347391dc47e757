<html><head><title>${bean.label}</title></head>
<body>
<h2>${bean.label}</h2>
<ul>
<li><a href="/webadmin/jsp/csr/input.jsp?module=2&code=0">Request certificates</a></li>
<li><a href="/webadmin/jsp/csr/input.jsp?module=3&code=0">Use certificates</a></li>
<li><a href="/webadmin/jsp/csr/input.jsp?module=1&code=0">Self signed certificates</a></li>
<li><a href="/webadmin/jsp/csr/input.jsp?module=4&code=0">Remove certificates</a></li>
</ul>
</body></html>
