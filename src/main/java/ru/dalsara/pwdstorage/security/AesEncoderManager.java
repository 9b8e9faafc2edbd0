/*
 * Encrypts and decrypts text with a key set chosen by path: each call fetches that path's pass and
 * salt from the params provider and builds a new Spring Security text encryptor from them.
 */
package ru.dalsara.pwdstorage.security;

import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.encrypt.Encryptors;
import org.springframework.security.crypto.encrypt.TextEncryptor;
import org.springframework.stereotype.Component;

@Component
public class AesEncoderManager implements EncoderManager {

	@Autowired
	private EncoderParamsProvider params;

	@Override
	public String decrypt(String encStr, String path) throws Exception {
        TextEncryptor enc = getEncryptor(path);
        return enc.decrypt(encStr);
	}

	@Override
	public String encrypt(String raw, String path) throws Exception {
        TextEncryptor enc = getEncryptor(path);
        return enc.encrypt(raw);
	}
	
	/**
	 * Nothing is cached, so a changed pass or salt makes older ciphertext undecryptable.
	 */
	private TextEncryptor getEncryptor(String child) throws Exception {
		Properties props = params.getSecurityParams(child);
		String pass = props.getProperty(PASS_FIELD);
		String salt = props.getProperty(SALT_FIELD);

        return Encryptors.text(pass, salt);
	}

}
