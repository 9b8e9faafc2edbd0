/*
 * Renders a Thymeleaf template with the given variables into HTML and mails it to the recipients
 * through the factory's sender; when the factory reports mail disabled, the call returns without
 * sending anything.
 */
package ru.dalsara.pwdstorage.services;

import java.util.Locale;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;
import org.thymeleaf.context.Context;
import org.thymeleaf.spring4.SpringTemplateEngine;

import ru.dalsara.pwdstorage.factories.MailSenderFactory;

@Service
public class EmailSenderService {
    @Autowired
    private SpringTemplateEngine templateEngine;
    @Autowired
    private MailSenderFactory mailSenderFactory;

	public void sendEmailToUser(Map<String, Object> map, String tplPath, String subject, String... rcptTo) throws MessagingException {
		if(!mailSenderFactory.isEnabled())
			return;
		// Template variables come straight from the map, and formatting uses the JVM default
		// locale.
		Context context = new Context(Locale.getDefault(), map);
		String html = templateEngine.process(tplPath, context);
        JavaMailSender sender = mailSenderFactory.getMailSender();
		MimeMessage simpleMessage = sender.createMimeMessage();
		MimeMessageHelper helper = new MimeMessageHelper(simpleMessage);
		helper.setTo(rcptTo);
		helper.setFrom(mailSenderFactory.getMailFrom());
		// A null subject falls back to the factory's new-user subject.
		helper.setSubject(subject == null? mailSenderFactory.getNewUserSubject(): subject);
		// The true flag sends the body as HTML rather than plain text.
		helper.setText(html, true);
		sender.send(simpleMessage);
	}
}
