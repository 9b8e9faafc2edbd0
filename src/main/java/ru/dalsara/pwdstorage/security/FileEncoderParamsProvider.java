/*
 * Keeps one properties file per key-set name under the configured directory, creating it with a
 * random pass and salt on first request and loading it on every call.
 */
package ru.dalsara.pwdstorage.security;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.crypto.keygen.KeyGenerators;
import org.springframework.stereotype.Component;

@Component
public class FileEncoderParamsProvider implements EncoderParamsProvider {

	@Value("${application.securityStorage.path}")
	private File path;

	@Override
	public synchronized Properties getSecurityParams(String source) throws Exception {
		Preconditions.checkNotNull(source);
		// Only letters, digits and underscores pass, so a name like "group_5" works while
		// separators or dots cannot reach outside the directory.
		if(!source.matches("^[\\w_\\d]+$"))
			throw new IllegalArgumentException();
		File file = new File(path, source);
		if(!file.exists()) {
			initSecurityParams(file);
		}
		Properties props = new Properties();
		try(InputStream is = new FileInputStream(file)) {
			props.load(is);
		}
		return props;
	}

	private void initSecurityParams(File file) throws FileNotFoundException, IOException {
		Properties props = new Properties();
		String pass = KeyGenerators.string().generateKey();
		String salt = KeyGenerators.string().generateKey();
		props.put(EncoderManager.PASS_FIELD, pass);
		props.put(EncoderManager.SALT_FIELD, salt);
		File folder = file.getParentFile();
		if(!folder.exists())
			folder.mkdirs();
		try(OutputStream os = new FileOutputStream(file)) {
			props.store(os, "");
		}
	}

}
