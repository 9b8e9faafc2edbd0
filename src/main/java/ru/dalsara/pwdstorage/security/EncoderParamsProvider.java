/*
 * Supplies the pass and salt properties for a named key set.
 */
package ru.dalsara.pwdstorage.security;

import java.util.Properties;

public interface EncoderParamsProvider {
	Properties getSecurityParams(String child) throws Exception;
}
