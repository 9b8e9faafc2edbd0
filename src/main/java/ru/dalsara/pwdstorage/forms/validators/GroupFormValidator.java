/*
 * Spring Validator that rejects a Group whose name is already used by a different stored group,
 * and skips the check when binding or earlier validation already reported errors.
 */
package ru.dalsara.pwdstorage.forms.validators;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import ru.dalsara.pwdstorage.data.Group;
import ru.dalsara.pwdstorage.repository.GroupRepository;

@Component
public class GroupFormValidator implements Validator {
    @Autowired
    private GroupRepository groupRep;
    
    @Override
    public boolean supports(Class<?> clazz) {
        return clazz.equals(Group.class);
    }

    @Override
    public void validate(Object target, Errors errors) {
        if (errors.hasErrors()) {
            return;
        }

        Group group = (Group) target;
        Group dbGroup = groupRep.findByName(group.getName());
        // A new group (null id) clashes with any group of the same name; an existing group clashes
        // only when the match has another id, so saving group 5 under its own name passes.
        if (dbGroup != null
                && (group.getId() == null
                    || !(group.getId().equals(dbGroup.getId())))) {
            errors.rejectValue("name", "exists", "Group with declared name already exists");
        }
    }
}
