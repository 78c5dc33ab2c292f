package com.eldatec.framework.log.accesslog;

import com.eldatec.framework.event.RequestCompletedEvent;

import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;

/**
 * default 로거는 access로 "컨트롤러,메소드,HTTP Method,URL,뷰,소요시간,성공여부" 형식으로 남김
 *
 */

public class AccessLogManager implements ApplicationListener<RequestCompletedEvent>, InitializingBean,
        ApplicationContextAware {
    /**
     * 로거
     */
    private Logger logger = LoggerFactory.getLogger(AccessLogManager.class);
    /**
     * 로거
     */
    private Logger accessLogger;
    /**
     * 로거의 이름.
     */
    private String accessLoggerName = "access";


    // 파일로 접근 로그 적재 사용여부
    private boolean usefileAccessLog = true;

    /**
     * 접근이력 정보를 로그로 적재해주는 객체 (로그출력시 필요한 데이터는 LogDataExtactor 에서 가공)
     */
    private IAccessLogWriter accessLogWriter;

    /**
     * 복수개의 접근이력 정보를 로그로 적재해주는 객체들
     */
    private List<IAccessLogWriter> accessLogWriters;

    /**
     * 접근이력을 로그로 출력할때 데이터를 가공하게 해주는 bean (로그출력시 필요한 데이터만 뽑아내서 return)
     */
    @SuppressWarnings("rawtypes")
    private IAccessLogDataExtractor accessLogDataExtractor = new DefaultLogDataExtractor();

    /**
     * 접근이력 체크할 때, 비동기처리 여부
     *
     * @deprecated 사용하지 않음.
     */
    @Deprecated
    private boolean asyncCall = true;

    /**
     * 응용프로그램의 Context(설정정보,빈)를 접근할 수 있는 인터페이스
     */
    private ApplicationContext applicationContext;

    @SuppressWarnings("unchecked")
    @Override
    public void onApplicationEvent(RequestCompletedEvent event) {
        // The file log runs first and catches its own failures, so the writers run even if it
        // fails.
        writeFileAccessLog(event);
        writeAccessLog(event);
    }

    /**
     * Writes one comma-separated line of seven fields to the accessLoggerName logger, only at
     * debug level. A missing ModelAndView gives an empty view field. Failures are logged as
     * warnings and do not reach the request.
     */
    private void writeFileAccessLog(RequestCompletedEvent event) {
        if (this.usefileAccessLog) {
            if (accessLogger.isDebugEnabled()) {
                try {
                    accessLogger.debug("{},{},{},{},{},{},{}", new String[]{event.getControllerName(), event.getMethodName(), event.getMethod(), event.getRequestUrl(), event.getModelAndView() == null ? "" : event.getModelAndView().getViewName(), String.valueOf(event.getElapseTime()), event.getException() != null ? "fail : " + event.getException() + "" : "success"});
                } catch (Exception e) {
                    logger.warn(ExceptionUtils.getStackTrace(e));
                }
            }
        }
    }

    /**
     * 접근 이력 데이터를 적재함
     *
     * @param event
     */
    private void writeAccessLog(final RequestCompletedEvent event) {
        logger.trace("START AccessLogManager");
        // A non-empty writer list takes precedence. The single accessLogWriter is used only when
        // the list is null or empty.
        if (this.accessLogWriters != null && this.accessLogWriters.size() > 0) {

            Object extractData = null;

            // Writers run in list order and getOrder is not consulted here. Each writer has its
            // own try, so one failing writer does not stop the rest.
            for (final IAccessLogWriter wr : this.accessLogWriters) {
                try {
                    // A writer's own extractor wins. getAccessLogDataExtractor is called twice per
                    // event, so it should return the same extractor both times.
                    if (wr.getAccessLogDataExtractor(event) != null) {
                        wr.writeLog(event, wr.getAccessLogDataExtractor(event).extractLogData(event));
                    } else {
                        // With the shared extractor set to null, writers without their own
                        // extractor skip the event.
                        if (this.accessLogDataExtractor != null) {
                            // The shared extract is computed at most once per event and reused by
                            // every writer that lacks an extractor. If it yields null, that writer
                            // is skipped and extraction is tried again for the next one.
                            if (extractData == null) {
                                extractData = this.accessLogDataExtractor.extractLogData(event);
                            }
                            if (extractData != null) {
                                wr.writeLog(event, extractData);
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.warn("AccessLogManager exception : {}", e.getMessage());
                    logger.debug(ExceptionUtils.getStackTrace(e));
                }
            }//end for
        } else if (this.accessLogWriter != null) {
            try {
                // This path always uses the writer's own extractor and has no shared fallback. Any
                // exception here, including one from a null extractor, is only logged.
                accessLogWriter.writeLog(event, accessLogWriter.getAccessLogDataExtractor(event).extractLogData(event));
            } catch (Exception e) {
                logger.warn("AccessLogManager exception : {}", e.getMessage());
                logger.debug(ExceptionUtils.getStackTrace(e));
            }
        } else {
            logger.trace("  accessLogWriter is null");
        }

    }

    public IAccessLogDataExtractor getAccessLogDataExtractor() {
        return accessLogDataExtractor;
    }

    public void setAccessLogDataExtractor(IAccessLogDataExtractor accessLogDataExtractor) {
        this.accessLogDataExtractor = accessLogDataExtractor;
    }

    public IAccessLogWriter<Object> getAccessLogWriter() {
        return accessLogWriter;
    }

    public void setAccessLogWriter(IAccessLogWriter<Object> accessLogWriter) {
        this.accessLogWriter = accessLogWriter;
    }

    public List<IAccessLogWriter> getAccessLogWriters() {
        return accessLogWriters;
    }

    public void setAccessLogWriters(List<IAccessLogWriter> accessLogWriters) {
        this.accessLogWriters = accessLogWriters;
    }


    /**
     * 접근이력 저장처리를 비동기로 수행할지 여부 (현재 사용되지 않음)
     *
     * @return asyncCall
     */
    public boolean isAsyncCall() {
        return asyncCall;
    }

    /**
     * 접근이력 저장처리를 비동기로 수행할지 여부 (현재 사용되지 않음)
     *
     * @param asyncCall set asyncCall
     */
    public void setAsyncCall(boolean asyncCall) {
        this.asyncCall = asyncCall;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Must run before the first event, because writeFileAccessLog dereferences this logger.
        accessLogger = LoggerFactory.getLogger(accessLoggerName);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    /**
     * <pre>
     * accessLogDataExtractor 가 없을 경우 기본 로그 추출 데이터
     * 즉, 접근이력 로깅시 추출 및 가공하지 않고 그대로 event 이벤트 객체를 로그로 출력
     * </pre>
     *
     */
    class DefaultLogDataExtractor implements IAccessLogDataExtractor {
        /**
         * Passes the event through unchanged, so writers receive the RequestCompletedEvent itself
         * as log data.
         */
        @Override
        public Object extractLogData(RequestCompletedEvent event) {
            return event;
        }

    }

}
