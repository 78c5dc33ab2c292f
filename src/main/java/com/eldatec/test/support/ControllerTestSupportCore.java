/*
 * Drives JUnit 4 Spring MVC controller tests from JSON fixture files kept beside the test class,
 * named "<TestClass>-<testMethod>-<kind>.json". A test calls init with the controller type and
 * handler method, and the inner HandlerMethodResolver reads that method's mapping annotations to
 * derive the URL, HTTP method, content type and which request JSON keys become parameters or
 * headers. createRequestBuilder turns the request and session fixtures into a MockMvc request.
 * handleResult checks the outcome and saves the response, and resultCompare checks it against the
 * expected fixture or a companion Compare class. Filters must be added before setup builds
 * MockMvc, and init must run before a request is built.
 */
package com.eldatec.test.support;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.LocalVariableTableParameterNameDiscoverer;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.result.MockMvcResultHandlers;
import org.springframework.test.web.servlet.result.MockMvcResultMatchers;
import org.springframework.test.web.servlet.setup.DefaultMockMvcBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.ObjectUtils;
import org.springframework.util.PathMatcher;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.WebApplicationContext;

@RunWith(SpringJUnit4ClassRunner.class)
public class ControllerTestSupportCore extends Assert {

	private Logger logger = LoggerFactory.getLogger(ControllerTestSupportCore.class);

    /**
     * Stored into both config maps by the constructor; getEncodingType reads it back from
     * requestMap for request encoding, fixture decoding and response file writing.
     */
    private String ENCODING_TYPE = "UTF-8";
    
	/**
	 * Kind suffixes for fixture file names, e.g. "UserControllerTest-testGetUser-request.json" for
	 * the request fixture.
	 */
	private static final String POSTFIX_REQUEST = "request";
	private static final String POSTFIX_SESSION = "session";
	private static final String POSTFIX_EXPECTED = "expected";
	private static final String POSTFIX_RESPONSE = "response";
	private static final String EXTENSION_JSON = "json";
	private static final String DELIMITER = "-";
	/**
	 * Appended to both the test class name and the test method name when resultCompare looks up a
	 * custom comparator, e.g. "UserControllerTestCompare.testGetUserCompare".
	 */
	private static final String COMPARE_CLASS_SUFFIX = "Compare";
	/**
	 * Matches one brace-delimited path variable with no "/" inside, non-greedily, so
	 * "/users/{id}/orders/{no}" yields "{id}" and then "{no}".
	 */
	private static final Pattern GLOB_PATTERN = Pattern.compile("\\{((?:\\{[^/]+?\\}|[^/{}]|\\\\[{}])+?)\\}");

    private static final String RESPONSE_MAP_RESPONSE_BODY = "responseBody";
	
    
    /**
     * Configuration keyed by CONFIG_MEDIA_TYPE and CONFIG_ENCODING_YPE, not request data; the
     * requestMap parameters and locals elsewhere are the parsed request JSON.
     */
    private Map<String, String> requestMap;
	private Map<String, String> responseMap;
	/**
	 * Keyed by filter instance, so adding the same filter twice keeps only the last URL pattern.
	 */
	private Map<Filter, String> filterMap;
	private Map<String, String> systemMap;
	private Map<String, String> headerMap;
    /**
     * Last response body parsed as a map by handleResult; null until a request has been handled.
     */
    private Map returnDataMap;
	
	/**
	 * One-shot override of the request fixture set through setRequestContent; handleResult and
	 * tearDown clear it so the next request reads the file again.
	 */
	private String requestContent;
	private Map expectedDataMap;
	/**
	 * Override of the expected fixture; unlike requestContent it is never cleared, so it applies
	 * to every later comparison in the same test.
	 */
	private String expectedContent;
	
	public static String CONFIG_MEDIA_TYPE = "mediaType";
	public static String CONFIG_ENCODING_YPE = "encodingType";
	
	//요청 URL의 확장자 (.do, .web)
	private String urlPostfix;  

	protected MockMvc mockMvc;

	@Autowired
	private WebApplicationContext context;

	/**
	 * Test method name captured by init; every fixture file name is built from it.
	 */
	private String currMethodName;
	/**
	 * Replaced on every init call; methods that build requests or compare results dereference it,
	 * so init must come first.
	 */
	private HandlerMethodResolver resolver;
	private final ObjectMapper om = new ObjectMapper();
	
