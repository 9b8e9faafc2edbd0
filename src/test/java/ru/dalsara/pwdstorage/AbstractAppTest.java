/*
 * Base class for integration tests that start the whole application with MockMvc. The database is
 * an H2 in-memory one kept alive between connections, and key files go to a fresh random folder
 * under the temp directory. Subclasses build data through the helpers here and send requests
 * through as, which loads the named user the way the application does and adds a CSRF token. One
 * GreenMail SMTP server is started on first use and shared by all tests.
 */
package ru.dalsara.pwdstorage;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.jayway.jsonpath.JsonPath;

import ru.dalsara.pwdstorage.config.DaoUserDetailsService;
import ru.dalsara.pwdstorage.data.Group;
import ru.dalsara.pwdstorage.data.User;
import ru.dalsara.pwdstorage.repository.GroupRepository;
import ru.dalsara.pwdstorage.repository.UserRepository;

/**
 * The whole application on an in-memory database, with its key files in a temporary folder.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(properties = {
	"spring.datasource.url=jdbc:h2:mem:test;DB_CLOSE_DELAY=-1",
	"application.hostname=storage.test",
	"application.securityStorage.path=${java.io.tmpdir}/pwdstorage-test-${random.uuid}"})
@AutoConfigureMockMvc
public abstract class AbstractAppTest {
	// The as method turns the single quotes into double quotes, so this is posted as JSON to
	// /settings. Its port and SMTP login match the GreenMail server that mail() starts.
	protected static final String MAIL_SETTINGS = "{'spring.mail.enabled':'true','spring.mail.host':'localhost',"
			+ "'spring.mail.port':'3025','spring.mail.username':'smtp-user','spring.mail.password':'smtp-secret',"
			+ "'spring.mail.default-encoding':'UTF-8','spring.mail.from':'store@localhost',"
			+ "'spring.mail.newUserSubject':'Welcome'}";
	// Static, so the server started by the first test that needs it is reused by later ones.
	// Nothing here ever stops it.
	private static GreenMail mail;
	// Static, so names stay distinct across test classes in one JVM. The increment is not
	// synchronised.
	private static int counter;

	@Autowired
	protected MockMvc mvc;
	@Autowired
	protected UserRepository userRep;
	@Autowired
	protected GroupRepository groupRep;
	@Autowired
	private DaoUserDetailsService userDetailsService;
	@Autowired
	private PasswordEncoder passwordEncoder;

	/** The request as the named user, with the CSRF token and a JSON body where one is given. */
	protected MockHttpServletRequestBuilder as(String name, MockHttpServletRequestBuilder request, String json) {
		// Loads the principal through DaoUserDetailsService, so it carries the same authorities a
		// real sign-in would. The user must already exist.
		request.with(user(userDetailsService.loadUserByUsername(name))).with(csrf());
		if (json != null)
			request.contentType(MediaType.APPLICATION_JSON).content(json.replace('\'', '"'));
		return request;
	}

	/** A name no other test uses. */
	protected static String unique(String prefix) {
		return prefix + (++counter);
	}

	/** A user with the password "pw", in the given groups. */
	protected User newUser(String name, String role, Group... groups) {
		User user = new User();
		user.setName(name);
		user.setEmail(name + "@localhost");
		user.setRole(role);
		// Encoded with the application's own encoder, so checking "pw" against the stored hash
		// matches.
		user.setPassword(passwordEncoder.encode("pw"));
		// Setting the owning side is enough for the memberships to be saved in users_groups.
		user.setGroups(new HashSet<>(Arrays.asList(groups)));
		return userRep.save(user);
	}

	protected Group newGroup(String name) {
		Group group = new Group();
		group.setName(name);
		return groupRep.save(group);
	}

	protected static long id(ResultActions result) throws Exception {
		// Fails unless the status is 200, then reads the top-level id from the JSON body. Casting
		// to Number accepts either an Integer or a Long from JsonPath, so 7 becomes 7L.
		return ((Number) JsonPath.read(result.andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString(), "$.id")).longValue();
	}

	/** GreenMail on port 3025 with the SMTP user, emptied, with the mail settings saved on the Settings screen pointing at it. */
	protected GreenMail mail() throws Exception {
		if (mail == null) {
			mail = new GreenMail(ServerSetupTest.SMTP);
			mail.setUser("store@localhost", "smtp-user", "smtp-secret");
			mail.start();
		}
		// Emptied on each call, so a test sees only the mail that its own actions sent.
		mail.purgeEmailFromAllMailboxes();
		// Posted as the admin user, who must already exist, because /settings is admin-only.
		mvc.perform(as("admin", post("/settings"), MAIL_SETTINGS)).andExpect(status().isOk());
		return mail;
	}
}
