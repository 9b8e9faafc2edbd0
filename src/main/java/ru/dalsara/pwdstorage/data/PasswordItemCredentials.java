/*
 * Each row links one credential version to its item and records who saved it and when. The named
 * query returns the versions of one item, newest first by id. It matches only when that item's
 * user is the given user, or when its group is in the given collection of groups.
 */
package ru.dalsara.pwdstorage.data;

import java.util.Date;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One version of an item's credentials; the password is kept encrypted with the key of the item's
 * storage. Versions are equal when their username and password are equal.
 */
@Entity
@Table(name = "item_credentials")
@NamedQuery(name = "findTopByItemAndUSerOrGroupsOrderByIdDesc",
	query = "select c from PasswordItemCredentials c where c.item.id = ?1"
		+ " and (c.item.user = ?2 or c.item.group in (?3)) order by c.id desc")
public class PasswordItemCredentials {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	@ManyToOne
	private PasswordItem item;
	private String username;
	private String password;
	/**
	 * Stored with both date and time.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date crtDate;
	/**
	 * The user who saved this version, which is separate from the user or group the item belongs
	 * to.
	 */
	@ManyToOne
	private User owner;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public PasswordItem getItem() {
		return item;
	}

	public void setItem(PasswordItem item) {
		this.item = item;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Date getCrtDate() {
		return crtDate;
	}

	public void setCrtDate(Date crtDate) {
		this.crtDate = crtDate;
	}

	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	/**
	 * Id, item, date and owner are ignored. Two versions of different items that have the same
	 * username and password are therefore also equal, and a HashSet of them keeps only one.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PasswordItemCredentials))
			return false;
		PasswordItemCredentials other = (PasswordItemCredentials) obj;
		return Objects.equals(username, other.username) && Objects.equals(password, other.password);
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal objects always get equal hashes.
		return Objects.hash(username, password);
	}
}