	/**
	 * The config maps are created before the setters run because those setters write into them.
	 */
	@SuppressWarnings("unchecked")
	public ControllerTestSupportCore() {
		this.headerMap = new LinkedHashMap<String, String>();
		this.requestMap = new LinkedHashMap<String, String>();
		this.responseMap = new LinkedHashMap<String, String>();
		this.systemMap = new LinkedHashMap<String, String>();
		this.setEncodingType(ENCODING_TYPE);
		this.setRequestMediaType(MediaType.APPLICATION_JSON_VALUE);
		this.setResponseMediaType(MediaType.APPLICATION_JSON_VALUE);
		this.filterMap = new LinkedHashMap<Filter, String>();
	}

	@Before
	public void setup() throws Exception {

		DefaultMockMvcBuilder builder = MockMvcBuilders.webAppContextSetup(context);

		for (Map.Entry<Filter, String> entry : this.filterMap.entrySet()) {
			builder.addFilter(entry.getKey(), entry.getValue());
		}

		this.mockMvc = builder.build();
	}
    
	@SuppressWarnings("unchecked")
	public final void init(Class<?> handlerType, String handlerMethodName, Class<?>[] parameterTypes) 
			throws SecurityException, NoSuchMethodException {

		// Frame 0 is getStackTrace and frame 1 is init, so frame 2 is init's caller; init must be
		// called directly from the test method, or fixture names use the helper's name.
		this.currMethodName = Thread.currentThread().getStackTrace()[2].getMethodName();
		this.resolver = new HandlerMethodResolver();
		
		Method handlerMethod = null;
		
		try {
			// Find method matching name and parameter types
			handlerMethod = handlerType.getMethod(handlerMethodName, parameterTypes);
			this.getRequestContent(); 
			this.getExpectedContent();
		} catch (NoSuchMethodException e) {
			// Fall back to a @RequestMapping method with the same name
			Method[] methods = MethodUtils.getMethodsWithAnnotation(handlerType, RequestMapping.class);
			for (Method m : methods) {
				if (m.getName().equals(handlerMethodName)) {
					handlerMethod = m;
					logger.warn(e.getMessage());
					break;
				}
			}
			
			if (handlerMethod == null) {
				// The original NoSuchMethodException propagates when neither the exact signature
				// nor a same-named mapped method exists.
				throw e;
			}
		}   

		this.resolver.init(handlerType, handlerMethod);
	}
	/**
	 * Uses the URL derived from the handler's mappings, with path variables filled from the
	 * request fixture.
	 */
	protected final MockHttpServletRequestBuilder createRequestBuilder() throws IOException {
		return this.createRequestBuilder(null);
	}

	protected final MockHttpServletRequestBuilder createRequestBuilder(String url) throws IOException {
		
		MockHttpServletRequestBuilder builder = null;
	 
		String requestContent = this.getRequestContent();
		@SuppressWarnings("unchecked")
		Map<String, Object> requestMap = this.om.readValue(requestContent, Map.class);
				
		// A non-blank url is used verbatim, so its placeholders are not filled and urlPostfix is
		// not appended.
		if (url == null || "".equals(url.trim())) {
			url = setPathValues(url, requestMap);
		}
		logger.debug("Request Url : {}", url);
		logger.debug("Request BODY : {}", requestContent);
		RequestMethod requestMethod = this.resolver.getRequestMethod();
		
		// RequestMethod constants without a MockMvcRequestBuilders shortcut go through
		// request(HttpMethod, url); the default branch sends POST, the same fallback
		// getRequestMethod uses.
		switch (requestMethod) {
		case GET:
			builder = MockMvcRequestBuilders.get(url);
			break;
		case POST:
			builder = MockMvcRequestBuilders.post(url);
			break;
		case PUT:
			builder = MockMvcRequestBuilders.put(url);
			break;
		case PATCH:
			builder = MockMvcRequestBuilders.patch(url);
			break;
		case DELETE:
			builder = MockMvcRequestBuilders.delete(url);
			break;
		case OPTIONS:
			builder = MockMvcRequestBuilders.options(url);
			break;
		case TRACE:
			builder = MockMvcRequestBuilders.request(HttpMethod.TRACE, url);
			break;
		case HEAD:
			builder = MockMvcRequestBuilders.request(HttpMethod.HEAD, url);
			break;
		default:
			builder = MockMvcRequestBuilders.post(url);
			break;

		}
		
		// The whole request fixture is sent as the body, while headerMap entries and the session
		// fixture apply to every request this instance builds.
		builder.headers(this.getHttpHeaders())
				.session(this.getHttpSession())
				.accept(MediaType.ALL)
				.contentType(this.resolver.getConsumeMediaType())
				.content(requestContent)
				.characterEncoding(this.getEncodingType());
		
		// Runs after the body is set, so the same fixture keys can arrive both in the body and as
		// query or form parameters.
		this.setParameterValues(requestMap,	builder);
		this.setRequestHeaderValues(requestMap, builder);

		return builder;
	}

