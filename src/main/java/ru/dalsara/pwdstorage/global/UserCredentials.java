/*
 * Reads the current user's id, name and first authority from the Spring Security context of the
 * calling thread, fresh on every call.
 */
package ru.dalsara.pwdstorage.global;

import java.util.Collection;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component(BeanNames.USER_CREDENTIALS)
public class UserCredentials {
    private Authentication auth() {
        return SecurityContextHolder.getContext().getAuthentication();
    }
    
    public Long getId() {
        // The principal must be a SecurityUser; any other principal type fails the cast.
        SecurityUser secUser = (SecurityUser) auth().getPrincipal();
        return secUser.getUserId();
    }
    
    public String getUserName() {
        return auth().getName();
    }
    
    public String getAuthority() {
        Collection<? extends GrantedAuthority> authorities = auth().getAuthorities();
        // Returns only the first authority in iteration order; an empty collection throws
        // NoSuchElementException.
        return authorities.iterator().next().getAuthority();
    }
}
