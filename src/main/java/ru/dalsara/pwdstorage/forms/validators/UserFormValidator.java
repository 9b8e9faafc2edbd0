/*
 * Spring Validator that rejects a User whose name is already taken by another stored user, unless
 * earlier errors already exist.
 */
package ru.dalsara.pwdstorage.forms.validators;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import ru.dalsara.pwdstorage.data.User;
import ru.dalsara.pwdstorage.repository.UserRepository;

@Component
public class UserFormValidator implements Validator {
    @Autowired
    private UserRepository userRep;

    @Override
    public boolean supports(Class<?> clazz) {
        return clazz.equals(User.class);
    }

    @Override
    public void validate(Object target, Errors errors) {
        if (errors.hasErrors()) {
            return;
        }

        User user = (User) target;
        User currUser = userRep.findByName(user.getName());
        // Two cases clash: a new user (null id) with any user of the same name, or an existing
        // user whose name matches a user with another id; e.g. user 3 saved under its own name
        // passes.
        if ((user.getId() == null && currUser != null)
                || (user.getId() != null
                    && currUser != null
                    && !(user.getId().equals(currUser.getId())))) {
            errors.rejectValue("name", "unique", "User with current name already exists");
        }
    }
}
