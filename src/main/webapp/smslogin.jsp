<%@ page contentType="text/html;charset=UTF-8" %>
<html>
<head><title>短信登录</title></head>
<body>
<p id="error"><%= request.getAttribute("error") == null ? "" : request.getAttribute("error") %></p>
<form method="post" action="/servlets/binserv/Userlogin">
  手机号 <input name="usrphone" id="usrphone">
  <button type="button" onclick="sendHash()">获取验证码</button> <span id="message"></span><br>
  验证码 <input name="smshash"><br>
  <input type="submit" value="登录">
</form>
<script>
function sendHash(){
  fetch('/control/command?command=nds.smslogin.SendHash', {method: 'POST', body: JSON.stringify({phpnum: document.getElementById('usrphone').value})})
    .then(function(r){ return r.json(); })
    .then(function(a){ document.getElementById('message').textContent = a.message || (a.data && a.data.message) || ''; });
}
</script>
</body>
</html>
