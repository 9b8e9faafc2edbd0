/*
 * JSON body for a failed request. It holds a message, the field errors when a form check failed,
 * and the exception class name. Tests match excClass by substring, for example one that contains
 * AccessDenied.
 */
package ru.dalsara.pwdstorage.global;

import java.util.List;

import org.springframework.validation.FieldError;

public class ErrorResponse {
    private String message;
    private List<FieldError> fieldErrors;
    private String excClass;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<FieldError> getFieldErrors() {
        return fieldErrors;
    }

    public void setFieldErrors(List<FieldError> fieldErrors) {
        this.fieldErrors = fieldErrors;
    }

    public String getExcClass() {
        return excClass;
    }

    public void setExcClass(String excClass) {
        this.excClass = excClass;
    }
}
