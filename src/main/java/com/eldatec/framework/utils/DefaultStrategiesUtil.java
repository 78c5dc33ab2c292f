package com.eldatec.framework.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * Reads default values and strategy implementations from the property file eldatec.properties
 * 
 */
public class DefaultStrategiesUtil {

	private static final Logger logger = LoggerFactory.getLogger(DefaultStrategiesUtil.class);

	private static final String defaultStrategiesPropertiesPath = "/eldatec.properties";

	private static Properties defaultStrategies;

	static {
		// A missing or unreadable file leaves an empty property set. Every lookup then returns its
		// default value, or null.
		try {
			ClassPathResource resource = new ClassPathResource(defaultStrategiesPropertiesPath, DefaultStrategiesUtil.class);
			defaultStrategies = PropertiesLoaderUtils.loadProperties(resource);
		} catch (IOException ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
			defaultStrategies = new Properties();
		}
	}


	/**
	 * Get value from properties eldatec.properties with key, return defaultValue if property not found
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static String getValue(String key, String defaultValue) {
		return defaultStrategies.getProperty(key, defaultValue);
	}
	
	/**
	 * Get value from properties eldatec.properties with key, return null if property not found
	 * @param key
	 * @return
	 */
	public static String getValue(String key) {
		return defaultStrategies.getProperty(key, null);
	}
	
	/**
	 * Get default strategy class instance by properties eldatec.properties 
	 * @param strategyInterface
	 * @return
	 */
	public static <T> T  getDefaultStrategy(Class<T> strategyInterface){
		// Only the first class listed for the interface is used. Returns null when none is
		// configured or when any listed class fails to load.
		List<T> ls = getDefaultStrategies(strategyInterface);
		if (ls != null && ls.size() > 0) {
			return ls.get(0);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> getDefaultStrategies(Class<T> strategyInterface) {
		try {
			String key = strategyInterface.getName();
			String value = defaultStrategies.getProperty(key);
			if (value != null) {
				// The value is a comma-separated list of class names. For example, "a.B,c.D" gives
				// two instances in that order, each built with its no-argument constructor.
				String[] classNames = StringUtils.commaDelimitedListToStringArray(value);
				List strategies = new ArrayList(classNames.length);
				for (String className : classNames) {
					try {
						Class clazz = ClassUtils.forName(className, DefaultStrategiesUtil.class.getClassLoader());
						strategies.add((T) clazz.newInstance());
					}catch (ClassNotFoundException ex) {
						throw ex;
					}
				}
				return strategies;
			}
			else {
				return new LinkedList<T>();
			}
		}
		catch (Exception ex) {
			// Any failure, even one bad class name, drops the whole list and returns an empty one.
			logger.warn("Fail to create the default strategies of {}", strategyInterface.getName(), ex);
			return new LinkedList();
		}
	}

}
