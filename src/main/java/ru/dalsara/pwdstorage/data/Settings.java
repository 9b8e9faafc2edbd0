package ru.dalsara.pwdstorage.data;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A system setting; type is "boolean", "password" (value kept encrypted) or plain text.
 */
@Entity
@Table(name = "settings")
public class Settings {
	@Id
	private String name;
	private String value;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
