// The Passwords screen: list, search, filter, sort and page the items; reveal, add, edit, delete, import.
(function () {
	var PERSONAL = '\u263APERSONAL\u263A';
	var state = {page: 0, limit: 20, sortName: 'id', sortDirection: 'desc'};
	var $ = function (id) { return document.getElementById(id); };
	var itemForm = $('itemForm'), importForm = $('importForm');

	function cell(row, text) {
		var td = row.insertCell();
		td.textContent = text == null ? '' : text;
		return td;
	}

	function button(td, text, action) {
		var b = document.createElement('button');
		b.type = 'button';
		b.textContent = text;
		b.onclick = action;
		td.appendChild(b);
	}

	function load() {
		var params = new URLSearchParams({name: $('search').value, page: state.page, limit: state.limit,
			sortName: state.sortName, sortDirection: state.sortDirection});
		if ($('filter').value) params.append('groups', $('filter').value);
		rest('GET', 'rest/items?' + params).then(function (list) {
			var body = $('items');
			body.innerHTML = '';
			list.items.forEach(function (item) {
				var row = body.insertRow();
				['type', 'server', 'url', 'description'].forEach(function (f) { cell(row, item[f]); });
				cell(row, item.groupName === PERSONAL ? 'Personal' : item.groupName);
				var user = cell(row, ''), pass = cell(row, ''), actions = cell(row, '');
				button(actions, 'Reveal', function () {
					rest('GET', 'rest/creds?items=' + item.id).then(function (creds) {
						user.textContent = creds.length ? creds[0].username : '';
						pass.textContent = creds.length ? creds[0].password : '';
					}, function (err) { showStatus($('listStatus'), err); });
				});
				button(actions, 'Edit', function () { edit(item.id); });
				button(actions, 'Delete', function () {
					if (!confirm('Delete ' + item.server + '?')) return;
					rest('DELETE', 'rest/items/' + item.id).then(function (answer) {
						showStatus($('listStatus'), answer);
						load();
					}, function (err) { showStatus($('listStatus'), err); });
				});
			});
			$('pageInfo').textContent = 'Page ' + (list.pages ? state.page + 1 : 0) + ' of ' + list.pages
				+ ', ' + list.totalCount + ' items';
			$('prev').disabled = state.page === 0;
			$('next').disabled = state.page + 1 >= list.pages;
		}, function (err) { showStatus($('listStatus'), err); });
	}

	function open(form) {
		[itemForm, importForm].forEach(function (f) { f.classList.toggle('hidden', f !== form); });
		form.querySelector('.status').textContent = '';
	}

	function edit(id) {
		rest('GET', 'rest/items/' + id).then(function (item) {
			open(itemForm);
			itemForm.reset();
			Object.keys(item).forEach(function (key) {
				if (itemForm.elements[key] && item[key] != null) itemForm.elements[key].value = item[key];
			});
			if (item.groupId == null) itemForm.elements.groupId.value = '-1';
		}, function (err) { showStatus($('listStatus'), err); });
	}

	itemForm.onsubmit = function (e) {
		e.preventDefault();
		var data = formData(itemForm);
		var call = data.id ? rest('PUT', 'rest/items/' + data.id, data) : rest('POST', 'rest/items', data);
		call.then(function () {
			itemForm.classList.add('hidden');
			load();
		}, function (err) { showStatus(itemForm.querySelector('.status'), err); });
	};

	importForm.onsubmit = function (e) {
		e.preventDefault();
		rest('POST', 'import_items', new FormData(importForm)).then(function (answer) {
			showStatus(importForm.querySelector('.status'), answer);
			load();
		}, function (err) { showStatus(importForm.querySelector('.status'), err); });
	};

	itemForm.elements.type.oninput = function () {
		var name = itemForm.elements.type.value;
		if (!name) return;
		rest('GET', 'rest/items/types/name/' + encodeURIComponent(name)).then(function (resp) {
			$('types').innerHTML = '';
			resp.results.forEach(function (r) {
				var option = document.createElement('option');
				option.value = r.text;
				$('types').appendChild(option);
			});
		});
	};

	document.querySelectorAll('.cancel').forEach(function (b) {
		b.onclick = function () { b.form.classList.add('hidden'); };
	});
	document.querySelectorAll('th[data-sort]').forEach(function (th) {
		th.onclick = function () {
			var name = th.getAttribute('data-sort');
			state.sortDirection = state.sortName === name && state.sortDirection === 'asc' ? 'desc' : 'asc';
			state.sortName = name;
			load();
		};
	});
	$('addButton').onclick = function () {
		open(itemForm);
		itemForm.reset();
		itemForm.elements.id.value = '';
	};
	$('importButton').onclick = function () { open(importForm); importForm.reset(); };
	$('search').oninput = $('filter').onchange = function () { state.page = 0; load(); };
	$('prev').onclick = function () { state.page--; load(); };
	$('next').onclick = function () { state.page++; load(); };

	rest('GET', 'rest/groups/user').then(function (groups) {
		document.querySelectorAll('#filter, select.groups').forEach(function (select) {
			groups.forEach(function (g) {
				var option = document.createElement('option');
				option.value = g.id;
				option.textContent = g.name;
				select.appendChild(option);
			});
		});
	});
	load();
})();
