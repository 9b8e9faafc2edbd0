/*
 * Serves the signed-in user's own profile under /rest/personal. The user is always looked up by
 * the id in the session-scoped credentials bean, never by a request value. GET returns that record
 * with its groups cleared. PUT runs the custom validator and then saves the name, email and, if
 * given, a new hashed password.
 */
package ru.dalsara.pwdstorage.controllers.rest;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import ru.dalsara.pwdstorage.data.User;
import ru.dalsara.pwdstorage.forms.FormException;
import ru.dalsara.pwdstorage.forms.PersonalForm;
import ru.dalsara.pwdstorage.forms.validators.PersonalFormValidator;
import ru.dalsara.pwdstorage.global.RestActionStatus;
import ru.dalsara.pwdstorage.global.UserCredentials;
import ru.dalsara.pwdstorage.repository.UserRepository;
import ru.dalsara.pwdstorage.services.data.UserService;

@RestController
@RequestMapping("/rest/personal")
public class PersonalRestController {

	@Autowired
	private UserRepository userRep;

	@Autowired
	private UserService userService;

	@Autowired
	private PersonalFormValidator validator;
	
	@Resource(name = "passwordEncoder")
	PasswordEncoder passwordEncoder;
	
	@Resource(name = "userCerdentials")
	private UserCredentials userCreds;
	
	@RequestMapping(method = RequestMethod.GET)
	public User showPersonal() {
		// Clears the groups on the loaded entity so they are left out of the JSON response.
		User user = userRep.findOne(userCreds.getId());
		user.setGroups(null);
		return user;
	}
	
	@RequestMapping(method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE )
	@ResponseBody
	public RestActionStatus savePersonal(
			@Valid @RequestBody PersonalForm personalForm,
			BindingResult result
			) throws FormException {
		
		// Runs after @Valid bean validation and adds its errors to the same BindingResult, so both
		// sets are reported together.
		validator.validate(personalForm, result);
		
		if (result.hasErrors())
			throw new FormException("Error in form fields", result.getFieldErrors());
			
		// Loads the record by the session user's id, so a form can only change its own account.
		User user = userRep.findOne(userCreds.getId());
		user.setName(personalForm.getUsername());
		user.setEmail(personalForm.getEmail());
		
		// An empty new password keeps the stored hash. A non-empty one is stored only after it
		// passes through the password encoder.
		if (!personalForm.getNewPassword().isEmpty()) 
			user.setPassword(passwordEncoder.encode(personalForm.getNewPassword()));
		
		userService.saveUser(user);
		
		return new RestActionStatus(true, "Personal settings have been saved");
	}
}
