/*
 * Periodically purges password-restore entries whose expiry time has passed, inside one
 * transaction.
 */
package ru.dalsara.pwdstorage.services;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ru.dalsara.pwdstorage.data.RestorePasswordItem;
import ru.dalsara.pwdstorage.repository.RestorePasswordItemRepository;

@Service
public class RestorePasswordScheduledService {
	@Autowired
	private RestorePasswordItemRepository restoreRep;

    /**
     * 30*60*1000 ms is 30 minutes, counted from the end of the previous run, not its start.
     */
    @Scheduled(fixedDelay=30*60*1000)
    @Transactional(rollbackFor = Exception.class)
	public void deleteOldRestorePasswordItems() {
    	// Entries expiring exactly now survive until the next run; an empty list deletes nothing.
    	List<RestorePasswordItem> expired = restoreRep.findByExpiredLessThan(new Date());
    	restoreRep.delete(expired);
	}
}
