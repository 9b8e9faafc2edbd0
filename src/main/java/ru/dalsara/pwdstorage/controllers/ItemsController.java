/*
 * Serves the root URL by rendering the shared "frame" view, which is told through the tpl
 * attribute to embed the items template under the title Passwords.
 */
package ru.dalsara.pwdstorage.controllers;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ItemsController {

	@RequestMapping(value = "/", method = RequestMethod.GET)
	public String showItems(Model model) {
		model.addAttribute("title", "Passwords");
		model.addAttribute("tpl", "items");
		return "frame";
	}
}
