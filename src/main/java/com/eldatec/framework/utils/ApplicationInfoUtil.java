package com.eldatec.framework.utils;

import com.eldatec.framework.commons.IntanceIdFinder;
import com.eldatec.framework.constants.EldatecConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

import org.springframework.util.ResourceUtils;

public final class ApplicationInfoUtil {

	private static String hostName;
	
	private static String hostAddress;
	
	private static String instanceId;
	
	private static String webRootRealPath;
	
	/**
	 * Get web app root real path 
	 * @return
	 */
	public static String getWebRootRealPath() {
		return webRootRealPath;
	}
	
	/**
	 * Local host name
	 * @return
	 */
	public static String getHostName(){
		return hostName;
	}
	
	/**
	 * Host address
	 * @return
	 */
	public static String getHostAddress() {
		return hostAddress;
	}
	
	
	/**
	 * Instance id, from the configured IntanceIdFinder or a system property
	 * @return
	 */
	public static String getInstanceId() {
		return instanceId;
	}
	
	static{
		// These values are worked out once, when the class loads. The getters never see later
		// changes to the host, properties or strategies.
		hostName = initHostName();
		hostAddress = initHostAddress();
		instanceId = initInstanceId();
		webRootRealPath = initWebRootRealPath();
	}
	
	/**
	 * Get instance id from the default IntanceIdFinder strategy, falling back to a system property
	 * @return
	 */
	private static String initInstanceId(){
		IntanceIdFinder instanceIdFinder = DefaultStrategiesUtil
				.getDefaultStrategy(IntanceIdFinder.class);
		// If no strategy is configured, the id comes from a system property with a fixed default.
		if (instanceIdFinder == null) {
			instanceIdFinder = new IntanceIdFinder() {
				@Override
				public String getInstanceId() {
					return System
							.getProperty(
									EldatecConstants.SYSTEM_PROPERTIES_KEY_INSTANCE_ID,
									EldatecConstants.SYSTEM_PROPERTIES_DEFAULT_VALUE_INSTANCE_ID);
				}
			};
		}
		return instanceIdFinder.getInstanceId();
	}
	
	/**
	 * Get RealPath of web aplication root
	 * @return
	 */
	private static String initWebRootRealPath(){
		// This assumes the classpath root is a classes folder. For example,
		// .../app/WEB-INF/classes has the parent WEB-INF, which gives .../app as the web root.
		// The URL's escapes, such as %20 for a space, are decoded; a root outside the file system
		// keeps the URL's path as it is.
		URL classesRoot = ApplicationInfoUtil.class.getResource("/");
		File classesFolder;
		try {
			classesFolder = ResourceUtils.getFile(classesRoot);
		} catch (FileNotFoundException e) {
			classesFolder = new File(classesRoot.getFile());
		}
		File webInf  = classesFolder.getParentFile();
		if (webInf.exists() && webInf.getName().equals("WEB-INF") ) {
			return webInf.getParentFile().getAbsolutePath();
		}
		// Outside an exploded web app, the configured default is used, or an empty string.
		return 	DefaultStrategiesUtil.getValue("ApplicationInfoUtil.webRootRealPath.default", "");	
	}
	
	/**
	 * Get os host name
	 * @return
	 */
	private static String initHostName(){
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException uhe) {
			// The exception message is taken to begin with the host name before a colon. For
			// example, "myhost: unknown error" gives "myhost". With no colon, or a colon at index
			// 0, the configured default is used.
			String host = uhe.getMessage();
			if (host != null) {
				int colon = host.indexOf(':');
				if (colon > 0) {
					return host.substring(0, colon);
				}
			}
		}
		return DefaultStrategiesUtil.getValue("ApplicationInfoUtil.hostNanme.default", "localhost");
	}
	
	/**
	 * @return os host address
	 */
	private static String initHostAddress(){
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException ue){
			return DefaultStrategiesUtil.getValue("ApplicationInfoUtil.hostAddress.default", "127.0.0.1");
		}
	}
}
