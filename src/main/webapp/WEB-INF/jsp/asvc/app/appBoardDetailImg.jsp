<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- one image of a board post; the handler gives imgUrl and imgAlt HTML-escaped --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width"><title>${imgAlt}</title></head>
<body><img src="${imgUrl}" alt="${imgAlt}" style="max-width: 100%"></body></html>
