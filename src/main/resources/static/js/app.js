// Shared by the pages: REST calls with the CSRF token, and the answer shown beside a form.
function meta(name) {
	return document.querySelector('meta[name="' + name + '"]').content;
}

// Resolves with the JSON answer; rejects with RestExceptionHandler's JSON (message, fieldErrors).
function rest(method, url, body) {
	var headers = {};
	headers[meta('_csrf_header')] = meta('_csrf');
	var opts = {method: method, headers: headers, credentials: 'same-origin'};
	if (body instanceof FormData) {
		opts.body = body;
	} else if (method !== 'GET') {
		headers['Content-Type'] = 'application/json';
		opts.body = JSON.stringify(body || {});
	}
	return fetch(url, opts).then(function (resp) {
		return resp.json().catch(function () {
			return {message: resp.status + ' ' + resp.statusText};
		}).then(function (json) {
			if (!resp.ok) throw json;
			return json;
		});
	});
}

// Shows a RestActionStatus or an error answer with its field errors.
function showStatus(el, answer) {
	el.classList.toggle('success', !!answer.success);
	el.classList.toggle('error', !answer.success);
	el.textContent = (answer.message || '') + (answer.fieldErrors || []).map(function (f) {
		return '\n' + f.field + ': ' + f.defaultMessage;
	}).join('');
}

// Reads a form's named fields into an object; checkboxes give true or false.
function formData(form) {
	var data = {};
	Array.prototype.forEach.call(form.elements, function (el) {
		if (el.name) data[el.name] = el.type === 'checkbox' ? el.checked : el.value;
	});
	return data;
}
