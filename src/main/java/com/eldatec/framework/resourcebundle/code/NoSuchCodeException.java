/*
 * Unchecked exception that reports a code that could not be resolved, with a message naming the
 * code and its locale.
 */
package com.eldatec.framework.resourcebundle.code;

import com.eldatec.framework.exception.BaseRuntimeException;

import java.util.Locale;

public class NoSuchCodeException extends BaseRuntimeException{
	
	public NoSuchCodeException(String code, Locale locale) {
		super("No code found under code '" + code + "' for locale '" + locale + "'.");
	}

	/**
	 * Names the JVM default locale, read when the exception is built, since no locale is given.
	 */
	public NoSuchCodeException(String code) {
		super("No code found under code '" + code + "' for locale '" + Locale.getDefault() + "'.");
	}
}
