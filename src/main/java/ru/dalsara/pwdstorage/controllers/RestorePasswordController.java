/*
 * Handles the forgotten-password flow. A POST with an e-mail stores a one-hour restore item
 * holding a random link key and mails it. A GET on that key shows the new-password form. A POST on
 * the key checks the key, the expiry and both password fields, saves the encoded password and
 * deletes the item. Results reach the views as an "error" status word, Success or Error, plus an
 * "errorMessage" text.
 */
package ru.dalsara.pwdstorage.controllers;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.crypto.keygen.KeyGenerators;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

import ru.dalsara.pwdstorage.data.RestorePasswordItem;
import ru.dalsara.pwdstorage.data.User;
import ru.dalsara.pwdstorage.repository.RestorePasswordItemRepository;
import ru.dalsara.pwdstorage.repository.UserRepository;
import ru.dalsara.pwdstorage.services.EmailSenderService;

@Controller
@RequestMapping("/restore_password")
public class RestorePasswordController {
	@Autowired
	private UserRepository userRep;
	@Autowired
	private RestorePasswordItemRepository restoreRep;
	@Autowired
	private EmailSenderService mailService;
	@Resource(name = "passwordEncoder")
	PasswordEncoder passwordEncoder;
	@Value("${application.hostname}")
	private String hostname;

	@RequestMapping(method = RequestMethod.GET)
	public String showRestorePasswordForm() {
		return "restore_password";
	}

	@RequestMapping(value = "/{rand}", method = RequestMethod.GET)
	public String showNewPasswordForm(@PathVariable("rand") String rand, Model model) {
		// For an unknown key the item is null, and it goes into the model as is.
		RestorePasswordItem restore = restoreRep.findByRandLink(rand);
		model.addAttribute("restore", restore);
		return "restore_password_new_password";
	}

	@RequestMapping(value = "/{rand}", method = RequestMethod.POST)
	public String setNewPassword(
			@PathVariable("rand") String rand, 
			@RequestParam(required = true, value = "newpassword") String newPassword,
			@RequestParam(required = true, value = "repeatepassword") String repeatePassword,
			Model model
		) {

		RestorePasswordItem restore = restoreRep.findByRandLink(rand);
		// Added before the checks so the form view gets the item on both the success and the error
		// path.
		model.addAttribute("restore", restore);

		// Each failed check throws, and the catch turns its message into the shown error; the
		// checks run in this order: key, expiry, empty password, mismatch.
		try {
			if (restore == null)
				throw new Exception("Undefined link");
			
			if (restore.getExpired().before(new Date()))
				throw new Exception("Link is expired");
			
			// Both fields are trimmed before comparing, so "abc " and "abc" count as equal, and a
			// password of only spaces counts as empty.
			newPassword = newPassword.trim();
			repeatePassword = repeatePassword.trim();
			
			if (newPassword.isEmpty())
				throw new Exception("Password is empty");
			
			if (!newPassword.equals(repeatePassword))
				throw new Exception("Repeate password and new password are not equal");
			
			User user = restore.getUser();
			user.setPassword(passwordEncoder.encode(newPassword));
			userRep.save(user);
			// Deleting the item after the password is saved makes the link usable only once.
			restoreRep.delete(restore);
			model.addAttribute("error", "Success");
			model.addAttribute("errorMessage", "Password has been changed successfully. Now you can login in the system.");
		} catch (Exception ex) {
			model.addAttribute("error", "Error");
			model.addAttribute("errorMessage", ex.getMessage());
		}
		return "restore_password_new_password";
	}

	@RequestMapping(method = RequestMethod.POST)
	public String restorePassword(
			HttpServletRequest request,
			@RequestParam(required = true, value = "email") String email,
			Model model
		) throws MessagingException {
		User user = userRep.findByEmail(email);
		if (user == null) {
			model.addAttribute("error", "Error");
			model.addAttribute("errorMessage", "Wrong e-mail");
		}
		else {
			// An existing item for the user is reused, and a new request overwrites its expiry and
			// key, so an earlier link's key no longer matches.
			RestorePasswordItem item = restoreRep.findByUser(user);
			if(item == null) {
				item = new RestorePasswordItem();
			}
			// The expiry is now plus 3600 * 1000 ms, which is one hour.
			item.setExpired(new Date(new Date().getTime() + 3600*1000));
			item.setRandLink(KeyGenerators.string().generateKey());
			item.setUser(user);
			restoreRep.save(item);
			Map<String, Object> map = new HashMap<>();
			map.put("restore", item);
			map.put("hostname", hostname);
			// The mail template gets the item, the configured hostname and the local port this
			// request arrived on.
			map.put("port", request.getLocalPort());
			mailService.sendEmailToUser(
				map,
				"mail/restore_password",
				"Restore password",
				user.getEmail());
			model.addAttribute("error", "Success");
			model.addAttribute("errorMessage", "E-mail with restoring link has been sent");
		}
		
		return "restore_password";
	}
}
