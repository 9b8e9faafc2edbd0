/*
 * Covers two mail-dependent features: the SMTP settings stored in the settings repository, and the
 * password-restore flow that mails a one-time link. Mail is captured by a GreenMail server, whose
 * received messages the tests read back. Restore links are either taken from a sent mail or saved
 * straight to the repository with a chosen expiry, so that expiry and the scheduled cleanup can be
 * tested without waiting.
 */
package ru.dalsara.pwdstorage;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import ru.dalsara.pwdstorage.data.RestorePasswordItem;
import ru.dalsara.pwdstorage.repository.RestorePasswordItemRepository;
import ru.dalsara.pwdstorage.repository.SettingsRepository;
import ru.dalsara.pwdstorage.services.EmailSenderService;
import ru.dalsara.pwdstorage.services.RestorePasswordScheduledService;

public class SettingsRestoreTest extends AbstractAppTest {
	@Autowired
	private SettingsRepository settRep;
	@Autowired
	private EmailSenderService mailService;
	@Autowired
	private RestorePasswordItemRepository restoreRep;
	@Autowired
	private RestorePasswordScheduledService cleanup;

	/**
	 * The stored value must differ from the plain "smtp-secret" and must never appear in the page.
	 * The page shows six smiley characters in its place. Posting those back keeps the stored
	 * value.
	 */
	@Test
	public void savedMailPasswordIsEncryptedMaskedKeptAndUsedBySender() throws Exception {
		GreenMail mail = mail();
		String stored = settRep.findOne("spring.mail.password").getValue();
		assertNotEquals("smtp-secret", stored);
		mvc.perform(as("admin", get("/settings"), null))
			.andExpect(content().string(containsString("value=\"☺☺☺☺☺☺\"")))
			.andExpect(content().string(not(containsString(stored))));
		// the mask comes back: the password stays; an unchecked boolean is left out and turns false
		mvc.perform(as("admin", post("/settings"), MAIL_SETTINGS.replace("smtp-secret", "☺☺☺☺☺☺")
				.replace("'spring.mail.enabled':'true',", "")));
		assertEquals(stored, settRep.findOne("spring.mail.password").getValue());
		assertEquals("false", settRep.findOne("spring.mail.enabled").getValue());
		// Re-posting the full settings with the mask turns mail back on without changing the
		// password, so the sender is rebuilt from the stored value.
		mvc.perform(as("admin", post("/settings"), MAIL_SETTINGS.replace("smtp-secret", "☺☺☺☺☺☺")));
		// the rebuilt sender signs in to GreenMail with the decrypted password
		mailService.sendEmailToUser(java.util.Collections.singletonMap("user", userRep.findOne(1L)),
				"mail/newpassword", null, "someone@localhost");
		assertEquals("Welcome", mail.getReceivedMessages()[0].getSubject());
	}

	@Test
	public void restorePasswordThroughMailedLink() throws Exception {
		String name = unique("forgetful");
		newUser(name, "USER");
		GreenMail mail = mail();
		// An address that belongs to no user is refused on the page and sends no mail. That is why
		// the mail read below is message 0.
		mvc.perform(post("/restore_password").with(csrf()).param("email", "nobody@localhost"))
			.andExpect(content().string(containsString("Wrong e-mail")));
		mvc.perform(post("/restore_password").with(csrf()).param("email", name + "@localhost"))
			.andExpect(content().string(containsString("E-mail with restoring link has been sent")));
		// The link's host and port come from the application's configured base URL; group 1 keeps
		// just the path so it can be replayed against MockMvc.
		Matcher link = Pattern.compile("http://storage.test:80(/restore_password/\\w+)")
				.matcher(GreenMailUtil.getBody(mail.getReceivedMessages()[0]));
		assertTrue(link.find());
		String url = link.group(1);
		mvc.perform(get(url)).andExpect(content().string(containsString("name=\"repeatepassword\"")));
		// A single space counts as empty, so the blank check must come before the check for equal
		// values; otherwise this case would report a mismatch instead.
		mvc.perform(post(url).with(csrf()).param("newpassword", " ").param("repeatepassword", ""))
			.andExpect(content().string(containsString("Password is empty")));
		mvc.perform(post(url).with(csrf()).param("newpassword", "new").param("repeatepassword", "other"))
			.andExpect(content().string(containsString("Repeate password and new password are not equal")));
		mvc.perform(post(url).with(csrf()).param("newpassword", "new").param("repeatepassword", "new"))
			.andExpect(content().string(containsString("Password has been changed successfully")));
		mvc.perform(post("/login").with(csrf()).param("username", name).param("password", "new"))
			.andExpect(redirectedUrl("/"));
		// After a successful change the link is gone: both GET and POST answer "Undefined link",
		// so a mailed link works once only.
		mvc.perform(get(url)).andExpect(content().string(containsString("Undefined link")));
		mvc.perform(post(url).with(csrf()).param("newpassword", "x").param("repeatepassword", "x"))
			.andExpect(content().string(containsString("Undefined link")));
	}

	@Test
	public void expiredLinkSetsNoPassword() throws Exception {
		// The link expired 1000 ms ago, and its path is the user name itself because link() uses
		// that name as the random part.
		mvc.perform(post("/restore_password/" + link(unique("late"), -1000).getRandLink()).with(csrf())
				.param("newpassword", "new").param("repeatepassword", "new"))
			.andExpect(content().string(containsString("Link is expired")));
	}

	@Test
	public void cleanupRemovesExpiredLinksOnly() {
		RestorePasswordItem expired = link(unique("expired"), -1000);
		// 3600 * 1000 ms is one hour ahead, well past the moment the cleanup runs. The cleanup is
		// called directly rather than waiting for its schedule.
		RestorePasswordItem fresh = link(unique("fresh"), 3600 * 1000);
		cleanup.deleteOldRestorePasswordItems();
		assertNull(restoreRep.findOne(expired.getId()));
		assertNotNull(restoreRep.findOne(fresh.getId()));
	}

	/**
	 * Saves a restore item for a new user whose random link equals the name, so the URL is known
	 * without mail. A negative msFromNow gives an item that has already expired. The saved entity
	 * is returned so that its id can be looked up.
	 */
	private RestorePasswordItem link(String name, long msFromNow) {
		RestorePasswordItem item = new RestorePasswordItem();
		item.setUser(newUser(name, "USER"));
		item.setRandLink(name);
		item.setExpired(new Date(System.currentTimeMillis() + msFromNow));
		return restoreRep.save(item);
	}
}
