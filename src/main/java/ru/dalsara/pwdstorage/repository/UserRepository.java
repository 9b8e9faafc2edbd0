/*
 * Looks up a single user by name or by email, returning null if absent.
 */
package ru.dalsara.pwdstorage.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import ru.dalsara.pwdstorage.data.User;

public interface UserRepository extends JpaRepository<User, Long> {
	User findByName(String name);
	User findByEmail(String email);
}
