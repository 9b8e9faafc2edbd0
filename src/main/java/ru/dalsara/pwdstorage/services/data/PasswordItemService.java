/*
 * Saves, deletes and versions password items; credentials are encrypted with a key set named after
 * the item's group or else its user. A new credential row is added only when it differs from the
 * latest one, otherwise the latest row's id is reused.
 */
package ru.dalsara.pwdstorage.services.data;

import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.LinkedList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ru.dalsara.pwdstorage.data.PasswordItem;
import ru.dalsara.pwdstorage.data.PasswordItemCredentials;
import ru.dalsara.pwdstorage.repository.PasswordItemCredentialsRepository;
import ru.dalsara.pwdstorage.repository.PasswordItemRepository;
import ru.dalsara.pwdstorage.security.EncoderManager;

@Service
public class PasswordItemService {
    @Autowired
    private PasswordItemRepository itemRep;
    @Autowired
    private PasswordItemCredentialsRepository itemCredsRep;
    @Autowired
    private EncoderManager encoder;
    
    @Transactional(rollbackFor = Exception.class)
    public void saveItem(PasswordItem item, PasswordItemCredentials itemCreds) throws Exception {
    	Preconditions.checkNotNull(item, "item is null");
    	// Ownership is required because the key-set name for the credentials comes from the group
    	// or the user.
    	Preconditions.checkState(item.getUser() != null || item.getGroup() != null, "Whether user or group should be setted");
    	itemRep.save(item);
    	if(itemCreds != null)
    		saveItemCreds(item, itemCreds);
    }

    @Transactional(rollbackFor = Exception.class)
    public void saveItemCreds(PasswordItem item, PasswordItemCredentials itemCreds) throws Exception {
    	Preconditions.checkNotNull(item, "item is null");
    	Preconditions.checkNotNull(itemCreds, "item is null");
    	// Unsaved items are persisted first so the credential row can reference them; saveItem
    	// gets null credentials, so it does not call back here.
    	if(item.getId() == null || !itemRep.exists(item.getId())) {
    		saveItem(item, null);
    	}
    	PasswordItemCredentials lastCreds = itemCredsRep.findTopByItemOrderByIdDesc(item);
    	PasswordItemCredentials currCred = null;
    	// If both username and password are empty, nothing is stored.
    	if(!itemCreds.getUsername().isEmpty() || !itemCreds.getPassword().isEmpty()) {
    		String storageName = null;
    		// Group 5 gives "group_5", user 7 gives "user_7"; both pass the file provider's name
    		// check.
    		if(item.getGroup() != null)
    			storageName = "group_" + item.getGroup().getId();
    		else
    			storageName = "user_" + item.getUser().getId();
    		if(lastCreds != null) {
    			// Encrypting the same password twice can yield different ciphertext, so the last
    			// password is decrypted to let equals compare plain values.
    			lastCreds.setPassword(encoder.decrypt(lastCreds.getPassword(), storageName));
    		}
    		currCred = new PasswordItemCredentials();
    		currCred.setUsername(itemCreds.getUsername());
    		currCred.setPassword(itemCreds.getPassword());
    		currCred.setCrtDate(new Date());
    		currCred.setItem(item);
    		currCred.setOwner(itemCreds.getOwner());
    		if(!currCred.equals(lastCreds)) {
    			currCred.setPassword(encoder.encrypt(itemCreds.getPassword(), storageName));
    			if(item.getCredentials() == null)
    				item.setCredentials(new LinkedList<>());
    			item.getCredentials().add(currCred);
    			itemCredsRep.save(currCred);
    			itemCreds.setId(currCred.getId());
    		} else {
    			// Unchanged credentials reuse the latest row's id, so the caller sees the existing
    			// version.
    			itemCreds.setId(lastCreds.getId());
    		}
    		itemCreds.setItem(item);
    		// The managed last row is encrypted again so its plain password is not flushed to the
    		// database.
    		if(lastCreds != null) {
    			lastCreds.setPassword(encoder.encrypt(lastCreds.getPassword(), storageName));
    		}
    	}
    }

    @Transactional(rollbackFor = Exception.class)
    public void deleteItem(PasswordItem item) {
    	Preconditions.checkNotNull(item, "item is null");
    	itemRep.delete(item);
    }
}
