package ru.dalsara.pwdstorage.controllers.rest;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.domain.Sort.Direction;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import ru.dalsara.pwdstorage.data.Group;
import ru.dalsara.pwdstorage.data.PasswordItem;
import ru.dalsara.pwdstorage.data.PasswordItemCredentials;
import ru.dalsara.pwdstorage.data.User;
import ru.dalsara.pwdstorage.factories.ItemFormFactory;
import ru.dalsara.pwdstorage.forms.ItemForm;
import ru.dalsara.pwdstorage.forms.ItemsList;
import ru.dalsara.pwdstorage.forms.SelectFormResponse;
import ru.dalsara.pwdstorage.forms.SelectItemResponse;
import ru.dalsara.pwdstorage.global.RestActionStatus;
import ru.dalsara.pwdstorage.global.UserCredentials;
import ru.dalsara.pwdstorage.repository.GroupRepository;
import ru.dalsara.pwdstorage.repository.PasswordItemCredentialsRepository;
import ru.dalsara.pwdstorage.repository.PasswordItemRepository;
import ru.dalsara.pwdstorage.repository.UserRepository;
import ru.dalsara.pwdstorage.security.EncoderManager;
import ru.dalsara.pwdstorage.services.data.PasswordItemService;

@RestController
@RequestMapping("/rest/items")
public class PasswordItemRestController {
	
	@Autowired
	private PasswordItemRepository itemRep;
	
	@Autowired
	private PasswordItemCredentialsRepository itemCredsRep;

	@Autowired
	private PasswordItemService itemService;
	
	@Autowired
	private UserRepository userRep;

	@Autowired
	private GroupRepository groupRep;
	
	@Autowired
	private EncoderManager encoder;
	
	@Resource(name = "userCerdentials")
	private UserCredentials userCreds;

	@Autowired
	private ItemFormFactory itemFormFactory;
	
	@RequestMapping(method = RequestMethod.GET)
	public ItemsList getItems(
			@RequestParam(value = "groups", required = false) List<Long> groupIds,
			@RequestParam(value = "name", required = false, defaultValue = "") String name,
			@RequestParam(value = "page", required = false, defaultValue = "0") Integer page,
			@RequestParam(value = "limit", required = false, defaultValue = "30") Integer limit,
			@RequestParam(value = "sortName", required = false, defaultValue = "id") String sortName,
			@RequestParam(value = "sortDirection", required = false, defaultValue = "desc") String sortDirection) throws ServletException {
		User user = userRep.findOne(userCreds.getId());
		Page<PasswordItem> items = null;
		Set<Group> userGroups = null;
		// checking if user requesting items of specific groups
		if (groupIds != null && !groupIds.isEmpty()) {
			// getting all enabled groups, that requesting
			Collection<Group> groups = 
					groupRep.findByIdInAndEnabled(
						groupIds, 
						true, 
						new Sort("name")
					);
			
			// getting groups of user
			userGroups = user.getGroups();
			// calculating intersection of groups of current user and requested groups
			userGroups.retainAll(groups);
		} else {
			// getting groups of user
			userGroups = user.getGroups();
			if (userGroups != null) {
				// removing disabled groups
				Iterator<Group> groupIterator = userGroups.iterator();
				while (groupIterator.hasNext()) {
					Group group = groupIterator.next();
					if (!group.isEnabled()) {
						groupIterator.remove();
					}
				}
			}
			
		}

		// in limit we can get -1 it means, that user requesting all items
		if (limit == -1)
			limit = Integer.MAX_VALUE;
		
		// creating request object
		PageRequest pageRequest = 
				new PageRequest(
						page, 
						limit, 
						new Sort(new Sort.Order(Direction.fromString(sortDirection), sortName))
				);

		// if user requesting items of personal storage (groups contains -1)
		if (groupIds == null || groupIds.contains(-1L)) {
			// getting items of personal storage and items of user group
			items =
					itemRep.findByUserOrGroupInAndName(
						user,
						userGroups,
						name,
						pageRequest
					);
		} else {
			// getting items by groups
			items =
					itemRep.findByGroupInAndName(
						userGroups,
						name,
						pageRequest
					);
		}
		// creating response
		List<ItemForm> itemFormList = new LinkedList<>();
		try {
			for (PasswordItem item : items.getContent()) {
				itemFormList.add(itemFormFactory.createForm(item, false));
			}
		}
		catch(Exception e)
		{
			throw new ServletException("Problems with converting item to itemForm", e);
		}

		ItemsList itemsList = new ItemsList();
		itemsList.setItems(itemFormList);
		itemsList.setTotalCount(items.getTotalElements());
		// set amount of returned items
		itemsList.setPageCount(items.getNumberOfElements());
		// get pages
		itemsList.setPages(items.getTotalPages());
		return itemsList;
	}
	
