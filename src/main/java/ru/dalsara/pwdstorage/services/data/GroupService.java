/*
 * Saves groups, and deletes them after unlinking them from their users, each in a transaction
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
import ru.dalsara.pwdstorage.repository.GroupRepository;

@Service
public class GroupService {
	@Autowired
	private GroupRepository groupRep;

    @Transactional(rollbackFor = Exception.class)
	public void saveGroup(Group group) {
    	Preconditions.checkNotNull(group, "group is null");
    	groupRep.save(group);
	}

    @Transactional(rollbackFor = Exception.class)
	public void deleteGroup(Group group) {
    	Preconditions.checkNotNull(group, "group is null");
    	// Each member's groups set drops this group first, so no loaded user still points at the
    	// deleted entity when changes are flushed.
    	Set<User> users = group.getUsers();
    	if(users != null) {
    		for(User user : users) {
    			user.getGroups().remove(group);
    		}
    	}
    	// The replacement set is immutable, so adding to it afterwards would throw.
    	group.setUsers(Collections.emptySet());
    	groupRep.delete(group);
	}
}