	/**
	 * @return the filterMap
	 */
	public Map<Filter, String> getFilterMap() {
		return filterMap;
	}
    	
	/**
	 * Combines the mapping path, path-variable values and urlPostfix, e.g. "/users/{id}" with
	 * {"id":7} and postfix "do" gives "/users/7.do".
	 */
	private String setPathValues(String url, Map<String, Object> requestMap) {
		 	try {
				url = makeUrlPath(this.resolver.getUrl(), requestMap);
				// Any "." anywhere in the path suppresses the postfix, so "/v1.0/users" gets none.
				if (this.urlPostfix != null && url.indexOf(".") == -1) {
					url += "." + this.urlPostfix;
				}
			} catch (Exception e) {
				// On failure the incoming url, which is null or blank here, is returned unchanged.
				logger.trace("stackstace:", e);
			}
			return url;
	}
	 
	
	private void setRequestHeaderValues (Map<String, Object>requestMap, MockHttpServletRequestBuilder servletRequestBuilder) {
		  try {
				List<Object[]> requestHeaderKeys = this.resolver.requestHeaders;
				for (Object[] objects : requestHeaderKeys) {	
					String key = (String)objects[0];
					if (requestMap.containsKey(key)) {
						// String.valueOf turns a nested object into its Map.toString form and a
						// JSON number 3.0 into "3.0".
						String value =  String.valueOf(requestMap.get(key));
						if (logger.isDebugEnabled()) {
							logger.debug( "Request Header : {}:{}" , key, String.valueOf(requestMap.get(key)) );
						}
						servletRequestBuilder.header(key, value );
					}
				}
			} catch (Exception e) {
				logger.trace("stackstace:", e);
			}
	}
	
	/**
	 * Has two modes: if any declared parameter has a Map type, every top-level fixture entry is
	 * sent; otherwise only keys matching declared parameter names are sent.
	 */
	private void setParameterValues (Map<String, Object>requestMap, MockHttpServletRequestBuilder servletRequestBuilder) {
		try {
			List<Object[]> requestParamKeys = this.resolver.requestParameter;
			boolean isMap = false;
			for (Object[] objects : requestParamKeys) {
				// The {"Map", Map.class} entry that addFormSubmitData adds when there are no
				// @ModelAttribute parameters also selects this branch.
				if (Map.class.isAssignableFrom((Class)objects[1])) {
					isMap = true;
					Iterator it = requestMap.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry)it.next();
						Object obj = entry.getValue();
						// A collection becomes repeated values under one key. A null value is sent
						// as "null", as for declared keys below.
						boolean isCollection = obj instanceof Collection;
						if (!isCollection) {
							servletRequestBuilder.param( (String)entry.getKey(),  new String[]{String.valueOf(obj)} );
						} else {
							// Jackson turns JSON arrays in an untyped map into lists, so a fixture
							// value that is a collection is a List here; each element becomes one
							// value of the repeated parameter.
							List list = (List)obj;
							for (Iterator iterator = list.iterator(); iterator.hasNext();) {
								Object element = iterator.next();
								servletRequestBuilder.param( (String)entry.getKey(),  new String[]{String.valueOf(element)} );
							}
						}
					}
				}
			}
			
