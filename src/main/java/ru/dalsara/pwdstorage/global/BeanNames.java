/*
 * Shared bean-name constants that match @Component names to @Resource injection points.
 */
package ru.dalsara.pwdstorage.global;

public class BeanNames {
    public static final String USER_CREDENTIALS = "userCerdentials";
    public static final String PASSWORD_ENCODER = "passwordEncoder";
}
