/*
 * Spring Data derives each query from its method name; the collection finders filter by id set,
 * enabled flag or both, ordered by the given Sort.
 */
package ru.dalsara.pwdstorage.repository;

import java.util.Collection;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;

import ru.dalsara.pwdstorage.data.Group;

public interface GroupRepository extends JpaRepository<Group, Long> {
	Group findByName(String name);
	Collection<Group> findByIdIn(Collection<Long> ids, Sort sort);
	Collection<Group> findByEnabled(boolean enabled, Sort sort);
	Collection<Group> findByIdInAndEnabled(Collection<Long> ids, boolean enabled, Sort sort);
}
