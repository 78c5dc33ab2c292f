package com.eldatec.framework.exception.hanlder.impl;

import com.eldatec.framework.exception.BaseRuntimeException;
import com.eldatec.framework.exception.hanlder.ExceptionCodeResolver;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

/**
 * <h1>Property Exception Code Resolver</h1>
 * <p>
 * Properties 파일에 정의된 예외 클래스별 Error Code로 해결한다. <br/>
 * "[Non-{@link com.eldatec.framework.exception.BaseException} 예외 클래스 FQCN]={Error Code}" 형식으로 되어 있어야 한다.
 * 
 * <b>예:</b><br/>
 * <code>
 * java.io.NotSerializableException=E9999<br/>
 * java.io.FileNotFoundException=E9998<br/>
 * </code>
 * 
 * </p>
 * 
 * <p>
 * 기본 Property 파일위치는 "classpath:properties/exception.properties" 로 멤버 변수
 * {@link #location}에 의해 변경할 수 있다.<br/>
 * </p>
 *
 */
public class PropertyExceptionCodeResolver implements ExceptionCodeResolver {

	private Logger log = LoggerFactory.getLogger( PropertyExceptionCodeResolver.class );

	/** Resource loader */
	private ResourceLoader resourceLoader = new DefaultResourceLoader();
	/** Error code를 찾아낼 정보가 담겨진 property 위치 */
	private String location = "classpath:properties/exception.properties";
	/** 로딩된 Properties */
	private Properties prop;

	@Override
	public String resolveException( Throwable e ) {

		String className = e.getClass().getName();

		// Lookup is by exact class name, so subclasses of a mapped class do not match. prop must
		// already be set by init() or setProperties().
		String errorCode = prop.getProperty( className );

		// An empty value counts as not found, so the handler moves on to the next resolver.
		if ( errorCode != null && !errorCode.isEmpty() ) {
			log.debug( "Convert {} to {}", className, errorCode );
		} else {
			log.debug( "Can not found a Error Code. [{}, candidate={}]", e.getClass() );
			errorCode = null; // 빈 값은 찾지 못한 것으로 본다.
		}
		return errorCode;
	}

	@PostConstruct
	public void init() throws BaseRuntimeException {

		if ( prop == null )
			prop = new Properties();

		// Non-empty properties given through setProperties() are used as they are, and the file is
		// not read. An empty set is filled from location.
		if ( !prop.isEmpty() )
			return;

		InputStream in = null;

		try {
			Resource resource = this.resourceLoader.getResource( this.location );
			in = resource.getInputStream();
			prop.load( in );
			log.info( "Load error codes to convert non-{}. [size={}, location={}]",
					new Object[] { BaseRuntimeException.class.getSimpleName(), prop.size(), location } );
		} catch ( IOException e ) {
			// A missing or unreadable file stops initialisation with code E0001.
			throw new BaseRuntimeException( "E0001",
					"Fail to load exception codes. [location={}, {}]", new Object[] { location, e }, e );
		} finally {
			// The stream is closed on both paths; a null stream is ignored.
			IOUtils.closeQuietly( in );
		}
	}

	/** Error code를 찾아낼 정보가 담겨진 property 위치 */
	public void setLocation( String location ) {
		this.location = location;
	}

	public void setProperties( Properties properties ) {
		this.prop = properties;
	}

}
