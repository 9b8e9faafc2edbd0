/*
 * Exposes groups over REST. Listing all groups, creating, editing and deleting require the ADMIN
 * authority, while the per-user list has no authority check here. Create and edit run bean
 * validation and then the group form validator into one binding result. They turn any errors into
 * a FormException, leave the saving to the group service and return the group object they were
 * given.
 */
package ru.dalsara.pwdstorage.controllers.rest;

import java.util.Iterator;
import java.util.Set;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.security.access.prepost.PreAuthorize;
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
import ru.dalsara.pwdstorage.forms.validators.GroupFormValidator;
import ru.dalsara.pwdstorage.global.RestActionStatus;
import ru.dalsara.pwdstorage.global.UserCredentials;
import ru.dalsara.pwdstorage.repository.GroupRepository;
import ru.dalsara.pwdstorage.repository.UserRepository;
import ru.dalsara.pwdstorage.services.data.GroupService;

@RestController
@RequestMapping("/rest/groups")
public class GroupsRestController {
	@Autowired
	private UserRepository userRep;
	@Autowired
	private GroupRepository groupRep;
	@Autowired
	private GroupService groupService;
	@Resource(name="userCerdentials")
	private UserCredentials userCreds;
	@Autowired
	private GroupFormValidator validator;


	@RequestMapping(method = RequestMethod.GET)
	@PreAuthorize("hasAuthority('ADMIN')")
	public Iterable<Group> getGroups() {
		return groupRep.findAll();
    }

	@RequestMapping(value = "/user", method = RequestMethod.GET)
	public Iterable<Group> getGroupsForUser() {
		// The id comes from the credentials bean, and the user is reloaded so that its group set
		// is current.
		Long userId = userCreds.getId();
		User currUser = userRep.findOne(userId);
		Set<Group> groups = currUser.getGroups();
		if (groups != null) {
			// Disabled groups are removed through the iterator, which avoids
			// ConcurrentModificationException; the removal acts on the set returned by getGroups.
			Iterator<Group> groupIterator = groups.iterator();
			while (groupIterator.hasNext()) {
				Group group = groupIterator.next();
				if (!group.isEnabled())
					groupIterator.remove();
			}
		}
		// A user with no group set gets null back.
		return groups;
	}

    @RequestMapping(method = RequestMethod.POST,
                    consumes = MediaType.APPLICATION_JSON_VALUE, 
                    produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
	@PreAuthorize("hasAuthority('ADMIN')")
    public Group addGroup(
        	@RequestBody @Valid Group group,
			BindingResult result) throws FormException {
		// This runs in addition to @Valid, and both kinds of errors end up in the same result.
		validator.validate(group, result);
		if (result.hasErrors())
			throw new FormException("Errors in form", result.getFieldErrors());
		groupService.saveGroup(group);
		return group;
	}

    @RequestMapping(value="/{id}", method = RequestMethod.PUT,
                    consumes = MediaType.APPLICATION_JSON_VALUE, 
                    produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
	@PreAuthorize("hasAuthority('ADMIN')")
    public Group editGroup(
        	@PathVariable("id") Long id, 
			@RequestBody @Valid Group group,
			BindingResult result) throws FormException {
		// The path id overwrites any id in the body before validation, so the validator and the
		// save both see the edited group's id.
		group.setId(id);
		validator.validate(group, result);
		if (result.hasErrors())
			throw new FormException("Errors in form", result.getFieldErrors());
		groupService.saveGroup(group);
		return group;
	}

	@RequestMapping(value="/{id}", method = RequestMethod.DELETE,
                    consumes = MediaType.APPLICATION_JSON_VALUE, 
                    produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
	@PreAuthorize("hasAuthority('ADMIN')")
	public RestActionStatus deleteGroup(@PathVariable("id") Long id) throws FormException {
		// An unknown id gives null here, and that null is handed to the service as is.
		Group group = groupRep.findOne(id);
		groupService.deleteGroup(group);
		return new RestActionStatus(true, "Success");
	}

	/**
	 * These setters let the collaborators be set without field injection, for example when the
	 * controller is built by hand.
	 */
	public void setGroupRep(GroupRepository groupRep) {
		this.groupRep = groupRep;
	}

	public void setGroupService(GroupService groupService) {
		this.groupService = groupService;
	}

	public void setUserRep(UserRepository userRep) {
		this.userRep = userRep;
	}

	public void setValidator(GroupFormValidator validator) {
		this.validator = validator;
	}

}
