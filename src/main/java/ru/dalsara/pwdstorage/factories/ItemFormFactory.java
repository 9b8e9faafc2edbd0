/*
 * Builds an ItemForm view of a stored password item and, if asked, fills in the username and
 * decrypted password from the item's credentials. The id-based overloads load the item through the
 * item repository and pass it to the entity overload. That overload copies the plain fields,
 * resolves the group label, then looks up credentials. The secret name used for decryption comes
 * from the owning group or user, so which secret is used depends on who owns the item.
 */
package ru.dalsara.pwdstorage.factories;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.dalsara.pwdstorage.data.PasswordItem;
import ru.dalsara.pwdstorage.data.PasswordItemCredentials;
import ru.dalsara.pwdstorage.forms.ItemForm;
import ru.dalsara.pwdstorage.repository.PasswordItemCredentialsRepository;
import ru.dalsara.pwdstorage.repository.PasswordItemRepository;
import ru.dalsara.pwdstorage.security.EncoderManager;

@Component
public class ItemFormFactory {
    @Autowired
    private PasswordItemRepository itemRep;
    @Autowired
    private PasswordItemCredentialsRepository itemCredRep;
    @Autowired
    private EncoderManager encoder;
    
    /**
     * Shows the password by default.
     */
    public ItemForm createForm(Long id) throws Exception {
        return createForm(id, true);
    }
    
    public ItemForm createForm(Long id, boolean showPassword) throws Exception {
        PasswordItem item = itemRep.findOne(id);
        return createForm(item, showPassword);
    }
    
    public ItemForm createForm(PasswordItem item, boolean showPassword) throws Exception {
        if (item == null) {
            return null;
        }
        
        ItemForm itemForm = new ItemForm();
        itemForm.setId(item.getId());
        itemForm.setServer(item.getServer());
        itemForm.setType(item.getType());
        itemForm.setDescription(item.getDescription());
        itemForm.setUrl(item.getUrl());
        if (item.getGroup() != null) {
            itemForm.setGroupId(item.getGroup().getId());
            itemForm.setGroupName(item.getGroup().getName());
        } else {
            // Items without a group get this fixed label instead of a group name, and groupId
            // stays unset.
            itemForm.setGroupName("☺PERSONAL☺");
        }
        // Derived query: takes the credentials row with the largest id for this item, so only the
        // latest saved username and password are shown.
        PasswordItemCredentials itemCreds = itemCredRep.findTopByItemOrderByIdDesc(item);
        if (itemCreds != null && showPassword) {
            itemForm.setUsername(itemCreds.getUsername());
            String encPass = itemCreds.getPassword();
            String secName = null;
            // Group ownership wins: an item with both a group and a user is decrypted with the
            // group secret, e.g. group id 7 gives "group_7".
            if (item.getGroup() != null) {
                secName = "group_" + item.getGroup().getId();
            } else if (item.getUser() != null){
                secName = "user_" + item.getUser().getId();            
            } else {
                // Reached only when credentials exist and showPassword is true; an ownerless item
                // with showPassword false still yields a form.
                throw new IllegalStateException("No user or group in item = " + item.getId());
            }
            itemForm.setPassword(encoder.decrypt(encPass, secName));
        }
        return itemForm;
    }
}
