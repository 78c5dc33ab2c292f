package com.eldatec.framework.utils;

import com.eldatec.framework.constants.EldatecConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.core.env.Environment;

public class RuntimeModeUtil {
	
	/**
	 * get current runtime mode 
	 * @param env
	 * @return
	 */
	public static String getCurrentRuntimeMode(Environment env) {
		// The candidate modes are the names of all RUNTIME_MODE constants.
		List<String> asList = new ArrayList<String>();
		for (EldatecConstants.RUNTIME_MODE rm : EldatecConstants.RUNTIME_MODE.values()) {
			asList.add(rm.toString());
		}
		return compareRuntimeMode(Arrays.asList(env.getActiveProfiles()), asList.toArray(new String[asList.size()]));
	}
	
	/**
	 * get current runtime mode 
	 * @param propertyList
	 * @return
	 */
	public static String getCurrentRuntimeMode(List<String> propertyList) {
		List<String> asList = new ArrayList<String>();
		for (EldatecConstants.RUNTIME_MODE rm : EldatecConstants.RUNTIME_MODE.values()) {
			asList.add(rm.toString());
		}
		return compareRuntimeMode(propertyList, asList.toArray(new String[asList.size()]));
	}
	
	/**
	 * get current runtime mode 
	 * @param env
	 * @param runtimeModeList
	 * @return
	 */
	public static String getCurrentRuntimeMode(Environment env, String[] runtimeModeList) {
		return compareRuntimeMode(Arrays.asList(env.getActiveProfiles()), runtimeModeList);
	}
	
	/**
	 * get current runtime mode 
	 * @param propertyList
	 * @param runtimeModeList
	 * @return
	 */
	public static String getCurrentRuntimeMode(List<String> propertyList, String[] runtimeModeList) {
		return compareRuntimeMode(propertyList, runtimeModeList);
	}
	
	
	/**
	 * get current runtime mode 
	 * @param runtimeArray
	 * @param runtimeModeList
	 * @return
	 */
	public static String compareRuntimeMode(List<String> runtimeArray, String[] runtimeModeList) {
		// Returns the first entry of runtimeArray that is a known mode, so the order of the
		// profiles decides. For example, profiles [a, dev, prod] with modes [prod, dev] give
		// "dev". Returns an empty string, never null, when nothing matches.
		String result = "";
		List<String> asList = Arrays.asList(runtimeModeList);
		for (String runtimeMode : runtimeArray) {
			if (asList.contains(runtimeMode)) {
				result = runtimeMode;
				break;
			}
		}
		return result;
	}
}
