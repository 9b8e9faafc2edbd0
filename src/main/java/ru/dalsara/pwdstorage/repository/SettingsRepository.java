/*
 * Settings keyed by string name; findByNameLike expects the caller to supply % wildcards.
 */
package ru.dalsara.pwdstorage.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import ru.dalsara.pwdstorage.data.Settings;

public interface SettingsRepository extends JpaRepository<Settings, String> {
	Iterable<Settings> findByNameLike(String name);
}
