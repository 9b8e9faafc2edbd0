/*
 * Immutable carrier that pairs an item id with a username and password. All three are set once in
 * the constructor and then only read through getters.
 */
package ru.dalsara.pwdstorage.controllers.forms;

public class ItemCredsForm {
	private final Long itemId;
	private final String username;
	private final String password;

	public ItemCredsForm(Long itemId, String username, String password) {
		this.itemId = itemId;
		this.username = username;
		this.password = password;
	}

	public Long getItemId() {
		return itemId;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
