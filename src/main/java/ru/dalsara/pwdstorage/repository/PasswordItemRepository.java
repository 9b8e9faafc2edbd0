/*
 * Finds password items by owning user, by group or by either, as collections or pages; the two
 * hand-written queries add a substring filter.
 */
package ru.dalsara.pwdstorage.repository;

import java.util.Collection;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import ru.dalsara.pwdstorage.data.Group;
import ru.dalsara.pwdstorage.data.PasswordItem;
import ru.dalsara.pwdstorage.data.User;

public interface PasswordItemRepository extends JpaRepository<PasswordItem, Long> {
	Collection<PasswordItem> findByUser(User user);
	Collection<PasswordItem> findByGroup(Group group);
	Collection<PasswordItem> findByGroupIn(Iterable<Group> group, Sort sort);
	Page<PasswordItem> findByGroupIn(Iterable<Group> group, Pageable pageable);
	
	/**
	 * The parameter is wrapped in % on both sides, so "web" matches any item whose server, url,
	 * type or description contains it.
	 */
	@Query("select item from items item where (item.group in (?1)) and (item.server like %?2% or item.url like %?2% or item.type like %?2% or item.description like %?2%)")
	Page<PasswordItem> findByGroupInAndName(Iterable<Group> group, String name, Pageable pageable);
	
	Collection<PasswordItem> findByUserOrGroupIn(User user, Iterable<Group> group, Sort sort);
	Page<PasswordItem> findByUserOrGroupIn(User user, Iterable<Group> group, Pageable pageable);
	
	/**
	 * The parentheses make the text filter apply to personal and group items alike; without them,
	 * "and" binding tighter would narrow only the group branch.
	 */
	@Query("select item from items item where (item.user = ?1 or item.group in (?2)) and (item.server like %?3% or item.url like %?3% or item.type like %?3% or item.description like %?3%)")
	Page<PasswordItem> findByUserOrGroupInAndName(User user, Iterable<Group> group, String name, Pageable pageable);
	
	/**
	 * Single-result finders return null when nothing matches and fail if more than one item shares
	 * these values.
	 */
	PasswordItem findByUserAndTypeAndServerAndUrl(User user, String type, String server, String url);
	PasswordItem findByGroupAndTypeAndServerAndUrl(Group group, String type, String server, String url);

	@Query("select distinct u.type from items u where u.type like %?1%")
	Collection<String> findTypesLike(String type);
}
