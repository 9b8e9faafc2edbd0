/*
 * Drives the admin side of users and groups through the REST endpoints and checks the results in
 * the repositories. Tests build users, groups and password items, then check which rows remain
 * after edits and deletes. One test reads a password from a welcome mail and signs in with it.
 * Regular users are shown to be refused admin calls.
 */
package ru.dalsara.pwdstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.hamcrest.Matchers;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import ru.dalsara.pwdstorage.data.Group;
import ru.dalsara.pwdstorage.repository.PasswordItemCredentialsRepository;
import ru.dalsara.pwdstorage.repository.PasswordItemRepository;

public class UsersGroupsTest extends AbstractAppTest {
	@Autowired
	private PasswordItemRepository itemRep;
	@Autowired
	private PasswordItemCredentialsRepository credsRep;

	/**
	 * Creates a web item for the given user and returns its id, which later steps pass to the item
	 * repository. A group of -1 makes a personal item, one that belongs to no group. A unique
	 * server name keeps each item distinct.
	 */
	private long addItem(String user, long group) throws Exception {
		return id(mvc.perform(as(user, post("/rest/items"), "{'groupId':" + group
				+ ",'type':'web','server':'" + unique("server") + "','username':'u','password':'p'}")));
	}

	@Test
	public void newUserGetsMailedPasswordThatSignsIn() throws Exception {
		String name = unique("new");
		GreenMail mail = mail();
		mvc.perform(as("admin", post("/rest/users"), "{'name':'" + name + "','email':'" + name
				+ "@localhost','role':'USER'}"))
			.andExpect(jsonPath("$.id").exists())
			.andExpect(jsonPath("$.enabled").value(true))
			.andExpect(jsonPath("$.password").doesNotExist());
		MimeMessage message = mail.getReceivedMessages()[0];
		assertEquals("Welcome", message.getSubject());
		assertEquals(name + "@localhost", message.getAllRecipients()[0].toString());
		// The generated password is read from the HTML body between the bold tags; \w+ assumes it
		// contains only word characters.
		Matcher password = Pattern.compile("Password: <b>(\\w+)</b>").matcher(GreenMailUtil.getBody(message));
		assertTrue(password.find());
		mvc.perform(post("/login").with(csrf()).param("username", name).param("password", password.group(1)))
			.andExpect(redirectedUrl("/"));
	}

	@Test
	public void editSetGroupsAndDeleteUsers() throws Exception {
		Group group = newGroup(unique("team"));
		String writer = unique("writer"), reader = unique("reader");
		long writerId = newUser(writer, "USER", group).getId();
		long readerId = newUser(reader, "USER").getId();
		long personal = addItem(writer, -1);
		long shared = addItem(writer, group.getId());
		// This update also makes the reader an ADMIN. That is why the reader's delete calls at the
		// end pass authorization instead of being forbidden.
		mvc.perform(as("admin", put("/rest/users/" + readerId), "{'name':'" + reader + "','email':'r@localhost',"
				+ "'role':'ADMIN'}"))
			.andExpect(jsonPath("$.email").value("r@localhost"));
		// Taking the writer's name for the reader must fail with the "unique" code, and the reader
		// is left unchanged.
		mvc.perform(as("admin", put("/rest/users/" + readerId), "{'name':'" + writer + "','email':'r@localhost'}"))
			.andExpect(jsonPath("$.fieldErrors[0].code").value("unique"));
		mvc.perform(as("admin", put("/rest/users/" + readerId + "/groups"), "{'groups':[" + group.getId() + "]}"))
			.andExpect(jsonPath("$.groups[0].name").value(group.getName()));
		// The reader has no own items, so the first listed item is the writer's group item,
		// visible only after joining the group.
		mvc.perform(as(reader, get("/rest/items"), null))
			.andExpect(jsonPath("$.items[0].id").value((int) shared));
		// a user who owns items can be deleted; the credentials written into a group item stay
		mvc.perform(as("admin", delete("/rest/users/" + writerId), "{}")).andExpect(jsonPath("$.success").value(true));
		assertNull(userRep.findOne(writerId));
		assertNull(itemRep.findOne(personal));
		mvc.perform(as(reader, get("/rest/items/" + shared), null)).andExpect(jsonPath("$.password").value("p"));
		assertNull(credsRep.findTopByItemOrderByIdDesc(itemRep.findOne(shared)).getOwner());
		// user 1 and oneself are kept
		mvc.perform(as(reader, delete("/rest/users/" + readerId), "{}")).andExpect(status().isOk());
		mvc.perform(as(reader, delete("/rest/users/1"), "{}")).andExpect(status().isOk());
		assertNotNull(userRep.findOne(readerId));
		assertNotNull(userRep.findOne(1L));
	}

	@Test
	public void addEditAndDeleteGroups() throws Exception {
		String name = unique("group");
		long id = id(mvc.perform(as("admin", post("/rest/groups"), "{'name':'" + name + "','enabled':true}")));
		mvc.perform(as("admin", post("/rest/groups"), "{'name':'" + name + "'}"))
			.andExpect(jsonPath("$.fieldErrors[0].defaultMessage").value("Group with declared name already exists"));
		mvc.perform(as("admin", put("/rest/groups/" + id), "{'name':'" + name + "x','enabled':false}"))
			.andExpect(status().isOk());
		assertEquals(name + "x", groupRep.findOne(id).getName());
		// a disabled group is not offered to its users, and its items are not listed
		String user = unique("member");
		newUser(user, "USER", groupRep.findOne(id));
		// Although the user is a member, the disabled group yields an empty list.
		mvc.perform(as(user, get("/rest/groups/user"), null)).andExpect(jsonPath("$.length()").value(0));
		mvc.perform(as("admin", put("/rest/groups/" + id), "{'name':'" + name + "x','enabled':true}"));
		long item = addItem(user, id);
		// Deleting the group removes its items as well, but its member users stay.
		mvc.perform(as("admin", delete("/rest/groups/" + id), "{}")).andExpect(jsonPath("$.success").value(true));
		assertNull(groupRep.findOne(id));
		assertNull(itemRep.findOne(item));
		assertNotNull(userRep.findByName(user));
	}

	@Test
	public void userIsRefusedAdminCalls() throws Exception {
		String name = unique("plain");
		newUser(name, "USER");
		mvc.perform(as(name, get("/rest/users"), null)).andExpect(status().isForbidden());
		mvc.perform(as(name, get("/users_groups"), null)).andExpect(status().isForbidden());
		// A plain USER gets 403 on the REST list and on the page. For this POST the test reads
		// excClass from the JSON body instead, and checks that no group was created.
		mvc.perform(as(name, post("/rest/groups"), "{'name':'" + name + "'}"))
			.andExpect(jsonPath("$.excClass").value(Matchers.containsString("AccessDeniedException")));
		assertNull(groupRep.findByName(name));
	}
}
