/*
 * Boots the Spring application context and turns on scheduling, so methods marked with @Scheduled
 * run on their timers.
 */
package ru.dalsara.pwdstorage;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class PwdStorageApplication {
	public static void main(String[] args) {
		SpringApplication.run(PwdStorageApplication.class, args);
	}
}
