/*
 * Sets up Spring Security for the web app. Users are looked up through DaoUserDetailsService and
 * their stored passwords are checked with BCrypt. Sign-in uses the custom /login page with a
 * custom failure handler, and URL rules decide which paths are open, which are admin-only and
 * which need any signed-in user. Method-level @PreAuthorize and @PostAuthorize checks are also
 * turned on.
 */
package ru.dalsara.pwdstorage.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

import ru.dalsara.pwdstorage.global.BeanNames;
import ru.dalsara.pwdstorage.global.UserRoles;
import ru.dalsara.pwdstorage.handlers.MyAuthenticationFailureHandler;

@Configuration
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class SecurityConfig extends WebSecurityConfigurerAdapter {
	@Autowired
	private DaoUserDetailsService userDetailsService;
	@Autowired
	private MyAuthenticationFailureHandler failureHandler;

	/**
	 * The bean name lets other code inject this encoder by name. Stored user passwords must be
	 * BCrypt hashes, or sign-in against them never matches.
	 */
	@Bean(name = BeanNames.PASSWORD_ENCODER)
	public PasswordEncoder passwordEncoder() {
		return new BCryptPasswordEncoder();
	}

	@Override
	protected void configure(AuthenticationManagerBuilder auth) throws Exception {
		// Calling the bean method inside a @Configuration class returns the same singleton encoder
		// that Spring registered, not a second instance.
		auth.userDetailsService(userDetailsService).passwordEncoder(passwordEncoder());
	}

	@Override
	protected void configure(HttpSecurity http) throws Exception {
		// Matchers are tried in order and the first match wins, so the open and admin rules must
		// stay above anyRequest(). A failed sign-in goes to failureHandler instead of the default
		// redirect.
		http.authorizeRequests()
				.antMatchers("/login", "/restore_password/**", "/css/**", "/js/**").permitAll()
				.antMatchers("/settings", "/users_groups", "/rest/users/**").hasAuthority(UserRoles.ADMIN)
				.anyRequest().authenticated()
			.and().formLogin()
				.loginPage("/login")
				.failureHandler(failureHandler)
			.and().logout()
				.logoutSuccessUrl("/login");
	}
}