	@RequestMapping(value="/{id}", method=RequestMethod.GET)
	@ResponseBody
	public ItemForm getItemForm(@PathVariable("id") Long id) throws ServletException
	{
		try
		{
			return itemFormFactory.createForm(id);
		}
		catch(Exception e)
		{
			throw new ServletException("Error in getting ItemForm for id = "+id, e);
		}
	}

	@RequestMapping(value="/types/name/{name}", method=RequestMethod.GET)
	public SelectFormResponse getTypes(@PathVariable("name") String name) {
		Collection<String> types = itemRep.findTypesLike(name);
		SelectFormResponse resp = new SelectFormResponse();
		for (String type : types)
			resp.addResult(new SelectItemResponse(type, type));
		return resp;
	}
	
	@RequestMapping(method = RequestMethod.POST, consumes = {MediaType.APPLICATION_JSON_VALUE}, produces = {MediaType.APPLICATION_JSON_VALUE })
	@ResponseBody
	public ItemForm addItem(@RequestBody @Valid ItemForm form) throws Exception {
		// converting to personal storage
		if (Long.valueOf(-1).equals(form.getGroupId()))
			form.setGroupId(null);
		Long userId = userCreds.getId();
		User currUser = userRep.findOne(userId);
		// creating new item
		PasswordItem item = new PasswordItem();
		
		// try to set group or check user rights for declared group
		// have to check because group may be not declared in form
		// in this case we need to set item owner
		Long groupId = form.getGroupId();
		if (groupId != null) {
			Set<Group> userGroups = currUser.getGroups();
			Group itemGroup = groupRep.getOne(groupId);
			// user want to add item to group, thats not allowed for him
			if (!userGroups.contains(itemGroup))
				throw new Exception("Unathorised action");
			item.setGroup(itemGroup);
		} else {
			item.setUser(currUser);
		}
		
		// checking that item with this properties is not already exists 
		PasswordItem tmpItem = null;
		if (item.getGroup() != null)
			tmpItem = itemRep.findByGroupAndTypeAndServerAndUrl(item.getGroup(), form.getType(), form.getServer(), form.getUrl());
		else
			tmpItem = itemRep.findByUserAndTypeAndServerAndUrl(item.getUser(), form.getType(), form.getServer(), form.getUrl());
		
		if (tmpItem != null)
			throw new Exception("item with declared properties already exists");
		
		// settings item parameters
		item.setServer(form.getServer());
		item.setUrl(form.getUrl());
		item.setType(form.getType());
		item.setDescription(form.getDescription());
		
		// cerating credentials for item 
		PasswordItemCredentials itemCreds = new PasswordItemCredentials();
		itemCreds.setUsername(form.getUsername());
		itemCreds.setPassword(form.getPassword());
		itemCreds.setOwner(currUser);
		
		// saving item and response with created item
		itemService.saveItem(item, itemCreds);
		return itemFormFactory.createForm(item, false);
	}

