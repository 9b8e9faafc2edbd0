/*
 * Exercises the signed-in user's own profile: the personal page, the JSON read and update at
 * /rest/personal, and a form login afterwards to prove a change took effect. Each test makes a
 * fresh user so renames cannot collide with other tests.
 */
package ru.dalsara.pwdstorage;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import org.hamcrest.Matchers;
import org.junit.Test;

public class PersonalTest extends AbstractAppTest {

	@Test
	public void changeNameEmailAndPasswordThenSignInWithThem() throws Exception {
		String name = unique("personal");
		newUser(name, "USER");
		// The page must already show the address name@localhost, which is the e-mail each new test
		// user starts with.
		mvc.perform(as(name, get("/personal"), null))
			.andExpect(content().string(Matchers.containsString("value=\"" + name + "@localhost\"")));
		// The current password 'pw' is the one a new user gets here; a single call both renames
		// the user and changes the e-mail and the password.
		mvc.perform(as(name, put("/rest/personal"), "{'username':'" + name + "x','email':'new@localhost',"
				+ "'currentPassword':'pw','newPassword':'pw2','confirmNewPassword':'pw2'}"))
			.andExpect(jsonPath("$.success").value(true));
		// Signing in with the new name and 'pw2' and being sent to "/" proves that the name and
		// the password were both stored.
		mvc.perform(post("/login").with(csrf()).param("username", name + "x").param("password", "pw2"))
			.andExpect(redirectedUrl("/"));
		// From here on, requests must use the new name "x"-suffixed, since the old name no longer
		// exists.
		mvc.perform(as(name + "x", get("/rest/personal"), null))
			.andExpect(jsonPath("$.email").value("new@localhost"));
		// an empty new password keeps the current one
		mvc.perform(as(name + "x", put("/rest/personal"), "{'username':'" + name + "x','email':'new@localhost',"
				+ "'currentPassword':'pw2','newPassword':'','confirmNewPassword':''}"))
			.andExpect(jsonPath("$.success").value(true));
		// The same 'pw2' still signs in after the empty-password update, so the stored hash was
		// left untouched.
		mvc.perform(post("/login").with(csrf()).param("username", name + "x").param("password", "pw2"))
			.andExpect(redirectedUrl("/"));
	}

	@Test
	public void refusesTakenNameWrongPasswordAndUnequalConfirmation() throws Exception {
		String name = unique("personal");
		newUser(name, "USER");
		// containsInAnyOrder needs exactly these three fields: 'admin' is taken, 'wrong' is not
		// the current password, and 'a' differs from 'b'; the valid e-mail adds no error.
		mvc.perform(as(name, put("/rest/personal"), "{'username':'admin','email':'a@localhost',"
				+ "'currentPassword':'wrong','newPassword':'a','confirmNewPassword':'b'}"))
			.andExpect(jsonPath("$.fieldErrors[*].field").value(
				Matchers.containsInAnyOrder("username", "currentPassword", "confirmNewPassword")));
		// The body leaves out both new-password fields entirely, so only the malformed e-mail
		// 'bad' may surface as the first field error.
		mvc.perform(as(name, put("/rest/personal"), "{'username':'" + name + "','email':'bad',"
				+ "'currentPassword':'pw'}"))
			.andExpect(jsonPath("$.fieldErrors[0].field").value("email"));
	}
}
