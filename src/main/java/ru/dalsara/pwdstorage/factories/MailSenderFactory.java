/*
 * Builds and caches a JavaMailSender from mail settings stored in the settings table, and reads
 * single mail settings on demand. reinit collects every setting whose name matches "spring.mail%"
 * into a Properties object, decrypting password-typed values with the "settings" secret. It then
 * copies encoding, host, password, port and username onto a new sender. getMailSender builds the
 * sender lazily on first use, and calling reinit again replaces the cached sender.
 */
package ru.dalsara.pwdstorage.factories;

import java.lang.invoke.MethodHandles;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.stereotype.Component;

import ru.dalsara.pwdstorage.data.Settings;
import ru.dalsara.pwdstorage.repository.SettingsRepository;
import ru.dalsara.pwdstorage.security.EncoderManager;

@Component
public class MailSenderFactory {
    private static final Logger log = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    /**
     * Null until the first reinit; each reinit replaces it with a new instance.
     */
    private JavaMailSender mailSender;
    @Autowired
    private SettingsRepository settRep;
    @Autowired
    private EncoderManager encoder;
    
    public void reinit() {
        JavaMailSenderImpl sender = new JavaMailSenderImpl();
        Iterable<Settings> settings = settRep.findByNameLike("spring.mail%");
        Properties props = new Properties();
        for (Settings sett : settings) {
            String val = sett.getValue();
            if (sett.getType().equals("password")) {
                // On decryption failure the exception is logged and the raw stored value is kept.
                try {
                    val = encoder.decrypt(val, "settings");
                } catch (Exception e) {
                    log.error("Error while initialize mail params", e);
                }
            }
            // Properties is a Hashtable, so a setting with a null name or value throws
            // NullPointerException here.
            props.put(sett.getName(), val);
        }
        sender.setDefaultEncoding(props.getProperty("spring.mail.default-encoding"));
        sender.setHost(props.getProperty("spring.mail.host"));
        sender.setPassword(props.getProperty("spring.mail.password"));
        String portStr = props.getProperty("spring.mail.port");
        // A missing or blank port keeps the sender's default port; a non-numeric value throws
        // NumberFormatException.
        if (portStr != null && !portStr.trim().equals("")) {
            sender.setPort(Integer.parseInt(portStr));
        }
        sender.setUsername(props.getProperty("spring.mail.username"));
        mailSender = sender;
    }
    
    public JavaMailSender getMailSender() {
        if (mailSender == null) {
            reinit();
        }
        return mailSender;
    }
    
    /**
     * Read from the repository on every call, unlike the cached sender.
     */
    public String getMailFrom() {
        return settRep.findOne("spring.mail.from").getValue();
    }
    
    public String getNewUserSubject() {
        return settRep.findOne("spring.mail.newUserSubject").getValue();
    }
    
    public boolean isEnabled() {
        // Only the exact string "true" enables mail; the comparison is case-sensitive.
        return settRep.findOne("spring.mail.enabled").getValue().equals("true");
    }
}
