/*
 * Integration tests of the item REST API and CSV import. Each test gets a new user in a new group,
 * plus a group that user is not in, and adds items as that user, with -1 as the group for personal
 * storage. Results are checked through JSON paths and, for stored data, through the credentials
 * repository directly. The last test races the first uses of one storage's encryption parameters
 * across threads.
 */
package ru.dalsara.pwdstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;

import ru.dalsara.pwdstorage.data.Group;
import ru.dalsara.pwdstorage.repository.PasswordItemCredentialsRepository;
import ru.dalsara.pwdstorage.security.EncoderParamsProvider;

public class ItemsTest extends AbstractAppTest {
	@Autowired
	private PasswordItemCredentialsRepository credsRep;
	@Autowired
	private EncoderParamsProvider params;

	/**
	 * Set fresh by setUp before each test, so one test never sees another's items.
	 */
	private String name;
	private long groupId;
	private long otherGroupId;

	/** A new user in a new group, and a group the user is not in. */
	@Before
	public void setUp() {
		name = unique("items");
		Group group = newGroup(name);
		groupId = group.getId();
		otherGroupId = newGroup(name + "other").getId();
		newUser(name, "USER", group);
	}

	/**
	 * Type, URL, description and login are fixed, so two calls with the same group and server
	 * describe the same item.
	 */
	private ResultActions add(long group, String server, String password) throws Exception {
		return mvc.perform(as(name, post("/rest/items"), "{'groupId':" + group + ",'type':'web','server':'"
				+ server + "','url':'u','description':'d','username':'login','password':'" + password + "'}"));
	}

	private long addId(long group, String server, String password) throws Exception {
		return id(add(group, server, password));
	}

	/**
	 * Sends a full item. The server becomes "s" plus the id, for example s12 for item 12, so a
	 * reply can be checked against it.
	 */
	private ResultActions edit(long id, long group, String password) throws Exception {
		return mvc.perform(as(name, put("/rest/items/" + id), "{'groupId':" + group
				+ ",'type':'web','server':'s" + id + "','url':'u','username':'login','password':'" + password + "'}"));
	}

	/**
	 * Counts an item's stored credential versions by scanning every row, so the tests can tell
	 * whether an edit added a version.
	 */
	private long versions(long id) {
		return credsRep.findAll().stream().filter(c -> c.getItem().getId() == id).count();
	}

	@Test
	public void listSearchAndFilterPersonalAndGroupItems() throws Exception {
		// One personal item and one group item, so the unfiltered total is 2 and each filter below
		// keeps 1.
		addId(-1, "mine.example", "p1");
		addId(groupId, "shared.example", "p2");
		mvc.perform(as(name, get("/rest/items"), null))
			.andExpect(jsonPath("$.totalCount").value(2));
		// The name filter matches part of the server. Group items carry the group name, which here
		// equals the user name.
		mvc.perform(as(name, get("/rest/items").param("name", "shared"), null))
			.andExpect(jsonPath("$.totalCount").value(1))
			.andExpect(jsonPath("$.items[0].groupName").value(name));
		// Filtering on groups -1 keeps only personal items.
		mvc.perform(as(name, get("/rest/items").param("groups", "-1"), null))
			.andExpect(jsonPath("$.totalCount").value(1))
			.andExpect(jsonPath("$.items[0].server").value("mine.example"));
		mvc.perform(as(name, get("/rest/items").param("groups", "" + groupId)
				.param("sortName", "server").param("sortDirection", "asc"), null))
			.andExpect(jsonPath("$.totalCount").value(1))
			.andExpect(jsonPath("$.items[0].server").value("shared.example"));
		// Type suggestions for the prefix "we" include the "web" type used when the items were
		// added.
		mvc.perform(as(name, get("/rest/items/types/name/we"), null))
			.andExpect(jsonPath("$.results[?(@.id == 'web')]").exists());
		// Only the user's own group is listed, not otherGroupId.
		mvc.perform(as(name, get("/rest/groups/user"), null))
			.andExpect(jsonPath("$.length()").value(1))
			.andExpect(jsonPath("$[0].id").value((int) groupId));
	}

	@Test
	public void revealGivesPlainPasswordThatIsStoredEncrypted() throws Exception {
		long id = addId(groupId, "reveal", "secret");
		// Both the creds endpoint and the single-item view give back the plain password.
		mvc.perform(as(name, get("/rest/creds").param("items", "" + id), null))
			.andExpect(jsonPath("$[0].username").value("login"))
			.andExpect(jsonPath("$[0].password").value("secret"));
		mvc.perform(as(name, get("/rest/items/" + id), null))
			.andExpect(jsonPath("$.password").value("secret"));
		// The password read straight from the repository differs from "secret".
		assertNotEquals("secret", credsRep.findAll().stream()
				.filter(c -> c.getItem().getId() == id).findFirst().get().getPassword());
		// an item without credentials, and another user's item, are left out
		long empty = id(mvc.perform(as(name, post("/rest/items"),
				"{'groupId':-1,'type':'web','server':'empty','username':'','password':''}")));
		// Both ids together still give an empty list when asked as admin.
		mvc.perform(as("admin", get("/rest/creds").param("items", "" + id).param("items", "" + empty), null))
			.andExpect(jsonPath("$.length()").value(0));
	}