	@RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = {MediaType.APPLICATION_JSON_VALUE}, produces = {MediaType.APPLICATION_JSON_VALUE })
	@ResponseBody
	public ItemForm editItem(@PathVariable("id") Long id, @RequestBody @Valid ItemForm form) throws Exception {
		// converting to personal storage
		if (Long.valueOf(-1).equals(form.getGroupId()))
			form.setGroupId(null);
		
		// get user who made request
		User currUser = userRep.getOne(userCreds.getId());
		
		// get item for editing
		PasswordItem item = itemRep.findOne(id);
		
		if (item == null)
			throw new Exception("Item not found");
		
		// trying to get user id or group id from item
		Long itemUserId = item.getUser() == null ? null : item.getUser().getId();
		Long itemGroupId = item.getGroup() == null ? null : item.getGroup().getId();
		if (itemUserId != null) {
			// ensure that item is created by the same user
			if (!itemUserId.equals(currUser.getId()))
				throw new Exception("Unathorised action");
		} else { // checking that item group is belongs to users groups
			if (itemGroupId == null)
				throw new IllegalStateException("Item must have user or gorup");
			Group itemGroup = groupRep.getOne(itemGroupId);
			if (!currUser.getGroups().contains(itemGroup))
				throw new Exception("Unathorised action");
		}
		// the declared group must be one of users groups as well
		if (form.getGroupId() != null && !currUser.getGroups().contains(groupRep.findOne(form.getGroupId())))
			throw new Exception("Unathorised action");
		
		// change item properties
		item.setDescription(form.getDescription());
		item.setServer(form.getServer());
		item.setType(form.getType());
		item.setUrl(form.getUrl());
		
		// set credentials
		PasswordItemCredentials itemCreds = new PasswordItemCredentials();
		itemCreds.setUsername(form.getUsername());
		itemCreds.setPassword(form.getPassword());
		itemCreds.setOwner(currUser);
		
		// save item with credentials
		itemService.saveItem(item, itemCreds);
		
		// checking if user want to move password to another category
		if ((itemGroupId != null && !itemGroupId.equals(form.getGroupId())) || 
				(itemGroupId == null && form.getGroupId() != null)) {
			String oldStorageName = null;
			if (item.getGroup() != null)
				oldStorageName = "group_"+item.getGroup().getId();
			else
				oldStorageName = "user_"+item.getUser().getId();
			
			String newStorageName = null;
			if (form.getGroupId() != null) {
				newStorageName = "group_"+form.getGroupId();
				Group group = groupRep.findOne(form.getGroupId());
				item.setGroup(group);
				item.setUser(null);
				
			} else {
				newStorageName = "user_"+currUser.getId();
				item.setGroup(null);
				item.setUser(currUser);
			}
			
			for (PasswordItemCredentials cred : item.getCredentials())
			{
				String rawPass = encoder.decrypt(cred.getPassword(), oldStorageName);
				String encPass = encoder.encrypt(rawPass, newStorageName);
				cred.setPassword(encPass);
			}
			
			itemService.saveItem(item, null);
		}
		
		return itemFormFactory.createForm(item, false);		
	}
	
	@RequestMapping(value = "/{id}", method = RequestMethod.DELETE, consumes = {MediaType.APPLICATION_JSON_VALUE}, produces = {MediaType.APPLICATION_JSON_VALUE })
	@ResponseBody
	public RestActionStatus deleteItem(@PathVariable("id") Long id) throws Exception {
		User currUser = userRep.getOne(userCreds.getId());
		
		PasswordItem item = itemRep.findOne(id);
		
		if (item == null)
			throw new Exception("Item not found");

		Long itemUserId = item.getUser() == null ? null : item.getUser().getId();
		Long itemGroupId = item.getGroup() == null ? null : item.getGroup().getId();
		if (itemUserId != null) {
			if (!itemUserId.equals(currUser.getId()))
				throw new Exception("Unathorised action");
		} else {
			if (itemGroupId == null)
				throw new IllegalStateException("Item must have user or gorup");
			Group itemGroup = groupRep.getOne(itemGroupId);
			if (!currUser.getGroups().contains(itemGroup))
				throw new Exception("Unathorised action");
		}
		itemService.deleteItem(item);
		
		return new RestActionStatus(true, "Item has been deleted sucessfully");		
	}
	
}
