/*
 * Renders the personal settings page for the logged-in user. The principal from the security
 * context supplies the user id, the user is reloaded from the repository, and the name and e-mail
 * go into the model of the shared frame view.
 */
package ru.dalsara.pwdstorage.controllers;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import ru.dalsara.pwdstorage.data.User;
import ru.dalsara.pwdstorage.global.SecurityUser;
import ru.dalsara.pwdstorage.repository.UserRepository;

@Controller
public class PersonalController {
	@Autowired
	private UserRepository userRep;
	
	private Authentication auth() {
		return SecurityContextHolder.getContext().getAuthentication();
	}

	@RequestMapping(value = "/personal", method = RequestMethod.GET)
	public String showPersonal(Model model) {
		// Assumes the principal is a SecurityUser, as built by the user details service; any other
		// principal type throws ClassCastException.
		SecurityUser secUser = (SecurityUser)auth().getPrincipal();
		User user = userRep.findOne(secUser.getUserId());
		model.addAttribute("username", user.getName());
		model.addAttribute("email", user.getEmail());
		model.addAttribute("title", "Personal Settings");
		model.addAttribute("tpl", "personal");
		return "frame";
	}
}
