/*
 * JPA entity for a pending password reset. Each row in restore_password ties one user to a random
 * link string and an expiry time.
 */
package ru.dalsara.pwdstorage.data;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "restore_password")
public class RestorePasswordItem {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	/**
	 * One-to-one with the user, joined through a foreign key column on this table.
	 */
	@OneToOne
	private User user;
	private String randLink;
	/**
	 * RestorePasswordScheduledService compares this with the current time and deletes rows whose
	 * time is already past.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date expired;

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

	public String getRandLink() {
		return randLink;
	}

	public void setRandLink(String randLink) {
		this.randLink = randLink;
	}

	public Date getExpired() {
		return expired;
	}

	public void setExpired(Date expired) {
		this.expired = expired;
	}
}
