/*
 * On a failed login, stores an error message and the submitted username in the HTTP session, then
 * redirects to /login so the login page can show them.
 */
package ru.dalsara.pwdstorage.handlers;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.stereotype.Component;

@Component
public class MyAuthenticationFailureHandler implements AuthenticationFailureHandler {

    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response,
            AuthenticationException exception) throws IOException, ServletException {
        // getSession creates a session if none exists, so the attributes can always be stored.
        HttpSession session = request.getSession();
        String message = exception.getMessage();
        // Bad credentials get one fixed message that does not reveal whether the login or the
        // password was wrong; other exceptions pass their own message through.
        if (exception instanceof BadCredentialsException) {
            message = "Invalid Login or Password.";
        }
        session.setAttribute("error", message);
        session.setAttribute("username", request.getParameter("username"));
        response.sendRedirect("/login");
    }
    
}
