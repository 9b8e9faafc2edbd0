/*
 * Serves the users and groups page by returning the shared "frame" view with a title and the
 * "users_groups" template name. No user or group data goes into the model here.
 */
package ru.dalsara.pwdstorage.controllers;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import ru.dalsara.pwdstorage.global.UserCredentials;
import ru.dalsara.pwdstorage.repository.UserRepository;

@Controller
public class UsersGroupsController {
	@Autowired
	private UserRepository userRep;
	@Resource(name="userCerdentials")
	private UserCredentials userCreds;

	@RequestMapping(value = "/users_groups", method = RequestMethod.GET)
	public String showUsersGroups(Model model) {
		model.addAttribute("title", "Users & Groups");
		model.addAttribute("tpl", "users_groups");
		return "frame";
	}
}
