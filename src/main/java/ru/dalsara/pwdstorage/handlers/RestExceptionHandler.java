/*
 * Turns any exception thrown from a @RestController into a JSON ErrorResponse with HTTP status
 * 500. Validation failures from argument binding and FormException both supply their field errors
 * with a generic message, while other exceptions carry their own message. Every handled exception
 * is logged with its stack trace, and the response records the exception class.
 */
package ru.dalsara.pwdstorage.handlers;

import java.lang.invoke.MethodHandles;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.WebRequest;

import ru.dalsara.pwdstorage.forms.FormException;
import ru.dalsara.pwdstorage.global.ErrorResponse;

@ControllerAdvice(annotations = RestController.class)
public class RestExceptionHandler {
    private static final Logger log = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    @ExceptionHandler()
    @RequestMapping(produces="application/json")
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseEntity<ErrorResponse> handleException(Exception ex, WebRequest request) {
        ErrorResponse errResp = new ErrorResponse();
        log.error("Server error from REST controller", ex);
        // Failures of @Valid arguments arrive as MethodArgumentNotValidException; their field
        // errors come from the binding result.
        if (ex instanceof MethodArgumentNotValidException) {
            MethodArgumentNotValidException argEx = (MethodArgumentNotValidException) ex;
            List<FieldError> errors = argEx.getBindingResult().getFieldErrors();
            errResp.setFieldErrors(errors);
            errResp.setMessage("Error in form fields");
        } else if (ex instanceof FormException) {
            FormException formEx = (FormException) ex;
            List<FieldError> errors = formEx.getFieldErrors();
            errResp.setFieldErrors(errors);
            errResp.setMessage("Error in form fields");
        } else {
            // This can be null for exceptions created without a message.
            errResp.setMessage(ex.getMessage());
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        // Class.toString adds a "class " prefix, e.g. "class java.lang.IllegalStateException".
        errResp.setExcClass(ex.getClass().toString());
        // Status 500 is set here as well as by @ResponseStatus, so field-validation errors also
        // return 500 rather than 400.
        return new ResponseEntity<>(errResp, headers, HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
