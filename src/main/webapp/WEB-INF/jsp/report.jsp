<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Report</title></head>
<body>
<%-- The HTML of the preview (htmlReport) or of the statistic report (htmlCode), unescaped. --%>
<s:property value="htmlReport" escapeHtml="false" /><s:property value="htmlCode" escapeHtml="false" />
</body>
</html>
