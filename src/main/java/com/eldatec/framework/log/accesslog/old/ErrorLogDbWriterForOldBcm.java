package com.eldatec.framework.log.accesslog.old;

import com.eldatec.framework.event.RequestCompletedEvent;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Old 그룹웨어 BPM 처럼 기존 레거시 아키텍처에서 사용하던 NSF 정보를 그대로 사용하여 Exception Log 를 쓰기 위한  Writer 클래스
 * <p><strong><code>TranLogVO</code> 에 해당되는 ddl : (스키마는 applicationContext.xml 에 지정한 대로 변경할 것)</strong></p>
 * <ul>
 * <li><code>oracle</code>(대상 테이블명:NSF_ERR_LOG)
 * <pre>
<code>create table NSF_ERR_LOG(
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
	RSLT_MSG1 varchar(1500),					-- "결과메시지1"
	RSLT_MSG_CD1 varchar(20),					-- "결과메시지코드1"
	WAS_INSTANCE_ID varchar(20) not null,		-- "WAS인스턴스ID"
	ELAPSE_TIME varchar(17),					-- "실행시간"
	ERR_PRGM_NM1 varchar(100),					-- "에러프로그램명1"
	ERR_PRGM_LN1 varchar(4),					-- "에러프로그램라인1"
	RSLT_MSG2 varchar(1500)						-- "결과메시지2(Exception Message)"
);
 
alter table NSF_ERR_LOG add (RSLT_MSG1 varchar(1500), RSLT_MSG_CD1 varchar(20), ERR_PRGM_NM1 varchar(100), ERR_PRGM_LN1 varchar(4), RSLT_MSG2 varchar(1500));
alter table NSF_ERR_LOG modify RSLT_MSG varchar(256);
//PK 설정
alter table NSF_ERR_LOG add primary key(LOG_DT, SEQ_NO);

-- 시퀀스 추가
CREATE SEQUENCE SEQ_NSF_TRAN_LOG_00
START WITH 1
INCREMENT BY 1
NOCACHE;</code>
</pre>
</li>
</ul>
 * @see IAccessLogDataExtractor 
 * @see IAccessLogWriter 
 */
public class ErrorLogDbWriterForOldBcm extends AccessLogDbWriterForOldBcm{
	private Logger logger = LoggerFactory.getLogger(ErrorLogDbWriterForOldBcm.class);
	private final ObjectMapper om = new ObjectMapper();
	/** DB 오라클일 경우 기본 sql query 값 */
	private static final String defaultOracleInsertQuery = "INSERT INTO NSF_ERR_LOG(LOG_DT, SEQ_NO,GLOB_ID,MENU_ID,IPAD,TRN_CD,USER_ID,GROUP_ID,OS_VER,AGENT_VER,SVC_STRN_DTTM,SVC_END_DTTM,RSLT_MSG1,RSLT_MSG_CD1,WAS_INSTANCE_ID,ELAPSE_TIME,ERR_PRGM_NM1,ERR_PRGM_LN1,RSLT_MSG2) VALUES (:logDt,SEQ_NSF_TRAN_LOG_00.NEXTVAL,:globId,:menuId,:ipad,:trnCd,:userId,:groupId,:osVer,:agentVer,:svcStrnDttm,:svcEndDttm,:rsltMsg,:rsltMsgCd,:wasInstanceId,:elapseTime,:prgm_nm1,:prgm_lm1,:exceptionType)";
	
	/**
	 * Only requests that carry an exception are written. isWriteErrorLog always returns true here,
	 * so the second check never returns. The row goes through a Map so that keys outside TranLogVO
	 * can be bound.
	 */
	@Override
	public void writeLog(RequestCompletedEvent event, TranLogVO vo){
		//Exception 이 발생한 요청만 기록
		if(event == null || event.getException() == null){
			return;
		}
		logger.debug("Write Error log **********");
		if(event != null && event.getException() != null && !isWriteErrorLog()){//Exception 발생시 로그 미기록
			return;
		}
		logger.trace("START");

		DefaultTransactionDefinition def = null;
		TransactionStatus status = null;
		try{
			// Jackson builds the map from the getters, giving keys like logDt and seq_no. The
			// extra keys added below must match the placeholders in the insert query.
			Map<String, Object> mappedObject = om.convertValue(vo, Map.class);
			Exception e = event.getException();
			if(e.getStackTrace() != null && e.getStackTrace().length > 0) {				
				StackTraceElement st = e.getStackTrace()[0];
				// Keeps the text from the last dot onward. For example, class "com.a.OrderService"
				// with method "save" gives ".OrderService.save".
				String prgmNm = st.getClassName().substring(st.getClassName().lastIndexOf(".")) + "." + st.getMethodName();
				mappedObject.put("prgm_nm1", prgmNm);//멤버변수 지정시 명시적으로 소문자로 했으므로
				// This is the top frame's line number as an int. Per the JDK, it is negative when
				// the line is unknown.
				mappedObject.put("prgm_lm1", st.getLineNumber());//멤버변수 지정시 명시적으로 소문자로 했으므로
				mappedObject.put("exceptionType", e.getClass().getName());
			} else {
				// With no stack frames, empty strings are bound so the named parameters still
				// resolve.
				mappedObject.put("prgm_nm1", "");//멤버변수 지정시 명시적으로 소문자로 했으므로
				mappedObject.put("prgm_lm1", "");//멤버변수 지정시 명시적으로 소문자로 했으므로
				mappedObject.put("exceptionType", "");
			}
					

			def = new DefaultTransactionDefinition();
			def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
			// The transaction manager and template come from the parent, so this bean needs the
			// same dataSource and transactionManager injection.
			status = super.getTransactionManager().getTransaction(def);

			long time = System.currentTimeMillis();
			super.getJdbcTemplate().update(super.getInsertQuery(), mappedObject);			
			super.getTransactionManager().commit(status);
			if(logger.isTraceEnabled()){
				logger.trace("END Access log write elapse time:{}",System.currentTimeMillis()-time);
			}
		}catch(Exception ex){
			// Nothing to roll back before the transaction starts or after a failed commit.
			if(status != null && !status.isCompleted()){
				super.getTransactionManager().rollback(status);
			}
			logger.debug(ExceptionUtils.getStackTrace(ex));
			logger.warn("AccessLogDbWriterForOldBcm exception occured : {}",ex.getMessage());
		}
	}
		
	/**
	 * Falls back to the NSF_ERR_LOG insert, which uses the SEQ_NSF_TRAN_LOG_00 sequence. super is
	 * not called, so the parent's NSF_SERVICE_LOG default never applies.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		//query 가 세팅되지 않았을 경우 기본 Oracle sql query 셋팅함.
		if(getInsertQuery() == null || getInsertQuery().trim().equals("")){
			super.setInsertQuery(defaultOracleInsertQuery);
		}
	}
	
	/**
	 * Fixed at true, so setWriteErrorLog has no effect on this writer.
	 */
	@Override
	public boolean isWriteErrorLog(){
		return true;
	}
}