	@Test
	public void editAddsVersionOnlyForNewCredentials() throws Exception {
		long id = addId(-1, "versions", "one");
		// Same username and password as before, so no second version is stored.
		edit(id, -1, "one").andExpect(status().isOk());
		assertEquals(1, versions(id));
		// A new password adds a version, and the reply carries the edited server.
		edit(id, -1, "two").andExpect(jsonPath("$.server").value("s" + id));
		assertEquals(2, versions(id));
		// The item view reads the newest version.
		mvc.perform(as(name, get("/rest/items/" + id), null)).andExpect(jsonPath("$.password").value("two"));
	}

	@Test
	public void moveBetweenStoragesReencrypts() throws Exception {
		// Two versions in personal storage, then a move to the group with a new password, then
		// back again. The latest password reads correctly after each move, even though each
		// storage encrypts with its own key.
		long id = addId(-1, "move", "one");
		edit(id, -1, "two");
		edit(id, groupId, "three").andExpect(jsonPath("$.groupId").value((int) groupId));
		mvc.perform(as(name, get("/rest/items/" + id), null)).andExpect(jsonPath("$.password").value("three"));
		// Back in personal storage, the reply has no groupId.
		edit(id, -1, "three").andExpect(jsonPath("$.groupId").doesNotExist());
		mvc.perform(as(name, get("/rest/creds").param("items", "" + id), null))
			.andExpect(jsonPath("$[0].password").value("three"));
	}

	@Test
	public void deleteRemovesItemAndItsCredentials() throws Exception {
		long id = addId(groupId, "gone", "pw");
		// A user who does not own the item gets the API's refusal message, and the item stays.
		mvc.perform(as("admin", delete("/rest/items/" + id), "{}"))
			.andExpect(jsonPath("$.message").value("Unathorised action"));
		mvc.perform(as(name, delete("/rest/items/" + id), "{}"))
			.andExpect(jsonPath("$.success").value(true));
		// Deleting also removes every credential version of the item.
		mvc.perform(as(name, get("/rest/items"), null)).andExpect(jsonPath("$.totalCount").value(0));
		assertEquals(0, versions(id));
	}

	@Test
	public void importAddsNewRowsAndUpdatesExistingOnes() throws Exception {
		long id = addId(groupId, "old.example", "old");
		// A header row and then two rows. The first row has the existing item's server and updates
		// its password, and the second is new, giving "Added = 1 updated = 1".
		String csv = "type,server,url,username,password,description\n"
				+ "web,old.example,u,login,new,\nssh,new.example,,root,toor,box\n";
		mvc.perform(as(name, fileUpload("/import_items").file(new MockMultipartFile("file", csv.getBytes()))
				.param("groupId", "" + groupId), null))
			.andExpect(jsonPath("$.message").value("Added = 1 updated = 1"));
		// The existing item now reads the imported password.
		mvc.perform(as(name, get("/rest/items/" + id), null)).andExpect(jsonPath("$.password").value("new"));
		mvc.perform(as(name, get("/rest/items").param("name", "new.example"), null))
			.andExpect(jsonPath("$.items[0].description").value("box"));
		// An empty file gets a message instead of counts.
		mvc.perform(as(name, fileUpload("/import_items").file(new MockMultipartFile("file", new byte[0]))
				.param("groupId", "-1"), null))
			.andExpect(jsonPath("$.message").value("File is empty"));
		// Importing into a group the user is not in fails with an access-denied exception class.
		mvc.perform(as(name, fileUpload("/import_items").file(new MockMultipartFile("file", csv.getBytes()))
				.param("groupId", "" + otherGroupId), null))
			.andExpect(jsonPath("$.excClass").value(org.hamcrest.Matchers.containsString("AccessDenied")));
	}

	@Test
	public void refusesDuplicatesAndForeignGroups() throws Exception {
		addId(-1, "dup", "pw");
		// The same group and server as an existing item gives status 500 with the duplicate
		// message.
		add(-1, "dup", "pw").andExpect(status().isInternalServerError())
			.andExpect(jsonPath("$.message").value("item with declared properties already exists"));
		// Adding to a group the user is not in is refused.
		add(otherGroupId, "other", "pw").andExpect(jsonPath("$.message").value("Unathorised action"));
		// nor is an item moved, or edited, into a foreign or unknown group
		long id = addId(-1, "stay", "pw");
		edit(id, otherGroupId, "pw").andExpect(jsonPath("$.message").value("Unathorised action"));
		// A group id that no group has is refused the same way.
		edit(id, Long.MAX_VALUE, "pw").andExpect(jsonPath("$.message").value("Unathorised action"));
		// After both refusals the item is still personal, with its server unchanged.
		mvc.perform(as(name, get("/rest/items/" + id), null))
			.andExpect(jsonPath("$.groupId").doesNotExist()).andExpect(jsonPath("$.server").value("stay"));
	}

	@Test
	public void concurrentFirstUsesOfAStorageShareOneKey() throws Exception {
		// Twenty rounds, each with a storage name never used before, in which eight threads call
		// getSecurityParams at once. Every result must equal a later read, so concurrent first
		// uses must not produce differing keys.
		ExecutorService pool = Executors.newFixedThreadPool(8);
		for (int n = 0; n < 20; n++) {
			String storage = unique("user_race");
			Callable<Properties> firstUse = () -> params.getSecurityParams(storage);
			// invokeAll waits for all eight calls, and get rethrows any exception a worker raised.
			for (Future<Properties> key : pool.invokeAll(Collections.nCopies(8, firstUse)))
				assertEquals(params.getSecurityParams(storage), key.get());
		}
		pool.shutdown();
	}
}
