/*
 * JPA entity for a user group in the groups table, with a generated id, a required name and an
 * enabled flag that starts true. Membership is owned by User.groups, and this inverse side is left
 * out of JSON.
 */
package ru.dalsara.pwdstorage.data;

import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import org.hibernate.validator.constraints.NotEmpty;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
@Table(name = "groups")
public class Group {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	@NotEmpty
	private String name;
	private boolean enabled = true;
	/**
	 * Changes made only to this set are not saved, because mappedBy makes User.groups the owning
	 * side of the join table.
	 */
	@ManyToMany(mappedBy = "groups")
	@JsonIgnore
	private Set<User> users;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Set<User> getUsers() {
		return users;
	}

	public void setUsers(Set<User> users) {
		this.users = users;
	}
}
