<html><head><title>Error</title></head>
<body>
<h2>Error</h2>
<p>${bean.message}
<p><a href="${bean.backUrl}">Back</a>
</body></html>
