// The Personal screen: own name, e-mail and password.
(function () {
	var form = document.getElementById('personalForm');
	form.onsubmit = function (e) {
		e.preventDefault();
		var status = form.querySelector('.status');
		rest('PUT', 'rest/personal', formData(form)).then(function (answer) {
			showStatus(status, answer);
		}, function (err) { showStatus(status, err); });
	};
})();
