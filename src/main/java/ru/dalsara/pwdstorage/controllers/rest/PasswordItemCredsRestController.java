/*
 * Returns decrypted usernames and passwords for a list of password item ids. Each id is resolved
 * by a named query against the current user and their groups, and ids without a visible result are
 * dropped. Each found password is decrypted with a storage name chosen by whether the item belongs
 * to a group.
 */
package ru.dalsara.pwdstorage.controllers.rest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Resource;
import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.dalsara.pwdstorage.controllers.forms.ItemCredsForm;
import ru.dalsara.pwdstorage.data.Group;
import ru.dalsara.pwdstorage.data.PasswordItemCredentials;
import ru.dalsara.pwdstorage.data.User;
import ru.dalsara.pwdstorage.global.UserCredentials;
import ru.dalsara.pwdstorage.repository.PasswordItemCredentialsRepository;
import ru.dalsara.pwdstorage.repository.UserRepository;
import ru.dalsara.pwdstorage.security.EncoderManager;

@RestController
@RequestMapping("/rest/creds")
public class PasswordItemCredsRestController {
	@Autowired
	private PasswordItemCredentialsRepository itemCredsRep;
	@Resource(name="userCerdentials")
	private UserCredentials userCreds;
	@Autowired
	private UserRepository userRep;
	@Autowired
	private EncoderManager encoder;
	@Autowired
	private EntityManager em;

	@RequestMapping(method = RequestMethod.GET)
    public Iterable<ItemCredsForm> getItems(@RequestParam(value = "items", required = false) List<Long> itemIds) throws Exception {
		// A missing or empty items parameter returns an empty list without touching the database.
		if (itemIds == null || itemIds.isEmpty())
			return Collections.emptyList();
		Long userId = userCreds.getId();
		User user = userRep.findOne(userId);
		List<PasswordItemCredentials> itemCreds = new LinkedList<>();
		for(Long itemId : itemIds) {
			// The parameters are the item id, the user and the user's group set; only the first
			// result row is taken, or null if there is none.
			PasswordItemCredentials itemCred = (PasswordItemCredentials)
					em.createNamedQuery("findTopByItemAndUSerOrGroupsOrderByIdDesc")
					.setParameter(1, itemId)
					.setParameter(2, user)
					.setParameter(3, user.getGroups())
					.setMaxResults(1)
					.getResultList().stream().findFirst().orElse(null);
			// Ids with no visible credentials are skipped, so the result can be shorter than the
			// request.
			if (itemCred != null)
				itemCreds.add(itemCred);
		}
		List<ItemCredsForm> itemCredForms = new ArrayList<>(itemCreds.size());
		for(Iterator<PasswordItemCredentials> it = itemCreds.iterator(); it.hasNext();) {
			PasswordItemCredentials itemCred = it.next();
			String password = itemCred.getPassword();
			String storageName = null;
			// Group items use "group_" plus the group id, so group 7 gives "group_7"; other items
			// use "user_" plus the current user's id, not the item owner's.
			Group group = itemCred.getItem().getGroup();
			if (group != null) {
				storageName = "group_" + group.getId();
			}
			else {
				storageName = "user_" + user.getId();
			}
			password = encoder.decrypt(password, storageName);
			itemCredForms.add(
				new ItemCredsForm(
					itemCred.getItem().getId(),
					itemCred.getUsername(),
					password));
		}
		return itemCredForms;
    }
}
