/*
 * Shape of one item as it is exchanged over the REST API. It holds the item's id and group, its
 * descriptive fields, and the current username and password in plain text. Only type and server
 * are required when the form is validated.
 */
package ru.dalsara.pwdstorage.forms;

import org.hibernate.validator.constraints.NotEmpty;

public class ItemForm {
    private Long id;
    /**
     * Tests send -1 here for a personal item, and a personal item comes back with no groupId in
     * the reply.
     */
    private Long groupId;
    /**
     * Comes back in list results, where the tests expect it to equal the group's name.
     */
    private String groupName;
    @NotEmpty
    private String type;
    @NotEmpty
    private String server;
    private String url;
    private String description;
    private String username;
    /**
     * Plain text in this form, while the stored copy in PasswordItemCredentials differs from it.
     */
    private String password;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
}
