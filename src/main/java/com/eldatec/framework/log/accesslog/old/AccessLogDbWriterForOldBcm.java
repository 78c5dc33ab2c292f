package com.eldatec.framework.log.accesslog.old;

import com.eldatec.framework.event.RequestCompletedEvent;
import com.eldatec.framework.log.accesslog.IAccessLogDataExtractor;
import com.eldatec.framework.log.accesslog.IAccessLogWriter;

import javax.sql.DataSource;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Old 그룹웨어 BPM 처럼 기존 레거시 아키텍처에서 사용하던 NSF 정보를 그대로 사용하기 위한 DB Access Log Writer 클래스
 * <p><strong><code>TranLogVO</code> 에 해당되는 ddl : (스키마는 applicationContext.xml 에 지정한 대로 변경할 것)</strong></p>
 * <ul>
 * <li><code>oracle</code>(대상 테이블명:NSF_SERVICE_LOG)
 * <pre>
<code>--drop table NSF_SERVICE_LOG;
create table NSF_SERVICE_LOG(
	LOG_DT varchar(8) not null,					-- "로그일자"
	SEQ_NO int not null,						-- "시퀀스번호"
	GLOB_ID varchar(35) not null,				-- "글로벌ID"
	MENU_ID varchar(8) not null,				-- "메뉴ID"
	IPAD varchar(15) not null,					-- "IP주소"
	TRN_CD varchar(100) not null,				-- "거래코드"
	USER_ID varchar(20),						-- "사용자ID"
	GROUP_ID varchar(20),						-- "그룹ID"
	OS_VER varchar(20),							-- "OS버전"
	AGENT_VER varchar(50),						-- "Agent버전"
	SVC_STRN_DTTM varchar(17),					-- "서비스시작일시"
	SVC_END_DTTM varchar(17),					-- "서비스종료일시"
	RSLT_MSG varchar(256),						-- "결과메시지"
	RSLT_MSG_CD varchar(20),					-- "결과메시지코드"
	WAS_INSTANCE_ID varchar(20) not null,		-- "WAS인스턴스ID"
	ELAPSE_TIME varchar(17),					-- "실행시간"
	primary key(LOG_DT, SEQ_NO)
);

-- 시퀀스 추가
CREATE SEQUENCE SEQ_NSF_SERVICE_LOG_00
START WITH 1
INCREMENT BY 1
NOCACHE;</code>
</pre>
</li>
</ul>
 * @see IAccessLogDataExtractor 
 * @see IAccessLogWriter 
 */
public class AccessLogDbWriterForOldBcm implements IAccessLogWriter<TranLogVO>, InitializingBean {
	private Logger logger = LoggerFactory.getLogger(AccessLogDbWriterForOldBcm.class);
	private NamedParameterJdbcTemplate jdbcTemplate;
	private IAccessLogDataExtractor<TranLogVO> accessLogDataExtractor;
	private DataSource dataSource;
	private PlatformTransactionManager transactionManager;
	/** access-log write SQL */
	private String insertQuery;
	/** 요청 처리 중 Exception 이 발생한 경우에도 해당 로그를 저장할 것인지에 대한 flag. */
	private boolean writeErrorLog = false;
	/** DB 오라클일 경우 기본 sql query 값 */
	private String defaultOracleInsertQuery = "INSERT INTO NSF_SERVICE_LOG(LOG_DT, SEQ_NO,GLOB_ID,MENU_ID,IPAD,TRN_CD,USER_ID,GROUP_ID,OS_VER,AGENT_VER,SVC_STRN_DTTM,SVC_END_DTTM,RSLT_MSG,RSLT_MSG_CD,WAS_INSTANCE_ID,ELAPSE_TIME) VALUES (:logDt,SEQ_NSF_SERVICE_LOG_00.NEXTVAL,:globId,:menuId,:ipad,:trnCd,:userId,:groupId,:osVer,:agentVer,:svcStrnDttm,:svcEndDttm,:rsltMsg,:rsltMsgCd,:wasInstanceId,:elapseTime)";
	
	
	
