/*
 * Stores credential versions of items; the finder returns an item's version with the highest id,
 * or null if none.
 */
package ru.dalsara.pwdstorage.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import ru.dalsara.pwdstorage.data.PasswordItem;
import ru.dalsara.pwdstorage.data.PasswordItemCredentials;

public interface PasswordItemCredentialsRepository extends JpaRepository<PasswordItemCredentials, Long> {
	PasswordItemCredentials findTopByItemOrderByIdDesc(PasswordItem item);
}
