/*
 * Binds a user's edit of their own profile. Name and email are required, the email must be well
 * formed, and the current password is required. The new password comes with a confirmation field.
 */
package ru.dalsara.pwdstorage.forms;

import org.hibernate.validator.constraints.Email;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * An empty new password keeps the current one.
 */
public class PersonalForm {
    @NotEmpty
    private String username;
    @NotEmpty
    @Email
    private String email;
    @NotEmpty
    private String currentPassword;
    /**
     * Defaults to empty rather than null, so a request that leaves the field out reads as empty.
     * The class comment treats empty as keeping the current password.
     */
    private String newPassword = "";
    /**
     * Also empty by default, to match a new password that was left out. This class does not
     * compare the two.
     */
    private String confirmNewPassword = "";

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCurrentPassword() {
        return currentPassword;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getConfirmNewPassword() {
        return confirmNewPassword;
    }

    public void setConfirmNewPassword(String confirmNewPassword) {
        this.confirmNewPassword = confirmNewPassword;
    }
}
