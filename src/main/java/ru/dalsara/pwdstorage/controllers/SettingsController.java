/*
 * Shows and saves system settings stored as rows of name, type and value. Password-type values are
 * never sent to the page; the placeholder goes out instead. On save, a returned placeholder keeps
 * the stored value, and any other text is encrypted for the "settings" storage. After saving, the
 * mail sender factory is reinitialised.
 */
package ru.dalsara.pwdstorage.controllers;

import java.util.HashMap;
import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.dalsara.pwdstorage.data.Settings;
import ru.dalsara.pwdstorage.factories.MailSenderFactory;
import ru.dalsara.pwdstorage.forms.FormException;
import ru.dalsara.pwdstorage.forms.validators.SettingsFormValidator;
import ru.dalsara.pwdstorage.global.RestActionStatus;
import ru.dalsara.pwdstorage.repository.SettingsRepository;
import ru.dalsara.pwdstorage.security.EncoderManager;

@Controller
public class SettingsController {
	/**
	 * Placeholder shown in place of stored password values and recognised on save as meaning
	 * unchanged.
	 */
	private final static String PASSWORD_REPLACER = "☺☺☺☺☺☺";
	@Autowired
	private SettingsRepository settRep;
	@Autowired
	private EncoderManager encoder;
	@Autowired
	private SettingsFormValidator validator;
	@Autowired
	private MailSenderFactory mailFactory;
	
	@RequestMapping(value = "/settings", method = RequestMethod.GET)
	public String showSettings(Model model) {
		Iterable<Settings> settings = settRep.findAll(new Sort("name"));
		// Only the loaded objects are altered for the view; nothing is saved here.
		for(Settings setting : settings) {
			if (setting.getType().equals("password"))
				setting.setValue(PASSWORD_REPLACER);
		}
		model.addAttribute("settings", settings);
		model.addAttribute("title", "System Settings");
		model.addAttribute("tpl", "settings");
		return "frame";
	}

	@RequestMapping(value = "/settings", method = RequestMethod.POST,
			consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public RestActionStatus saveSettings(
			@RequestBody @Valid HashMap<String, String> settings, BindingResult result)
			throws FormException {
		validator.validate(settings, result);
		if (result.hasErrors())
			throw new FormException("Errors in form", result.getFieldErrors());
		// Every stored setting is rewritten from the request, so a text-type name missing from the
		// request stores null.
		List<Settings> dbSettings = settRep.findAll();
		for(Settings settEntry : dbSettings) {
			String name = settEntry.getName();
			String type = settEntry.getType();
			String val = "";
			if (type.equals("boolean")) {
				// Checkbox style: if the key is present the value is true, whatever was sent, so a
				// key sent as "false" still saves "true".
				val = settings.containsKey(name) ? "true" : "false";
			}
			else if (type.equals("password")) {
				val = settings.get(name);
				if(val.equals(PASSWORD_REPLACER))
					val = settEntry.getValue();
				else {
					try {
						val = encoder.encrypt(val, "settings");
					} catch (Exception e) {
						// An encryption failure is recorded against that setting's field and
						// aborts the save before anything is written.
						result.rejectValue(name, "encError", e.getMessage());
						throw new FormException("Errors in form", result.getFieldErrors());
					}
				}
			}
			else {
				val = settings.get(name);
			}
			settEntry.setValue(val);
		}
		settRep.save(dbSettings);
		mailFactory.reinit();
		return new RestActionStatus(true, "Settings sucessfully saved");
	}
}
