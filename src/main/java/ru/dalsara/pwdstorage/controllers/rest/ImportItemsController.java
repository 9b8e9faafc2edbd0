/*
 * Imports password items from an uploaded CSV file into either the caller's personal items or one
 * of their groups. Each row is matched on type, server and url within that scope. A match is
 * updated, otherwise a new item is created, and in both cases fresh credentials owned by the
 * caller are saved through the item service. The counts of added and updated rows are logged and
 * returned.
 */
package ru.dalsara.pwdstorage.controllers.rest;

import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.invoke.MethodHandles;

import javax.annotation.Resource;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import ru.dalsara.pwdstorage.data.Group;
import ru.dalsara.pwdstorage.data.PasswordItem;
import ru.dalsara.pwdstorage.data.PasswordItemCredentials;
import ru.dalsara.pwdstorage.data.User;
import ru.dalsara.pwdstorage.global.RestActionStatus;
import ru.dalsara.pwdstorage.global.UserCredentials;
import ru.dalsara.pwdstorage.repository.GroupRepository;
import ru.dalsara.pwdstorage.repository.PasswordItemRepository;
import ru.dalsara.pwdstorage.repository.UserRepository;
import ru.dalsara.pwdstorage.services.data.PasswordItemService;

@RestController
public class ImportItemsController {
    private static final Logger log = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	@Autowired
	private UserRepository userRep;

	@Autowired
	private GroupRepository groupRep;

	@Autowired
	private PasswordItemRepository itemRep;

	@Resource(name="userCerdentials")
	private UserCredentials userCreds;

	@Autowired
	private PasswordItemService itemService;

	@RequestMapping(value = "/import_items", method = RequestMethod.POST)
	public RestActionStatus importItems(
			@RequestParam(value = "groupId", required = true) Long groupId,
			@RequestParam(value="file", required = true) MultipartFile file
		) throws Exception {
		User user = userRep.findOne(userCreds.getId());
		Group group = null;
		// A groupId of -1 selects the caller's personal items; any other id must name an existing
		// group that the caller belongs to.
		if (!groupId.equals(-1L)) {
			group = groupRep.findOne(groupId);
			if (group == null) {
				throw new Exception("group not found");
			}
			if (!user.getGroups().contains(group)) {
				throw new AccessDeniedException("user not in group");
			}
		}

		int added = 0;
		int updated = 0;

		if (!file.isEmpty()) {
			//field ordering is irrelevant
			try (Reader in = new InputStreamReader(file.getInputStream())) {
				// The first row is taken as the header and the columns are read by those names; a
				// missing column makes record.get throw and ends the import.
				try (CSVParser parser = new CSVParser(in, CSVFormat.EXCEL.withHeader())) {
					for (CSVRecord record : parser) {
						String type = record.get("type");
						String server = record.get("server");
						String url = record.get("url");
						String username = record.get("username");
						String password = record.get("password");
						String description = record.get("description");

						PasswordItem item = null;
						if (group == null) {
							// The lookup scope follows the target, personal items by user and
							// otherwise by group, and the key is the triple of type, server and
							// url.
							item = itemRep.findByUserAndTypeAndServerAndUrl(user, type, server, url);
						}
						else {
							item = itemRep.findByGroupAndTypeAndServerAndUrl(group, type, server, url);
						}
						
						// Example: a file with three rows, one of which matches an existing item,
						// yields added = 2 and updated = 1.
						if (item == null) {
							item = new PasswordItem();
							//set user/group, server, type and url
							if (group == null)
								item.setUser(user);
							else
								item.setGroup(group);
							item.setServer(server);
							item.setType(type);
							item.setUrl(url);
							added += 1;
						}
						else {
							updated += 1;
						}

						//update description
						if (description != null && !description.isEmpty())
							item.setDescription(description);

						// A new credentials object is built for every row, with the caller as
						// owner, and handed to the service together with the item.
						PasswordItemCredentials itemCreds = new PasswordItemCredentials();
						itemCreds.setUsername(username);
						itemCreds.setPassword(password);
						itemCreds.setOwner(user);
						itemService.saveItem(item, itemCreds);
					}
				}
			}

			log.info("Import items from file added={}, updated={}", added, updated);
			return new RestActionStatus(true,
				"Added = " + added + " updated = " + updated
			);
		}
		else {
			// An empty upload fails with FileNotFoundException, but only after the group checks
			// have run.
			throw new FileNotFoundException("File is empty");
		}
	}
}
