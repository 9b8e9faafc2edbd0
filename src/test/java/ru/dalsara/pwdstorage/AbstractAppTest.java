package ru.dalsara.pwdstorage;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import ru.dalsara.pwdstorage.config.DaoUserDetailsService;

/**
 * The whole application on an in-memory database, with its key files in a temporary folder.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(properties = {
	"spring.datasource.url=jdbc:h2:mem:test;DB_CLOSE_DELAY=-1",
	"application.securityStorage.path=${java.io.tmpdir}/pwdstorage-test-${random.uuid}"})
@AutoConfigureMockMvc
public abstract class AbstractAppTest {
	@Autowired
	protected MockMvc mvc;
	@Autowired
	private DaoUserDetailsService userDetailsService;

	/** The request as the named user, with the CSRF token and a JSON body where one is given. */
	protected MockHttpServletRequestBuilder as(String name, MockHttpServletRequestBuilder request, String json) {
		request.with(user(userDetailsService.loadUserByUsername(name))).with(csrf());
		if (json != null)
			request.contentType(MediaType.APPLICATION_JSON).content(json.replace('\'', '"'));
		return request;
	}
}
