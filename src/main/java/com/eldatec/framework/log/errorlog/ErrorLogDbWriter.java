package com.eldatec.framework.log.errorlog;

import com.eldatec.framework.constants.EldatecConstants;
import com.eldatec.framework.event.RequestCompletedEvent;
import com.eldatec.framework.log.accesslog.old.AccessLogDbWriterForOldBcm;
import com.eldatec.framework.log.accesslog.old.TranLogVO;
import com.eldatec.framework.utils.ApplicationInfoUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.util.StringUtils;

/**
 * 오류로그를 DB에 저장한다.
 * <p>
 *   오류로그는 {@link RequestCompletedEvent}에 Exception이 있으면 항상 저장한다.
 * </p>
 * <p>
 *     insertQuery 프로퍼티를 설정하지 않으면 NSF_ERROR_LOG 테이블에 Insert 하는 디폴트 SQL을 사용한다.
 * </p>
 * <p>
 * 별도의 INSERT SQL을 지정하고자 할 때는 프로퍼티에 insertQuery를 별도로 정의하면 된다.
 * SQL문에는 알아서 쿼리를 작성해야 하며, 자바 변수에 해당하는 부분은 ":" 문자를 붙여서 적어 놓으면 바인딩되므로 값을 넣을
 * 필요는 없다.
 * </p>
 */
public class ErrorLogDbWriter extends AccessLogDbWriterForOldBcm {
	/**
	 * Comments describe writeLog, which stores one row per completed request that carries an
	 * exception.
	 */
	private Logger logger = LoggerFactory.getLogger(ErrorLogDbWriter.class);

	private boolean saveStackTrace = true;
	
	/**
	 * Placeholder names must match the upper-case map keys built in writeLog. A custom insertQuery
	 * has to use the same names.
	 */
	private static final String defaultOracleInsertQuery
	= "INSERT INTO NSF_ERROR_LOG("
			+ "SEQ_NO, GLOB_ID,CREATEDTIMESTAMP,EXCEPTION_CLASS,"
			+ "WAS_INSTANCE_ID,REQUEST_URI,HTTP_METHOD,IP,CONTROLLER,METHOD,"
			+ "MENU_ID,USER_ID,OS_VER,AGENT_VER,ELAPSE_TIME,RSLT_MSG_CD,RSLT_MSG,EXCEPTION_MESSAGE,STACKTRACE  ) "
			+ "VALUES (SEQ_NSF_TRAN_LOG_00.NEXTVAL,:GLOB_ID,:CREATEDTIMESTAMP,:EXCEPTION_CLASS,:WAS_INSTANCE_ID,:REQUEST_URI,"
			+ ":HTTP_METHOD,:IP,:CONTROLLER,:METHOD,:MENU_ID,:USER_ID,:OS_VER,:AGENT_VER,:ELAPSE_TIME,:RSLT_MSG_CD,:RSLT_MSG,:EXCEPTION_MESSAGE,:STACKTRACE)";
	

	/*
	 * Forward 된 요청의 원래 REQUEST_URI가 담긴 요청 속성명
	 */
	private String servletForwardRequestUriAttributeName = "javax.servlet.forward.request_uri";
	
