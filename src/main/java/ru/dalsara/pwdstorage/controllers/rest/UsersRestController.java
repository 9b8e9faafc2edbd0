/*
 * Administers user accounts under /rest/users: list, create, edit profile fields, replace group
 * membership and delete. On create, the account gets a random password. The plain value is emailed
 * through EmailSenderService and only its encoded form is saved. Edits copy selected fields onto
 * the stored entity rather than saving the request body. Deletion reads the session user's id from
 * the credentials bean to protect some accounts.
 */
package ru.dalsara.pwdstorage.controllers.rest;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.annotation.Resource;
import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.http.MediaType;
import org.springframework.security.crypto.keygen.KeyGenerators;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import ru.dalsara.pwdstorage.data.Group;
import ru.dalsara.pwdstorage.data.User;
import ru.dalsara.pwdstorage.forms.FormException;
import ru.dalsara.pwdstorage.forms.GroupsForm;
import ru.dalsara.pwdstorage.forms.validators.UserFormValidator;
import ru.dalsara.pwdstorage.global.RestActionStatus;
import ru.dalsara.pwdstorage.global.UserCredentials;
import ru.dalsara.pwdstorage.repository.GroupRepository;
import ru.dalsara.pwdstorage.repository.UserRepository;
import ru.dalsara.pwdstorage.services.EmailSenderService;
import ru.dalsara.pwdstorage.services.data.UserService;

@RestController
@RequestMapping(value="/rest/users")
public class UsersRestController {
	
	@Autowired
	private UserRepository userRep;
	
	@Autowired
	private UserService userService;
	
	@Autowired
	private GroupRepository groupRep;
	
	@Resource(name = "userCerdentials")
	private UserCredentials userCreds;

	@Autowired
	private UserFormValidator validator;
	
	@Autowired
	private PasswordEncoder passwordEncoder;
	
	@Autowired
	private EmailSenderService mailService;
	
	@RequestMapping(method = RequestMethod.GET)
	public Iterable<User> getUsers() {
		// Returns every user at once, with no paging or filtering.
		return userRep.findAll();
	}
	
	@RequestMapping(method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE )
	@ResponseBody
	public User addUser(
			HttpServletRequest request,
			@RequestBody @Valid User user,
			BindingResult result
			) throws Exception {

		// The custom validator adds its errors to the same BindingResult that @Valid filled.
		validator.validate(user, result);
		
		if (result.hasErrors())
			throw new FormException("Errors in form", result.getFieldErrors());
		
		// Spring Security's string key generator gives a random hex string, 16 characters by
		// default, which becomes the initial password.
		String pass = KeyGenerators.string().generateKey();
		String encodedPass = passwordEncoder.encode(pass);
		
		// The order matters. The raw password is set so the email template can show it, then
		// replaced by the hash before saving. If sending throws MessagingException, nothing is
		// saved. The returned user carries the hash.
		user.setPassword(pass);
		sendEmailToUser(request, user);
		
		user.setPassword(encodedPass);
		userService.saveUser(user);
		
		return user;
	}

	private void sendEmailToUser(HttpServletRequest request, User user)
			throws MessagingException {
		// sending email to user with his new password
		Map<String, Object> map = new HashMap<>();
		// These keys are the names the "mail/newpassword" template reads. The host and port come
		// from the incoming request.
		map.put("user", user);
		map.put("hostname", request.getServerName());
		map.put("port", request.getServerPort());

		mailService.sendEmailToUser(
				map,
				"mail/newpassword", 
				null, 
				user.getEmail()
			);
	}
	
	@RequestMapping(value="/{id}", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE )
	@ResponseBody
	public User editUser(
			@PathVariable("id") Long id,
			@RequestBody @Valid User user,
			BindingResult result
			) throws FormException {
		
		// Sets the path id on the body before validation, so the validator sees which record is
		// being edited.
		user.setId(id);
		
		validator.validate(user, result);
		
		if (result.hasErrors())
			throw new FormException("Errors in form", result.getFieldErrors());
		
		// Only name, email and role are copied. The stored password and groups stay unchanged.
		User currUser = userRep.findOne(id);
		currUser.setName(user.getName());
		currUser.setEmail(user.getEmail());
		currUser.setRole(user.getRole());
		
		userService.saveUser(currUser);
		
		return currUser;
	}
	
	@RequestMapping(value="/{id}/groups", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE )
	@ResponseBody
	public User editUserGroups(
			@PathVariable("id") Long id,
			@RequestBody GroupsForm groupIds
			) throws FormException {

		User currUser = userRep.findOne(id);
		
		// Only ids that exist are returned, so unknown ids are silently dropped. The sort is lost
		// once the result goes into the HashSet.
		Collection<Group> groups = groupRep.findByIdIn(groupIds.getGroups(), new Sort("name"));
		// Replaces the whole membership. An empty id list leaves the user with no groups.
		currUser.setGroups(new HashSet<Group>(groups));
		
		userService.saveUser(currUser);
		
		return currUser;
	}

	
	@RequestMapping(value="/{id}", method = RequestMethod.DELETE, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE )
	@ResponseBody
	public RestActionStatus deleteUser(
			@PathVariable("id") Long id
			) throws FormException {
		// The current user and id 1 are never deleted, yet the response still reports success. For
		// example, a request for id 1 deletes nothing and returns "Success".
		Long currId = userCreds.getId(); 
		// permitting to delete users other than 1 and the current one
		if (!id.equals(currId) && !id.equals(1L)) {
			User user = userRep.findOne(id);
			userService.deleteUser(user);
		}
		
		return new RestActionStatus(true, "Success");
	}
}
