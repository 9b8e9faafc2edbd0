/*
 * Contract for path-scoped text encryption; the constants are the property keys holding the key
 * material.
 */
package ru.dalsara.pwdstorage.security;

public interface EncoderManager {
	
	String decrypt(String encStr, String path) throws Exception;
	String encrypt(String raw, String path) throws Exception;
	
	final static String SALT_FIELD = "salt";
	final static String PASS_FIELD = "pass";
	
}
