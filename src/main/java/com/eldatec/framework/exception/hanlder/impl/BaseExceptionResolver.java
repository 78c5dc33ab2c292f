/*
 * Extracts an exception code and message arguments from a Throwable, answering only for
 * BaseException and its subclasses; for any other throwable both methods return null, so other
 * ExceptionResolver implementations must cover those types. Each result is logged at debug level
 * together with the throwable's class.
 */
package com.eldatec.framework.exception.hanlder.impl;

import com.eldatec.framework.exception.BaseException;
import com.eldatec.framework.exception.hanlder.ExceptionResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h1>{@link BaseException}에서 Code 정보를 추출하는 전략</h1>
 * <p>
 * {@link BaseException}, 서브 클래스가 아닌 Class는 별도 {@link ExceptionResolver}를 구현하여
 * 해결할 필요가 있다.
 * </p>
 */
public class BaseExceptionResolver implements ExceptionResolver {

    private Logger log = LoggerFactory.getLogger( BaseExceptionResolver.class );

    @Override
    public String resolveExceptionCode( Throwable e ) {

        // Stays null for non-BaseException input, which tells the caller that this resolver has no
        // code for it.
        String errorCode = null;

        if ( e instanceof BaseException ) {
            errorCode = BaseException.class.cast( e ).getExceptionCode();
        }

        if ( log.isDebugEnabled() )
            log.debug( "Resolve exception code. [{}, {}]", new Object[] { errorCode, e.getClass() } );

        return errorCode;
    }

    @Override
    public Object[] resolveExceptionMessageArguements( Throwable e ) {

        Object[] args = null;

        if ( e instanceof BaseException ) {
            args = BaseException.class.cast( e ).getMessageArgs();
        }

        if ( log.isDebugEnabled() )
            log.debug( "Resolve exception code. [{}, {}]", new Object[] { args, e.getClass() } );

        return args;
    }

}
