/*
 * Loads a user by name through the user repository and turns it into the security principal,
 * carrying the stored password hash, a single role authority and the database id.
 */
package ru.dalsara.pwdstorage.config;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

import ru.dalsara.pwdstorage.data.User;
import ru.dalsara.pwdstorage.global.SecurityUser;
import ru.dalsara.pwdstorage.repository.UserRepository;

@Service
public class DaoUserDetailsService implements UserDetailsService {
	@Autowired
	private UserRepository userRep;
			
	@Override
	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
		User user = userRep.findByName(username);
		// An unknown name is reported with this exception rather than a null return, as the
		// UserDetailsService contract requires.
		if (user == null)
			throw new UsernameNotFoundException("No user with name="+username);
		boolean enabled = user.isEnabled();
		List<GrantedAuthority> authorities = new ArrayList<>(1);
		authorities.add(new SimpleGrantedAuthority(user.getRole()));
		// The one enabled flag fills all four boolean arguments, and the user id is kept on the
		// principal so controllers can reload the user by id.
		return new SecurityUser(
			username,
			user.getPassword(),
			enabled,
			enabled,
			enabled,
			enabled,
			authorities,
			user.getId());
	}

}
