/*
 * The constructor hands every standard account flag and the authorities straight to the parent,
 * and keeps only the database id itself.
 */
package ru.dalsara.pwdstorage.global;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

/**
 * Spring Security user that also carries the id of the stored user.
 */
public class SecurityUser extends User {
    private final Long userId;

    public SecurityUser(String username, String password, boolean enabled, boolean accountNonExpired,
            boolean credentialsNonExpired, boolean accountNonLocked,
            Collection<? extends GrantedAuthority> authorities, Long userId) {
        super(username, password, enabled, accountNonExpired, credentialsNonExpired, accountNonLocked,
                authorities);
        // Runs after the parent constructor, which rejects a null or empty username or a null
        // password.
        this.userId = userId;
    }

    public Long getUserId() {
        return userId;
    }
}
