<html><head><title>Confirmation</title></head>
<body>
<h2>Confirmation</h2>
<p>${bean.message}
<p><a href="${bean.yesUrl}">Yes</a> <a href="${bean.noUrl}">No</a>
</body></html>
