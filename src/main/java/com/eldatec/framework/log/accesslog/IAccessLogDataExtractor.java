package com.eldatec.framework.log.accesslog;

import com.eldatec.framework.event.RequestCompletedEvent;

/**
 * RequestCompletedEvent 에서 필요한 데이터만 추출해주는 추출기 원하지 않는 데이터가 로그에 적재될 필요없을 경우, 원하는
 * 데이터로 Customize 로직을 적용할 때 사용
 *
 */
public interface IAccessLogDataExtractor<T> {

    /**
     * A null return makes the manager skip writers relying on this shared extractor.
     */
    T extractLogData(RequestCompletedEvent event);


}
