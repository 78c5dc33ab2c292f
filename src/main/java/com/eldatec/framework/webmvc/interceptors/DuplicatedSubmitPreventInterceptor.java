/*
 * Blocks repeated submission of handler methods marked with DuplicatedSubmitChecker, using
 * synchronizer tokens held per session. preHandle reads the token the client sends back, from a
 * parameter or else a header, and takes it out of a bounded deque stored in the session. A token
 * not found there aborts the request with BaseRuntimeException. The finally block always calls
 * setToken, which issues the request's GUID attribute as the next token through a response header,
 * a request attribute and a session attribute, and appends it to the same deque.
 */
package com.eldatec.framework.webmvc.interceptors;

import com.eldatec.framework.constants.EldatecConstants;
import com.eldatec.framework.exception.BaseRuntimeException;

import java.util.concurrent.LinkedBlockingDeque;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class DuplicatedSubmitPreventInterceptor extends HandlerInterceptorAdapter {
	
	/** SynchronizedToken 체크 생략 플래그 */
	private boolean ignoreNotFoundSynchronizedToken = false;
	
	/** 로거 */
    private Logger logger = LoggerFactory.getLogger(DuplicatedSubmitPreventInterceptor.class);
    
    /** session 에서 유지되는 중복 체크될 token 최대 개수 */
    private int maxTokenQueueSize = 40;
    
    /** 이 http parameter 가 존재하면 중복 체크를 생략한다 */
    private String checkSkipParameterKey = "cs";
    
    
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        
        // The session is created even for requests that skip the check, because setToken in the
        // finally block stores the deque and the new token in it.
        HttpSession session = request.getSession(true);
        // Declared outside the try so the finally block can see it; it stays null on every early
        // return, so those paths only issue a new token.
        String receivedToken = null;
        
        try {
            if (!(handler instanceof HandlerMethod))
                return true;

            DuplicatedSubmitChecker submitChecker = ((HandlerMethod) handler).getMethod().getAnnotation(DuplicatedSubmitChecker.class);
            
            if (submitChecker == null){
                return true;
            }
            
			// Any value of the checkSkipParameterKey parameter (cs by default), even an empty one,
			// bypasses validation, and a fresh token is still issued.
			if (request.getParameter(checkSkipParameterKey) != null) {
				return true;
			}

            logger.trace("DuplicatedSubmitChecker annotation is exists");
            
            // http parameter 에 담긴 토큰을 우선적으로 검사하고.. header 에 담긴 동기화 토큰을 검사한다.
            receivedToken = request.getParameter(EldatecConstants.HTTP_PARAMETER_KEY_SYNCHRONIZED_TOKEN);
            if (receivedToken == null) {
			    receivedToken = request.getHeader(EldatecConstants.HTTP_HEADER_KEY_SYNCHRONIZED_TOKEN);
			}

			if (receivedToken != null) {

                LinkedBlockingDeque<String> tokenList = getTokenList(session);

                logger.trace("receice token : {}", receivedToken);
                
                /*
                 * session 에 저장된 토큰 큐 내에 받은 토큰이 존재하지 않으면
                 * 중복된 요청 혹은 기타 잘못된 루트의 요청이라고 판단하여 예외를 발생 시킨다. 
                 * The token is taken out in the same step, so of two concurrent requests with one
                 * token only the first passes.
                 */
                if (!tokenList.remove(receivedToken)) {

                    logger.trace("tokenList size : {}", tokenList.size());

                    logger.error("DuplicatedSubmit Request !!! ");
                    // Covers tokens already used, never issued or evicted: with maxTokenQueueSize
                    // 40, a page left open while 40 newer tokens were issued in the same session
                    // holds an evicted token and fails here.
                    throw new BaseRuntimeException("E1001");
                }
            } else {
			    // 요청 토큰을 전달 안한 경우에 대한 처리 로직.
                if (ignoreNotFoundSynchronizedToken) {
                    logger.debug("Client does not send SynchronizedToken , need tp http parameter or header(key:synchronizedToken)");
                    return true;
                }
                logger.error("lient does not send SynchronizedToken , need tp http parameter or header(key:synchronizedToken)");
                throw new BaseRuntimeException("E1002");
            }
        } catch (RuntimeException e) { // 이미 runtime 예외라면 다시 throw
            // Runtime exceptions, including the two BaseRuntimeExceptions thrown above, pass
            // through without extra logging.
            throw e;
        } catch (Exception e) { // 그외에 다른 예외라면 로깅 후 다시 throw
            logger.debug(ExceptionUtils.getStackTrace(e));
            throw e;
        } finally {
            // Runs on every exit, including early returns and throws, so each request through this
            // interceptor gets a new token whenever a GUID attribute exists.
            setToken(request, response, session, receivedToken);
        }

		return true;
	}
	
    /**
     * Synchronized on the interceptor instance, so token issuing is serialized across all
     * sessions. Any exception is logged at debug level and swallowed, so a failure here cannot
     * replace the outcome of preHandle.
     */
    private synchronized void setToken(HttpServletRequest request, HttpServletResponse response,
            HttpSession session, String sendSynchronizedToken) {
        try {
            String guid = (String) request.getAttribute(EldatecConstants.HTTP_ATTRIBUTE_KEY_GUID);
            /*
             * session 으로부터 중복 체크를 위한 토큰이 쌓일 큐를 얻어온다. (없으면 생성한다.)
             */
            LinkedBlockingDeque<String> tokenList = getTokenList(session);

            if (sendSynchronizedToken != null) {
                // Removing a token that is absent changes nothing, so repeating the preHandle
                // removal is harmless.
                tokenList.remove(sendSynchronizedToken);
                logger.trace("remove used token : {}", sendSynchronizedToken);
            }

            if (guid != null) {
                response.setHeader(EldatecConstants.HTTP_HEADER_KEY_SYNCHRONIZED_TOKEN, guid);
                request.setAttribute(EldatecConstants.HTTP_ATTRIBUTE_KEY_SYNCHRONIZED_TOKEN, guid);
                session.setAttribute(EldatecConstants.SESSION_KEY_SYNCHRONIZED_TOKEN, guid);

                // Evicts before appending because the deque is created with capacity
                // maxTokenQueueSize, and addLast on a full LinkedBlockingDeque throws
                // IllegalStateException, which the catch below would swallow, losing the new
                // token.
                if (tokenList.size() >= maxTokenQueueSize) {
                    tokenList.removeFirst();
                }

                logger.trace("add token : {}", guid);
                // tokenList 에 새로 생성한 token 을 추가
                tokenList.addLast(guid);
            }
        } catch (Exception e) {
            logger.debug(ExceptionUtils.getStackTrace(e));
        }
    }
	
    /**
     * The deque lives under the session attribute tokenList and is created lazily with a bounded
     * capacity of maxTokenQueueSize.
     */
    private LinkedBlockingDeque<String> getTokenList(HttpSession session) {
        LinkedBlockingDeque<String> tokenList = null;
        if (session.getAttribute("tokenList") != null) {
            tokenList = (LinkedBlockingDeque<String>) session.getAttribute("tokenList");
        } else {
            logger.trace("tokenList is null in session");
            tokenList = new LinkedBlockingDeque<String>(maxTokenQueueSize);
            session.setAttribute("tokenList", tokenList);
        }
        return tokenList;
    }

	public boolean isIgnoreNotFoundSynchronizedToken() {
		return ignoreNotFoundSynchronizedToken;
	}

	public void setIgnoreNotFoundSynchronizedToken(
			boolean ignoreNotFoundSynchronizedToken) {
		this.ignoreNotFoundSynchronizedToken = ignoreNotFoundSynchronizedToken;
	}

    public int getMaxTokenQueueSize() {
        return maxTokenQueueSize;
    }

    public void setMaxTokenQueueSize(int maxTokenQueueSize) {
        this.maxTokenQueueSize = maxTokenQueueSize;
    }

	public String getCheckSkipParameterKey() {
		return checkSkipParameterKey;
	}

	public void setCheckSkipParameterKey(String checkSkipParameterKey) {
		this.checkSkipParameterKey = checkSkipParameterKey;
	}
	
}
