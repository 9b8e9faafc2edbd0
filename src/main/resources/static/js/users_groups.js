// The Users & Groups screen (admin): users with their groups, and the groups.
(function () {
	var $ = function (id) { return document.getElementById(id); };
	var groups = [];

	function row(body, texts, actions) {
		var tr = body.insertRow();
		texts.forEach(function (text) { tr.insertCell().textContent = text; });
		var td = tr.insertCell();
		Object.keys(actions).forEach(function (name) {
			var b = document.createElement('button');
			b.type = 'button';
			b.textContent = name;
			b.onclick = actions[name];
			td.appendChild(b);
		});
	}

	function open(form, values) {
		document.querySelectorAll('form.edit').forEach(function (f) { f.classList.add('hidden'); });
		form.reset();
		Object.keys(values).forEach(function (key) {
			var el = form.elements[key];
			if (el && el.type === 'checkbox') el.checked = values[key];
			else if (el) el.value = values[key] == null ? '' : values[key];
		});
		form.querySelector('.status').textContent = '';
		form.classList.remove('hidden');
	}

	function remove(url, status) {
		if (!confirm('Delete?')) return;
		rest('DELETE', url).then(function (answer) {
			showStatus(status, answer);
			load();
		}, function (err) { showStatus(status, err); });
	}

	function load() {
		rest('GET', 'rest/groups').then(function (list) {
			groups = list;
			$('groups').innerHTML = '';
			list.forEach(function (g) {
				row($('groups'), [g.name, g.enabled ? 'yes' : 'no'], {
					Edit: function () { open($('groupForm'), g); },
					Delete: function () { remove('rest/groups/' + g.id, $('groupsStatus')); }
				});
			});
			return rest('GET', 'rest/users');
		}).then(function (list) {
			$('users').innerHTML = '';
			list.forEach(function (u) {
				var names = (u.groups || []).map(function (g) { return g.name; }).sort().join(', ');
				row($('users'), [u.name, u.email, u.role, names], {
					Edit: function () { open($('userForm'), u); },
					Groups: function () { editGroups(u); },
					Delete: function () { remove('rest/users/' + u.id, $('usersStatus')); }
				});
			});
		}, function (err) { showStatus($('usersStatus'), err); });
	}

	function editGroups(user) {
		var form = $('userGroupsForm'), choices = form.querySelector('.choices');
		open(form, {id: user.id});
		form.querySelector('.title').textContent = 'Groups of ' + user.name;
		choices.innerHTML = '';
		var own = (user.groups || []).map(function (g) { return g.id; });
		groups.forEach(function (g) {
			var label = document.createElement('label'), box = document.createElement('input');
			box.type = 'checkbox';
			box.value = g.id;
			box.checked = own.indexOf(g.id) >= 0;
			label.appendChild(document.createTextNode(g.name));
			label.appendChild(box);
			choices.appendChild(label);
		});
	}

	function save(form, url, body) {
		var id = form.elements.id.value;
		return rest(id ? 'PUT' : 'POST', id ? url + '/' + id : url, body || formData(form)).then(function () {
			form.classList.add('hidden');
			load();
		}, function (err) { showStatus(form.querySelector('.status'), err); });
	}

	$('userForm').onsubmit = function (e) { e.preventDefault(); save(this, 'rest/users'); };
	$('groupForm').onsubmit = function (e) { e.preventDefault(); save(this, 'rest/groups'); };
	$('userGroupsForm').onsubmit = function (e) {
		e.preventDefault();
		var ids = Array.prototype.filter.call(this.querySelectorAll('.choices input'), function (box) {
			return box.checked;
		}).map(function (box) { return Number(box.value); });
		var form = this;
		rest('PUT', 'rest/users/' + form.elements.id.value + '/groups', {groups: ids}).then(function () {
			form.classList.add('hidden');
			load();
		}, function (err) { showStatus(form.querySelector('.status'), err); });
	};
	$('addUser').onclick = function () { open($('userForm'), {role: 'USER'}); };
	$('addGroup').onclick = function () { open($('groupForm'), {enabled: true}); };
	document.querySelectorAll('.cancel').forEach(function (b) {
		b.onclick = function () { b.form.classList.add('hidden'); };
	});
	load();
})();