			if (!isMap) {
				for (Object[] objects : requestParamKeys) {	
					String key = (String)objects[0];
					Object type= objects[1];
					if (requestMap.containsKey(key)) {
						String value =  String.valueOf(requestMap.get(key));
						if (logger.isDebugEnabled()) {
							logger.debug( "Request Header : {}:{}" , key, String.valueOf(requestMap.get(key)) );
						}
						servletRequestBuilder.param( key,  new String[]{value} );
					}
				}
			}
		
		} catch (Exception e) {
			logger.trace("stackstace:", e);
		}
	}

	/**
	 * Each placeholder whose name is a fixture key is replaced by String.valueOf of its value; one
	 * with no matching key stays literal, e.g. "/users/{id}" with {} stays "/users/{id}".
	 */
	protected String makeUrlPath( String url, Map<String, Object> requestMap) {
		
		Matcher matcher = GLOB_PATTERN.matcher(url);
		
		String returnUrl = url;
		while (matcher.find()) {
			String match = matcher.group();
			String pathKey = match.substring(1, match.length() - 1);

			if (requestMap.containsKey(pathKey)) {
				// The leading backslash makes the opening brace literal in the regex, and
				// replaceAll substitutes every occurrence of that placeholder.
				returnUrl = returnUrl.replaceAll("\\" + match, String.valueOf(requestMap.get(pathKey)));
			}
		}

		return returnUrl;
	}
	/**
	 * Expects resultActions from mockMvc.perform on a builder from createRequestBuilder.
	 */
	protected final ResultActions handleResult(ResultActions resultActions) throws Exception {

		MvcResult mvcResult = resultActions.andReturn();
		// Printing comes before the checks so the request and response are logged even when the
		// test fails.
		resultActions.andDo(MockMvcResultHandlers.print());
		Exception ex = mvcResult.getResolvedException();
		if (ex != null) {
			// An exception handled by a resolver fails the test even when the resolved response
			// would still have status 200.
			assertTrue(ex.getMessage(), false);
		}

		resultActions.andExpect(MockMvcResultMatchers.status().isOk());

		MockHttpServletResponse response = mvcResult.getResponse(); 

		// The response file is written before parsing, so it exists even when the body is not a
		// JSON object and the parse below throws.
		this.writeResponseContent(response);
		this.saveResponseContentAsMap(response);

		this.requestContent = null; // flush
		return resultActions;
	}
	
	@SuppressWarnings("unchecked")
	protected final ResultActions resultCompareByExpectedString(ResultActions resultActions) throws Exception {
		
		String expected = this.getExpectedContent();
		String returnContens = resultActions.andReturn().getResponse().getContentAsString();
		
		Map<String, Object> expectedMap = this.om.readValue(expected, Map.class);
		Map<String, Object> returnMap = null;
		
		
		try {  
			returnMap = this.om.readValue(returnContens, Map.class);
		} catch (Exception e) {
			// A body that does not parse as a JSON object is accepted only for a @ResponseBody
			// handler whose expected fixture has a responseBody key; the expected value must be
			// that exact String.
			if (this.resolver.method.getAnnotation(ResponseBody.class) != null
					&& expectedMap.containsKey(RESPONSE_MAP_RESPONSE_BODY)) {
				assertEquals(expectedMap.get(RESPONSE_MAP_RESPONSE_BODY), returnContens);
				return resultActions;
			}
			throw e;
		}
		
	    for (String key : expectedMap.keySet()) {
	    	assertEquals("\"" + key + "\" field not equal >>> ", expectedMap.get(key), returnMap.get(key));
		} 
		return resultActions;
	}

	
	/**
	 * Loads "<test package>.<TestClass>Compare" with a no-argument constructor and calls its
	 * public method "<testMethod>Compare" with the ResultActions and the expected fixture text.
	 */
	protected ResultActions resultCompare(ResultActions resultActions) throws Exception {
		try {
			String packageName = this.getClass().getPackage().getName();
			ClassLoader loader = this.getClass().getClassLoader();
			Class<?> c = loader.loadClass(packageName + "." + getClassName() + COMPARE_CLASS_SUFFIX);	
			Object compareObj = c.newInstance();
			
			Method[] methods = c.getMethods() ; 
			Method m = null;
			for (Method method : methods) {
				// The first method with that name is taken whatever its parameters; a mismatched
				// signature makes invoke throw, which the generic catch reports as a failure.
				if (method.getName().equals(getMethodName() + COMPARE_CLASS_SUFFIX)) {
					m = method;
					break;
				} 
			}

			if (m == null) {
				// AssertionError is an Error, not an Exception, so the catch blocks below let this
				// failure propagate.
				assertTrue("비교를 위한 ["+ getClassName() + COMPARE_CLASS_SUFFIX+"] 클래스의 "+ getMethodName() + COMPARE_CLASS_SUFFIX +" 메소드가 없습니다.", false);	
			} else {
				m.invoke(compareObj, resultActions, this.getExpectedContent());
			}

		} catch (ClassNotFoundException notFound) {
	    	// Without a Compare class the key-by-key check is used, and its exceptions or
	    	// assertion failures propagate out of this catch.
	    	logger.warn("Comare Class Not Found :{} ", notFound.getMessage());
	    	this.resultCompareByExpectedString(resultActions); 
		} catch (Exception e) {
			
			logger.trace("stackstace:", e);
			
			// invoke wraps anything the comparator throws, assertion failures included, in
			// InvocationTargetException, so the cause carries the real message.
			Throwable cause = e.getCause();
	    	if (cause == null) {
	    		cause = e;
	    	} 

	    	assertTrue(cause.toString() , false);	
		}	 
		return resultActions;
	}
	
	protected HttpHeaders getHttpHeaders() throws UnknownHostException {
		HttpHeaders headers = new HttpHeaders(); 
		for (Map.Entry<String, String> entry : this.headerMap.entrySet()) {
			headers.add(entry.getKey(), entry.getValue());
		}
		return headers;
	}
	
	/**
	 * Each top-level field of the session fixture becomes one session attribute: arrays as Lists,
	 * objects as LinkedHashMaps and scalars through getValue; the default "{}" gives an empty
	 * session.
	 */
	protected MockHttpSession getHttpSession() throws JsonProcessingException, IOException {

		MockHttpSession session = new MockHttpSession();
		ObjectMapper objectMapper = new ObjectMapper();
		JsonNode jsonNode = objectMapper.readTree(this.getSessionContent());
	
		for( Iterator<String> fieldNames = jsonNode.fieldNames(); fieldNames.hasNext(); ) {
			String fieldName = fieldNames.next();
			JsonNode field =  jsonNode.get(fieldName);
			
			if (field.isArray() ) {
				List<Object> list = new ArrayList<Object>();
				processChildren(field, list);
				session.setAttribute(fieldName, list);
			} else if (field.isObject()) {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				processChildren(field, map);
				session.setAttribute(fieldName, map);
			} else if (field.isValueNode()) {
					Object value = this.getValue(field);
					session.setAttribute(fieldName, value);
			}
		}
		
		return session;
	}
	

	/**
	 * Recurses through nested arrays and objects so the attribute holds plain Java collections
	 * instead of Jackson nodes.
	 */
	private void processChildren(JsonNode parent, List<Object> list) {
			  for (Iterator<JsonNode> iterator = parent.elements(); iterator.hasNext();) {
				  JsonNode field = iterator.next();
				  if (field.isArray() ) {
					  List<Object> l = new ArrayList<Object>();
					  processChildren(field, l);
					  list.add(l);
				  } else if (field.isObject()) {
					  Map<String, Object> map = new LinkedHashMap<String, Object>();
					  processChildren(field, map);
					  list.add(map);
				  } else if (field.isValueNode()) {
					  Object value = this.getValue(field);
					  list.add(value);
				  }
			  }
	}
	private void processChildren(JsonNode parent, Map<String, Object> map) {

			  for (Iterator<String> fieldNames = parent.fieldNames(); fieldNames.hasNext();) {
				  String fieldName = fieldNames.next();
				  JsonNode field = parent.get(fieldName);
				  if (field.isValueNode()) {
					  Object value = this.getValue(field);
					  map.put(fieldName, value);
				  } else  if (field.isArray() ) {
					  List<Object> list = new ArrayList<Object>();
					  processChildren(field, list);
					  map.put(fieldName, list);
				  } else if (field.isObject()) {
					  Map<String, Object> childMap = new LinkedHashMap<String, Object>();
					  processChildren(field, childMap);
					  map.put(fieldName, childMap);
				  }
			  }
	}
	
	/**
	 * Jackson picks the Number subtype from the literal, e.g. 7 as Integer and 7.5 as Double; null
	 * nodes and any other value node, such as binary, give null.
	 */
	private Object getValue (JsonNode field) {
		if (field.isTextual()) {
			return field.textValue();
		} else  if (field.isNumber()) {
			return field.numberValue();
		} else  if (field.isBoolean()) {
			return field.booleanValue();
		} else if (field.isNull()) {
			return null;
		}
		
		return null;
	}
	protected String getRequestContent() {
		if (this.requestContent != null) {
			return this.requestContent;
		}
		// getResourceAsStream with a name lacking a leading "/" resolves it in the test class's
		// package, e.g. com/eldatec/web/UserControllerTest-testGetUser-request.json.
		return this.getContent(this.getClassName() + DELIMITER + this.getMethodName() + DELIMITER + POSTFIX_REQUEST + "." + this.getExtension());
	}

	protected void setRequestContent(String requestContent) {
		this.requestContent = requestContent;
	}
	/**
	 * A serialization error is only logged, leaving any earlier override in place.
	 */
	protected void setRequestContent(Map requestMap) {
		try {
			requestContent = this.om.writeValueAsString(requestMap);
		} catch (JsonProcessingException e) {
			logger.error(e.getMessage());
		}
	}
	protected String getSessionContent() {
		return this.getContent(this.getClassName() + DELIMITER + this.getMethodName() + DELIMITER + POSTFIX_SESSION + "." + this.getExtension());
	}

    
	protected String getExpectedContent() { 
		if (this.expectedContent != null) {
			return this.expectedContent;
		}
		return this.getContent(this.getClassName() + DELIMITER + this.getMethodName() + DELIMITER  + POSTFIX_EXPECTED + "." + this.getExtension());
	}

   
    
	protected void setExpectedContent(String expectedContent) {
		this.expectedContent = expectedContent;
	}

	/**
	 * Writes "<TestClass>-<testMethod>-response.json" into the directory the compiled test class
	 * was loaded from, overwriting it on each run.
	 */
	private void writeResponseContent(MockHttpServletResponse response) throws URISyntaxException, IOException {
		
		String canonicalName = this.getClass().getCanonicalName();
		canonicalName = canonicalName.replaceAll("\\.", "/") + ".class";
		// Converting the resource URL into a File needs the class on the file system; a class
		// loaded from a jar gives a URI the File constructor rejects.
		String classPath = new File(this.getClass().getClassLoader().getResource(canonicalName).toURI()).getPath();
		
		String filePath =  classPath.substring(0, classPath.lastIndexOf(File.separator)) + File.separator + this.getClassName() + DELIMITER + this.getMethodName() + DELIMITER +  POSTFIX_RESPONSE + "." + this.getExtension();
		File file = new File(filePath);

		FileUtils.writeStringToFile(file, response.getContentAsString(), this.getEncodingType());
	}


	/**
	 * The body must be a JSON object; anything else makes readValue throw and fails handleResult.
	 */
	private void saveResponseContentAsMap(MockHttpServletResponse response) throws URISyntaxException, IOException {
		this.returnDataMap = this.om.readValue(response.getContentAsString(), Map.class);
	}
		

	private String getClassName() {
		return this.getClass().getSimpleName();
	}

	private String getMethodName() {
		return this.currMethodName;
	}

	/**
	 * @return the returnDataMap
	 */
	public Map getReturnDataMap() {
		return returnDataMap;
	}

	/**
	 * Any failure, including a missing resource, yields "{}": an empty request body, an empty
	 * session, or an expected map that checks nothing beyond the response parsing as an object.
	 */
	private String getContent(String fileName)  {
		try {
			InputStream in = new BufferedInputStream(this.getClass().getResourceAsStream(fileName));
			byte[] buffer = IOUtils.toByteArray(in);
			in.close();
			return new String(buffer, this.getEncodingType());

		} catch (Exception e) {
			return "{}";
		}
	}
	
	private String getExtension() {
		return EXTENSION_JSON;
	}

	@After
	public void tearDown() throws Exception {
		this.requestContent = null; // flush
	}

	private void setEncodingType(String encodingType) {
		// Both maps get the ENCODING_TYPE field's value; getEncodingType reads only the requestMap
		// entry.
		this.requestMap.put(CONFIG_ENCODING_YPE, this.ENCODING_TYPE);
		this.responseMap.put(CONFIG_ENCODING_YPE, this.ENCODING_TYPE);
	}

	/**
	 * @return the encodingType
	 */
	private String getEncodingType() {
		return this.requestMap.get(CONFIG_ENCODING_YPE);
	}

	

	/**
	 * @param mediaType
	 *            the mediaType to set
	 */
	protected void setRequestMediaType(String mediaType) {
		this.requestMap.put(CONFIG_MEDIA_TYPE, mediaType);
		
	}

   /**
     * @return the getRequestMediaType
     */
    protected String getRequestMediaType() {
        return this.requestMap.get(CONFIG_MEDIA_TYPE);
    }

	/**
	 * @param mediaType
	 *            the mediaType to set
	 */
	private void setResponseMediaType(String mediaType) {
		this.responseMap.put(CONFIG_MEDIA_TYPE, mediaType);
	}

	/**
	 * @return the mediaType
	 */
	private String getResponseMediaType() {
		return this.responseMap.get(CONFIG_MEDIA_TYPE);
	}

	/**
	 * Takes effect only if called before setup builds MockMvc.
	 */
	protected void addFilter(Filter filter, String urlPattern) {
		this.filterMap.put(filter, urlPattern);
	}

	protected void addSystemProperty(String key, String value) {
		this.systemMap.put(key, value);
	}
	
	/**
	 * Sent on every request this instance builds afterwards; adding an existing key replaces its
	 * value.
	 */
	protected void addHeader(String key, String value) {
		this.headerMap.put(key, value);
	}

	protected static List<Object[]> getRequestParam(Method method) {
		List returnValue = new  ArrayList<Object[]>();
		List methodParameter = getAnnotationFieldNames(method, RequestParam.class);
		if (methodParameter != null && methodParameter.size() > 0) {
			for (Iterator iter = methodParameter.iterator(); iter.hasNext();) {
				MethodParameter mp = (MethodParameter)iter.next();
				// The name in the annotation, else the Java parameter name.
				String name = AnnotationUtils.synthesizeAnnotation(mp.getParameterAnnotation(RequestParam.class), method).value();
				returnValue.add(new Object[]{name.isEmpty() ? mp.getParameterName() : name, mp.getParameterType()});
			}
		}
		return returnValue;
	}
	
	protected static List<Object[]> getRequestHeaders(Method method) {
		List returnValue = new  ArrayList<Object[]>();
		List methodParameter = getAnnotationFieldNames(method, RequestHeader.class);
		if (methodParameter != null && methodParameter.size() > 0) {
			for (Iterator iter = methodParameter.iterator(); iter.hasNext();) {
				MethodParameter mp = (MethodParameter)iter.next();
				// The name in the annotation, else the Java parameter name.
				String name = AnnotationUtils.synthesizeAnnotation(mp.getParameterAnnotation(RequestHeader.class), method).value();
				returnValue.add(new Object[]{name.isEmpty() ? mp.getParameterName() : name, mp.getParameterType()});
			}
		}
		return returnValue;
	}
	
	/**
	 * Each entry is a MethodParameter at the index of a parameter carrying an annotation of the
	 * given type. Runtime annotation instances are proxies implementing the annotation interface,
	 * which is why the assignability check on their class matches.
	 */
	protected static List<MethodParameter> getAnnotationFieldNames (Method method, Class parameterAnnotationType) {
		List<MethodParameter> parameterNameList = new ArrayList<MethodParameter>();
		Annotation[][] annotationArray = method.getParameterAnnotations();
		 
		// Incremented for every parameter, annotated or not, so the index stays aligned with the
		// parameter's position.
		int paramOrder = 0;
		if(annotationArray != null && annotationArray.length > 0) {
			for(Annotation[] annotations : annotationArray) {
				for(Annotation annotation : annotations) {
					Class<?> annotationType = annotation.getClass();
					if (ClassUtils.isAssignable(annotationType, parameterAnnotationType)) {
						MethodParameter mp = new MethodParameter(method, paramOrder);
						// This discoverer reads names from class-file debug information; without
						// it getParameterName returns null.
						mp.initParameterNameDiscovery(new LocalVariableTableParameterNameDiscoverer());
						parameterNameList.add(mp);
						// Only one entry is added per parameter, even if it carries several
						// matching annotations.
						break;
					} 
				}
				paramOrder++;
 			}
		}
		
		return parameterNameList;
	}
	
	public String getUrlPostfix() {
		return this.urlPostfix;
	}

	public void setUrlPostfix(String urlPostfix) {
		this.urlPostfix = urlPostfix;
	}

	/**
	 * Caches the mapping details of one handler method, read by the outer class while it builds
	 * requests and checks results.
	 */
	private class HandlerMethodResolver {
		/** Is used for type- and method-level mapping. */
		private RequestMapping typeLevelMapping;
		private RequestMapping methodLevelMapping;
		private RequestBody requestBody;
		private ResponseBody responseBody;
		private PathMatcher pathMatcher = new AntPathMatcher();
		private Method method;
		/**
		 * {name, Class} pairs that setParameterValues matches against fixture keys;
		 * addFormSubmitData appends to it.
		 */
		private List<Object[]> requestParameter;
		private List<Object[]> requestHeaders;
		private boolean isFormSubmit = false;
		
		@SuppressWarnings("unchecked")
		public void  init (Class<?> handlerType, Method handlerMethod) {
			this.typeLevelMapping = AnnotationUtils.findAnnotation(handlerType, RequestMapping.class);
			this.methodLevelMapping = AnnotationUtils.findAnnotation(handlerMethod, RequestMapping.class); 
			this.method = handlerMethod;
			this.responseBody = AnnotationUtils.findAnnotation(handlerMethod, ResponseBody.class); 
			
			List requestBodyMethodParameters = getAnnotationFieldNames(handlerMethod, RequestBody.class); 
			// Only the first @RequestBody parameter's annotation is kept; isFormSubmit depends
			// only on whether one exists.
			if (requestBodyMethodParameters == null || requestBodyMethodParameters.size() > 0) {
				MethodParameter mp = (MethodParameter)requestBodyMethodParameters.get(0);
				this.requestBody = mp.getParameterAnnotation(RequestBody.class);
			}  
			
			this.requestParameter = getRequestParam(method);
			this.requestHeaders = getRequestHeaders(method);

			// Must follow the parameter collection above, because addFormSubmitData appends to
			// requestParameter.
			this.isFormSubmit = isFormSubmit(handlerType, handlerMethod);
			
			if (this.isFormSubmit) {
				this.addFormSubmitData(handlerType, handlerMethod);
			}	
		}
		
		private boolean isFormSubmit(Class<?> handlerType, Method handlerMethod) {
			return (this.requestBody == null);
		}
		
		
		
		private void addFormSubmitData(Class<?> handlerType, Method handlerMethod) {
			List<MethodParameter> modelAttributeList = getAnnotationFieldNames(handlerMethod, ModelAttribute.class);
			
			if (modelAttributeList != null && modelAttributeList.size() > 0) {
				for (MethodParameter mp : modelAttributeList) {
					  if (!BeanUtils.isSimpleProperty(mp.getParameterType())) {
						  Field[] fields = FieldUtils.getAllFields(mp.getParameterType()); 
						  for (Field field : fields) {
							  this.requestParameter.add(new Object[]{field.getName(), field.getType()});
						  }
					  } else {
						  this.requestParameter.add(new Object[]{mp.getParameterName(), mp.getParameterType()});
					  }
				} 
			} else {
				// The name "Map" is never sent; only its Map type matters, switching
				// setParameterValues to send every fixture key.
				this.requestParameter.add(new Object[]{"Map", Map.class});
			}
			
		}
		/**
		 * Only the first method-level path and the first type-level path are used.
		 * AntPathMatcher.combine joins them, so "/users" and "/{id}" give "/users/{id}". A missing
		 * leading "/" is added. A method-level mapping without a path uses the type-level path.
		 */
		public String getUrl() { 
			if (this.hasMethodLevelMapping() && !ObjectUtils.isEmpty(this.methodLevelMapping.value())) {
				for (String methodLevelPattern : this.methodLevelMapping.value()) {
					// A relative method path gets a slash only when there is no type-level
					// mapping; with one, the type path gets its slash and combine joins the two.
					if (!this.hasTypeLevelMapping() &&  !methodLevelPattern.startsWith("/")) {
						methodLevelPattern = "/" + methodLevelPattern;
					}

					if (this.hasTypeLevelMapping()) {
						for (String typeLevelPattern : this.typeLevelMapping.value()) {
							if (!typeLevelPattern.startsWith("/")) {
								typeLevelPattern = "/" + typeLevelPattern;
							}
							return pathMatcher.combine(typeLevelPattern, methodLevelPattern);
						}
					}

					return methodLevelPattern;
				}
			} else if (this.useTypeLevelMapping()) {
				for (String typeLevelPattern : this.typeLevelMapping.value()) {
					if (!typeLevelPattern.startsWith("/")) {
						typeLevelPattern = "/" + typeLevelPattern;
					}
					return typeLevelPattern;
				}
			}
			// With no path at either level the URL is empty, and makeUrlPath returns it unchanged.
			return "";
		}
		
		/**
		 * Only the first declared method is used, so method={GET, POST} gives GET; a mapping
		 * without methods, or no method-level mapping, gives POST.
		 */
		public RequestMethod getRequestMethod() {
			if (this.hasMethodLevelMapping()) {
				RequestMethod[] method = this.methodLevelMapping.method();
				if (method.length > 0) {
					return method[0]; 
				}
			} 	
			
			return RequestMethod.POST;  
		}
		
		public MediaType getConsumeMediaType() {
			
			if (this.hasMethodLevelMapping()) {
				String[] consumes = this.methodLevelMapping.consumes();
				if (consumes.length > 0) {
					MediaType mediaType =  MediaType.parseMediaType(consumes[0]);
					if (MediaType.ALL.equals(mediaType)) {
						return MediaType.parseMediaType(ControllerTestSupportCore.this.getRequestMediaType());
					} else {
						return mediaType;
					}
				}
			}
			
			if (isFormSubmit) {
				return MediaType.APPLICATION_FORM_URLENCODED;
			}
			return MediaType.parseMediaType(ControllerTestSupportCore.this.getRequestMediaType());  
		}
		
		public MediaType getProduceMediaType() {
			return MediaType.parseMediaType(ControllerTestSupportCore.this.getResponseMediaType());  
		}
		
		private boolean useTypeLevelMapping() {
			return this.hasTypeLevelMapping() && !ObjectUtils.isEmpty(this.getTypeLevelMapping().value());
		}


		
		public boolean hasTypeLevelMapping() {
			return (this.typeLevelMapping != null);
		}

		public RequestMapping getTypeLevelMapping() {
			return typeLevelMapping;
		}
		
		 
		public boolean hasMethodLevelMapping() {
			return (this.methodLevelMapping != null);
		}  
		
		public boolean hasResponseBody() {
			return (this.responseBody != null);
		}
		
		
		
	}

}
