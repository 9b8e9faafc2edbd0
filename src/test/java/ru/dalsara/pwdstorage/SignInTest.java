/*
 * Checks form login and how failures surface. A session taken from a login response is replayed so
 * that later requests run as that user. Failed logins and unauthenticated requests end in
 * redirects to the login page. A failing REST call returns a JSON error body rather than a page.
 */
package ru.dalsara.pwdstorage;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class SignInTest extends AbstractAppTest {

	@Test
	public void adminSignsInAndReadsOwnData() throws Exception {
		// The session from the login response carries the authenticated context; passing it to the
		// next request is what makes that request signed in.
		MockHttpSession session = (MockHttpSession) mvc.perform(post("/login").with(csrf())
				.param("username", "admin").param("password", "admin"))
			.andExpect(redirectedUrl("/"))
			.andReturn().getRequest().getSession();
		// User 1 is the admin; the password field must be absent from the JSON, not merely empty.
		mvc.perform(get("/rest/personal").session(session))
			.andExpect(status().isOk())
			.andExpect(jsonPath("$.id").value(1))
			.andExpect(jsonPath("$.name").value("admin"))
			.andExpect(jsonPath("$.role").value("ADMIN"))
			.andExpect(jsonPath("$.password").doesNotExist());
	}

	@Test
	public void wrongPasswordShowsMessageOnceAndKeepsUsername() throws Exception {
		// A wrong password redirects back to /login, and the same session must be reused so the
		// next page can read the failure left in it.
		MockHttpSession session = (MockHttpSession) mvc.perform(post("/login").with(csrf())
				.param("username", "admin").param("password", "wrong"))
			.andExpect(redirectedUrl("/login"))
			.andReturn().getRequest().getSession();
		mvc.perform(get("/login").session(session))
			.andExpect(content().string(containsString("Invalid Login or Password.")))
			.andExpect(content().string(containsString("value=\"admin\"")));
		// The second load of the page must not show the message again, so the failure is cleared
		// once it has been shown.
		mvc.perform(get("/login").session(session))
			.andExpect(content().string(org.hamcrest.Matchers.not(containsString("Invalid Login"))));
	}

	@Test
	public void signedOutRequestGoesToLogin() throws Exception {
		// A request without a session is redirected to the absolute URL on MockMvc's default host
		// localhost.
		mvc.perform(get("/rest/personal"))
			.andExpect(redirectedUrl("http://localhost/login"));
	}

	@Test
	public void failedRestCallAnswersWithErrorJson() throws Exception {
		// Empty type and server fail bean validation. The answer is status 500, not a redirect,
		// with a JSON message and the field errors. It also carries the class name of the
		// exception raised, here MethodArgumentNotValidException.
		mvc.perform(as("admin", post("/rest/items"), "{'type':'','server':''}"))
			.andExpect(status().isInternalServerError())
			.andExpect(jsonPath("$.message").value("Error in form fields"))
			.andExpect(jsonPath("$.fieldErrors[?(@.field == 'type')]").exists())
			.andExpect(jsonPath("$.excClass").value(containsString("MethodArgumentNotValidException")));
	}
}
