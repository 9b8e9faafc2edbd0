/*
 * Looks up restore entries by user or by random link, and lists those whose expired date is
 * strictly before a given moment.
 */
package ru.dalsara.pwdstorage.repository;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import ru.dalsara.pwdstorage.data.RestorePasswordItem;
import ru.dalsara.pwdstorage.data.User;

public interface RestorePasswordItemRepository extends JpaRepository<RestorePasswordItem, Long> {
	RestorePasswordItem findByUser(User user);

	RestorePasswordItem findByRandLink(String randLink);

	List<RestorePasswordItem> findByExpiredLessThan(Date date);
}
