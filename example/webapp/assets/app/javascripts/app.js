// The example's script: forms marked ajax="true" are sent with XMLHttpRequest; the framework then
// answers a redirect, or 400 with {"errors": [{"message"}, {"param", "message"}, ...]} whose
// messages are shown in the "<param>.err" span next to each field.
document.addEventListener('submit', function (e) {
  var form = e.target;
  if (form.getAttribute('ajax') !== 'true') return;
  e.preventDefault();
  var xhr = new XMLHttpRequest();
  xhr.open('POST', form.action);
  xhr.setRequestHeader('X-Requested-With', 'XMLHttpRequest');
  xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
  xhr.onload = function () {
    if (xhr.status !== 400) { window.location = xhr.responseURL; return; }
    JSON.parse(xhr.responseText).errors.forEach(function (err) {
      var span = err.param && document.getElementById(err.param + '.err');
      if (span) span.textContent = err.message;
    });
  };
  xhr.send(new URLSearchParams(new FormData(form)).toString());
});