	/**
	 * Requests that threw are skipped unless writeErrorLog is true. A null event is still written.
	 * The insert binds named parameters from the TranLogVO getters.
	 */
	@Override
	public void writeLog(RequestCompletedEvent event, TranLogVO vo){
		if(event != null && event.getException() != null && !isWriteErrorLog()){//Exception 발생시 로그 미기록
			return;
		}
		logger.trace("START");
		if(logger.isTraceEnabled()){
			logger.trace(vo.toString());
		}

		DefaultTransactionDefinition def = null;
		TransactionStatus status = null;
		try{			
			def = new DefaultTransactionDefinition();
			// REQUIRES_NEW suspends any surrounding transaction. The log row therefore commits on
			// its own, and a rollback of the request's work does not remove it.
			def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
			status = transactionManager.getTransaction(def);
			
			long time = System.currentTimeMillis();
			// Each :name placeholder must match a TranLogVO property name, such as :logDt to
			// getLogDt. A placeholder with no matching getter makes the update throw. SEQ_NO is
			// filled by the sequence, not by the VO.
			jdbcTemplate.update(insertQuery, new BeanPropertySqlParameterSource(vo));
			transactionManager.commit(status);
			if(logger.isTraceEnabled()){
				logger.trace("END Access log write elapse time:{}",System.currentTimeMillis()-time);
			}			
		}catch(Exception ex){
			// Failures end here. They are logged but never reach the caller, so a failed log write
			// does not fail the request. The full stack trace goes to debug and only the message
			// goes to warn. There is nothing to roll back before the transaction starts or after a
			// failed commit, which has completed it.
			if (status != null && !status.isCompleted()) {
				transactionManager.rollback(status);
			}
			logger.debug(ExceptionUtils.getStackTrace(ex));
			logger.warn("AccessLogDbWriterForOldBcm exception occured : {}",ex.getMessage());
		}
		

	}
	
	@Override
	public int getOrder() {
		return 0;
	}
	
	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		// The template is rebuilt whenever the data source is set, and it cannot be set any other
		// way. The data source must be injected before writeLog runs.
		this.jdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}
	
	public NamedParameterJdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public PlatformTransactionManager getTransactionManager() {
		return transactionManager;
	}

	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}

	public String getInsertQuery() {
		return insertQuery;
	}

	public void setInsertQuery(String insertQuery) {
		this.insertQuery = insertQuery;
	}
	
	public void setAccessLogDataExtractor(
			IAccessLogDataExtractor<TranLogVO> accessLogDataExtractor) {
		this.accessLogDataExtractor = accessLogDataExtractor;
	}

	/**
	 * 처리할 {@link RequestCompletedEvent} 에 따른 별도의 {@link IAccessLogDataExtractor} 세팅을 사용할 수 있다.
	 * @see RequestCompletedEvent
	 */
	public IAccessLogDataExtractor<TranLogVO> getAccessLogDataExtractor(RequestCompletedEvent event){
		//별도의 IAccessLogDataExtractor 를 사용할 것이라면 하위 클래스에서 override 해서 event 에 따라 조건을 다르게 할 수 있다.
		return this.accessLogDataExtractor;
	}

	@Override
	public IAccessLogDataExtractor<TranLogVO> getAccessLogDataExtractor() {
		return this.accessLogDataExtractor;
	}

	public boolean isWriteErrorLog() {
		return writeErrorLog;
	}

	public void setWriteErrorLog(boolean writeErrorLog) {
		this.writeErrorLog = writeErrorLog;
	}

	/**
	 * A null or whitespace-only query falls back to the NSF_SERVICE_LOG insert. That insert needs
	 * the SEQ_NSF_SERVICE_LOG_00 sequence.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		//query 가 세팅되지 않았을 경우 기본 Oracle sql query 셋팅함.
		if(insertQuery == null || insertQuery.trim().equals("")){
			// The error-log subclass overrides afterPropertiesSet and never reaches this line.
			this.insertQuery = defaultOracleInsertQuery;
		}
	}
}