	@Override
	public void writeLog(RequestCompletedEvent event, TranLogVO vo) {
		// Nothing is written unless the event exists and holds an exception.
		if (event == null || event.getException() == null) { return; }

		logger.debug("Write Error log **********");

		// This class overrides isWriteErrorLog to return true, so this check never returns early
		// here.
		if (!isWriteErrorLog()) {
			return;
		}

		logger.trace("START");
		DefaultTransactionDefinition def = null;
		TransactionStatus status = null;

		try {

			// 처리시간 측정
			long time = System.currentTimeMillis();

			Exception e = event.getException();
			Map mappedObject = new HashMap();

			// GLOB_ID, CREATEDTIMESTAMP 설정
			mappedObject.put("CREATEDTIMESTAMP", new Date() );
			mappedObject.put("GLOB_ID", MDC.get(EldatecConstants.MDC_KEY_GUID)) ;

			// EXCEPTION_CLASS 설정
			mappedObject.put("EXCEPTION_CLASS",e.getClass().getSimpleName());
			
			mappedObject.put("WAS_INSTANCE_ID", ApplicationInfoUtil.getInstanceId());
			mappedObject.put("HTTP_METHOD", event.getMethod());
			mappedObject.put("IP", event.getRemoteAddr());


			// A forwarded request keeps its original URI in this attribute. Forward targets are
			// logged by that URI, with CONTROLLER and METHOD left empty.
			String forwardRequestUri = (String) event.getHttpServletRequest().getAttribute(servletForwardRequestUriAttributeName); 

			// Forward 된 경우 원래 REQUEST_URI를 쓰고 CONTROLLER, METHOD는 비운다.
			if (!StringUtils.isEmpty( forwardRequestUri )){
				mappedObject.put("CONTROLLER","");
				mappedObject.put("METHOD", "");
				mappedObject.put("REQUEST_URI", forwardRequestUri);
			}else{
				mappedObject.put("CONTROLLER", event.getControllerName());
				mappedObject.put("METHOD", event.getMethodName());
				mappedObject.put("REQUEST_URI", event.getRequestUrl());
			}
			
			mappedObject.put("MENU_ID",vo.getMenuId());
			mappedObject.put("USER_ID",vo.getUserId());
			mappedObject.put("OS_VER",vo.getOsVer());
			mappedObject.put("AGENT_VER",vo.getAgentVer());
			mappedObject.put("ELAPSE_TIME",vo.getElapseTime());
			mappedObject.put("RSLT_MSG_CD",vo.getRsltMsgCd());
			mappedObject.put("RSLT_MSG",vo.getRsltMsg());
			// Exception Message와 StackTrace 설정
			mappedObject.put("EXCEPTION_MESSAGE", e.getLocalizedMessage());

			// STACKTRACE is filled only when saveStackTrace is on and the exception has at least
			// one frame. Otherwise it is bound as null.
			mappedObject.put("STACKTRACE", null);
			if (saveStackTrace && e.getStackTrace() != null && e.getStackTrace().length > 0){
				mappedObject.put("STACKTRACE", ExceptionUtils.getStackTrace(e));
			}

			// JDBC Template을 이용한 JDBC 연산 수행 => 트랜잭션 수행 (별도 트랜잭션으로 저장한다.)
			def = new DefaultTransactionDefinition();
			// REQUIRES_NEW suspends any caller transaction. The error row then commits even if the
			// failing request's own transaction rolls back.
			def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
			// Get Trasnaction
			status = super.getTransactionManager().getTransaction(def);

			super.getJdbcTemplate().update(super.getInsertQuery(), mappedObject);
			super.getTransactionManager().commit(status);

			if (logger.isTraceEnabled()) {
				logger.trace("END ERROR log write elapse time:{}", System.currentTimeMillis() - time);
			}

		} catch (Exception ex) {
			// The status is null when the failure came before a transaction was obtained, and
			// completed after a failed commit. There is then nothing to roll back.
			if (status != null && !status.isCompleted()) {
				super.getTransactionManager().rollback(status);
			}
			ex.printStackTrace();
			logger.debug("StackTrace : ", ex);
			// Failures are only logged and never rethrown, so error logging cannot fail the
			// request.
			logger.warn("ErrorLogDbWriter exception occured : {}", ex.getMessage());
		}

	}

	public boolean isSaveStackTrace() {
		return saveStackTrace;
	}
	public void setSaveStackTrace(boolean saveStackTrace) {
		this.saveStackTrace = saveStackTrace;
	}
	
	@Override
	public void afterPropertiesSet() throws Exception {
		// The default SQL is used only when insertQuery is null or blank.
		if (super.getInsertQuery() == null || super.getInsertQuery().trim().equals("") ){
			super.setInsertQuery(defaultOracleInsertQuery);
		}
	}

	@Override
	public boolean isWriteErrorLog() {
		return true;
	}

}
