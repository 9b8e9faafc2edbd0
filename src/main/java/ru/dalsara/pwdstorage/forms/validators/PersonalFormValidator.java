/*
 * Validates a PersonalForm for the logged-in user. The new username must not belong to another
 * user, the current password must match the stored hash, and the new password must equal its
 * confirmation. The current user is loaded by the id that UserCredentials reads from the security
 * context. All three checks run, so several field errors can be reported at once; the whole check
 * is skipped if binding already produced errors.
 */
package ru.dalsara.pwdstorage.forms.validators;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import ru.dalsara.pwdstorage.data.User;
import ru.dalsara.pwdstorage.forms.PersonalForm;
import ru.dalsara.pwdstorage.global.BeanNames;
import ru.dalsara.pwdstorage.global.UserCredentials;
import ru.dalsara.pwdstorage.repository.UserRepository;

@Component
public class PersonalFormValidator implements Validator {
    @Autowired
    private UserRepository userRep;
    @Resource(name = BeanNames.PASSWORD_ENCODER)
    PasswordEncoder passwordEncoder;
    @Resource(name = BeanNames.USER_CREDENTIALS)
    private UserCredentials userCreds;
    
    @Override
    public boolean supports(Class<?> clazz) {
        return clazz.equals(PersonalForm.class);
    }

    @Override
    public void validate(Object target, Errors errors) {
        if (errors.hasErrors()) {
            return;
        }

        PersonalForm personalForm = (PersonalForm) target;
        User currUser = userRep.findOne(userCreds.getId());
        User otherUser = userRep.findByName(personalForm.getUsername());
        // Keeping one's own name passes, because the found user then has the current user's id.
        if (otherUser != null
                && !otherUser.getId().equals(currUser.getId())) {
            errors.rejectValue("username", "exists", "User with declared name already exists");
        }
        // matches encodes the raw input with the configured encoder and compares it with the
        // stored hash.
        if (!passwordEncoder.matches(personalForm.getCurrentPassword(), currUser.getPassword())) {
            errors.rejectValue("currentPassword", "wrongPass", "Wrong password");
        }
        // Exact, case-sensitive comparison of the two entered values.
        if(!personalForm.getNewPassword().equals(personalForm.getConfirmNewPassword())) {
            errors.rejectValue("confirmNewPassword", "wrongConfirmPass", "New Password and confirmation are not equal");
        }
    }
}
