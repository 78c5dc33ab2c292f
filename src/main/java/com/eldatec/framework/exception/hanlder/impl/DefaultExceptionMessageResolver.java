package com.eldatec.framework.exception.hanlder.impl;

import com.eldatec.framework.exception.BaseException;
import com.eldatec.framework.exception.hanlder.ExceptionMessageResolver;

/**
 * <h1>기본 예외 메시지 Resolver</h1>
 * <p>
 * 예외로부터 메시지 코드와 메시지 인자를 얻어낸다.<br/>
 * {@link BaseException}이면 예외의 메시지 코드를 사용하고, 그 외에는 에러 코드를 메시지 코드로 그대로
 * 사용한다.
 * </p>
 *
 */
public class DefaultExceptionMessageResolver implements ExceptionMessageResolver {

    @Override
    public String resolveCode( String errorCode, Throwable e ) {
        // For a BaseException its own message code is used, even if null. Otherwise the error code
        // doubles as the message code.
        if ( e instanceof BaseException ) {
            return BaseException.class.cast( e ).getMessageCode();
        } else {
            return errorCode;
        }
    }

    @Override
    public Object[] resolveArgs( String messageCode, Throwable e ) {
        if ( e instanceof BaseException ) {
            return BaseException.class.cast( e ).getMessageArgs();
        } else {
            // Only a BaseException supplies message arguments.
            return null;
        }
    }

}
