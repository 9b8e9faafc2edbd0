/*
 * Checked exception that carries a message plus the field errors of a failed form check, so a
 * caller can report each bad field along with the message.
 */
package ru.dalsara.pwdstorage.forms;

import java.util.List;

import org.springframework.validation.FieldError;

public class FormException extends Exception {
    private static final long serialVersionUID = 1L;
    private final List<FieldError> fieldErrors;

    public FormException(String message, List<FieldError> fieldErrors) {
        super(message);
        this.fieldErrors = fieldErrors;
    }

    public List<FieldError> getFieldErrors() {
        return fieldErrors;
    }
}
