// The Settings screen (admin): a boolean setting is sent only when it is checked.
(function () {
	var form = document.getElementById('settingsForm');
	form.onsubmit = function (e) {
		e.preventDefault();
		var data = {};
		Array.prototype.forEach.call(form.elements, function (el) {
			if (el.name && (el.type !== 'checkbox' || el.checked)) data[el.name] = el.type === 'checkbox' ? 'true' : el.value;
		});
		var status = form.querySelector('.status');
		rest('POST', 'settings', data).then(function (answer) {
			showStatus(status, answer);
		}, function (err) { showStatus(status, err); });
	};
})();
