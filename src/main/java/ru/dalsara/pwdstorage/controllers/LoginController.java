package ru.dalsara.pwdstorage.controllers;

import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import ru.dalsara.pwdstorage.attributes.LoginAttributes;

@Controller
public class LoginController {

	/**
	 * Moves the error and the username that a failed sign-in left in the session into the model,
	 * so they are shown once.
	 */
	@RequestMapping(value = "/login", method = RequestMethod.GET)
	public String showLogin(HttpSession session, Model model) {
		for (String name : new String[] {LoginAttributes.ERROR_ATTRIBUTE, LoginAttributes.USERNAME_ATTRIBUTE}) {
			model.addAttribute(name, session.getAttribute(name));
			session.removeAttribute(name);
		}
		return "login";
	}
}
