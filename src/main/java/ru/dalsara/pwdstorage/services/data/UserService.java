/*
 * Saves users, and deletes them after detaching them from their groups, each in a transaction
 * rolled back on any exception.
 */
package ru.dalsara.pwdstorage.services.data;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ru.dalsara.pwdstorage.data.Group;
import ru.dalsara.pwdstorage.data.User;
import ru.dalsara.pwdstorage.repository.UserRepository;

@Service
public class UserService {
	@Autowired
	private UserRepository userRep;

    @Transactional(rollbackFor = Exception.class)
	public void saveUser(User user) {
    	Preconditions.checkNotNull(user, "user is null");
    	userRep.save(user);
	}

    @Transactional(rollbackFor = Exception.class)
	public void deleteUser(User user) {
    	Preconditions.checkNotNull(user, "user is null");
    	// Each group's users set drops this user first, so no loaded group still references the
    	// deleted entity.
    	Set<Group> groups = user.getGroups();
    	if(groups != null) {
    		for(Group group : groups) {
    			group.getUsers().remove(user);
    		}
    	}
    	// The replacement set is immutable, so adding to it later throws.
    	user.setGroups(Collections.emptySet());
    	userRep.delete(user);
	}
}
