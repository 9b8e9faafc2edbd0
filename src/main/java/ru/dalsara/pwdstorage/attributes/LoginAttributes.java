/*
 * Names of the username and error attributes, kept as shared constants.
 */
package ru.dalsara.pwdstorage.attributes;

public class LoginAttributes {
	public final static String USERNAME_ATTRIBUTE = "username";
	public final static String ERROR_ATTRIBUTE = "error";
}
