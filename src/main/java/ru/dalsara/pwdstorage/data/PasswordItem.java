/*
 * JPA entity for one stored entry, holding its server, URL, type and description. It belongs
 * either to one user or to one group. Its credential versions live in PasswordItemCredentials rows
 * that point back to it.
 */
package ru.dalsara.pwdstorage.data;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

/**
 * An item of a personal storage (user set) or of a group storage (group set).
 */
@Entity(name = "items")
public class PasswordItem {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	/**
	 * Set for a personal item. The credentials named query matches an item when this equals the
	 * user it is given.
	 */
	@ManyToOne
	private User user;
	/**
	 * Set for a group item. The credentials named query matches the item when this group is among
	 * the groups passed to it.
	 */
	@ManyToOne
	private Group group;
	private String server;
	private String url;
	private String type;
	private String description;
	/**
	 * This is the inverse side, and PasswordItemCredentials.item holds the foreign key, so adding
	 * to this list alone saves nothing. No ordering is declared, so the list comes back in no set
	 * order.
	 */
	@OneToMany(mappedBy = "item")
	private List<PasswordItemCredentials> credentials;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<PasswordItemCredentials> getCredentials() {
		return credentials;
	}

	public void setCredentials(List<PasswordItemCredentials> credentials) {
		this.credentials = credentials;
	}
}
