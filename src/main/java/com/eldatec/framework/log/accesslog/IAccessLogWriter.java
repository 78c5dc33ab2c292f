package com.eldatec.framework.log.accesslog;

import com.eldatec.framework.event.RequestCompletedEvent;

import org.springframework.core.Ordered;

/**
 * 접근이력 로깅을 하기 위한 writer 인터페이스
 * 특정한 접근로그를 어디에 남길 것인지 결정하려면 이 객체를 구현하면 됨
 *
 */
public interface IAccessLogWriter<T> extends Ordered {
    // assess log writer 가 여러개가 사용될 경우, writer 마다 고유하게 가지는 extractor 를 지정할 경우
    public IAccessLogDataExtractor<T> getAccessLogDataExtractor(RequestCompletedEvent event);

    public IAccessLogDataExtractor<T> getAccessLogDataExtractor();

    public void setAccessLogDataExtractor(IAccessLogDataExtractor<T> accessLogDataExtractor);

    /**
     * logData comes from this writer's own extractor if it has one. Otherwise it comes from the
     * manager's shared extract, which is never null there.
     */
    public void writeLog(RequestCompletedEvent event, T logData);
}
