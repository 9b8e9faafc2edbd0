/*
 * Role-name constants "ADMIN" and "USER" as plain strings.
 */
package ru.dalsara.pwdstorage.global;

public class UserRoles {
    public static final String ADMIN = "ADMIN";
    public static final String USER = "USER";
}
