/*
 * Validates a map from setting name to value, submitted as a HashMap, and reports an error for
 * each name that has no settings row.
 */
package ru.dalsara.pwdstorage.forms.validators;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import ru.dalsara.pwdstorage.data.Settings;
import ru.dalsara.pwdstorage.repository.SettingsRepository;

@Component
public class SettingsFormValidator implements Validator {
    @Autowired
    private SettingsRepository settRep;

    @Override
    public boolean supports(Class<?> clazz) {
        // Only exact HashMap targets are supported; subclasses such as LinkedHashMap are not
        // accepted.
        return clazz.equals(HashMap.class);
    }

    @Override
    public void validate(Object target, Errors errors) {
        HashMap<String, String> settings = (HashMap<String, String>) target;
        for (Map.Entry<String, String> settEntry : settings.entrySet()) {
            String name = settEntry.getKey();
            Settings sett = settRep.getOne(name);
            if (sett == null) {
                // The setting name is used as the field path, so each unknown key gets its own
                // field error.
                errors.rejectValue(name, "undefined", "Settings with this name doesn't exist");
            }
        }
    }
}
