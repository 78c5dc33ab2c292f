/*
 * Records an exception and the current HTTP request as one row of an error log table. write opens
 * a separate REQUIRES_NEW transaction, asks extractLogData for the bind values, runs insertSql
 * through the named-parameter template and commits. Any failure inside that try block is rolled
 * back if still open and only logged, so the caller's flow goes on. extractLogData reads the
 * request bound to the current thread and walks the exception's cause chain, filling at most five
 * numbered message, code and frame slots on an ErrLogVO. setDataSource and setTransactionManager
 * must be called before write; messageSource is used only for nested IExceptionCoded causes.
 */
package com.eldatec.framework.log.errorlog.old;

import com.eldatec.framework.constants.EldatecConstants;
import com.eldatec.framework.event.EldatecEventContext;
import com.eldatec.framework.exception.hanlder.ExceptionTracer;
import com.eldatec.framework.utils.ApplicationInfoUtil;
import com.eldatec.framework.utils.UserAgentUtil;

import eu.bitwalker.useragentutils.UserAgent;

import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.context.MessageSource;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * RDB 오류로그 Tracer
 * <p>{@link #write(Throwable, String, String, String, Object[], Locale)} 메소드가 호출되면
 * {@link #extractLogData(Throwable, String, String, String, Object[], Locale)} 메소드에서 요청 정보와
 * 예외정보의 최대 5단계 원인 정보를 추출하여 DB 오류로그 테이블에 저장한다.
 */
public class BcmExceptionDbLogTracer implements ExceptionTracer {
	
	/**
	 * 예외처리시 기록하는 원인 예외의 최대 단계.
	 */
	private int MAX_EXCEPTION_STACK_SIZE = 5;
	
	private Logger log = LoggerFactory.getLogger(BcmExceptionDbLogTracer.class);
	

	/** 로그 날짜 포맷. */
	public static final String CONST_LOGDT_DATEFORMAT = "yyyyMMdd";
	/** 처리 시간 포맷. */
	public static final String CONST_SVC_DATE_DATEFORMAT =  "yyyyMMddHHmmssSSS";

	/**
	 * Static and shared by every instance and thread; FastDateFormat is immutable, unlike
	 * SimpleDateFormat.
	 */
	private static FastDateFormat sf = FastDateFormat.getInstance(CONST_LOGDT_DATEFORMAT);
	private static FastDateFormat sfSvc = FastDateFormat.getInstance(CONST_SVC_DATE_DATEFORMAT);
	
	private NamedParameterJdbcTemplate jdbcTemplate;
	
	private MessageSource messageSource;
	
	/**
	 * INSERT SQL 
	 */
	private String insertSql = " " +
			"INSERT INTO NSF_ERR_LOG ( " +
			"    LOG_DT, SEQ_NO, GLOB_ID, MENU_ID, IPAD, TRN_CD, USER_ID, GROUP_ID, " +
			"    OS_VER, AGENT_VER, SVC_STRN_DTTM, SVC_END_DTTM, " +
			"    RSLT_MSG_CD1, RSLT_MSG1, ERR_PRGM_NM1, ERR_PRGM_LN1, " +
			"    RSLT_MSG_CD2, RSLT_MSG2, ERR_PRGM_NM2, ERR_PRGM_LN2, " +
			"    RSLT_MSG_CD3, RSLT_MSG3, ERR_PRGM_NM3, ERR_PRGM_LN3, " +
			"    RSLT_MSG_CD4, RSLT_MSG4, ERR_PRGM_NM4, ERR_PRGM_LN4, " +
			"    RSLT_MSG_CD5, RSLT_MSG5, ERR_PRGM_NM5, ERR_PRGM_LN5, " +
			"    WAS_INSTANCE_ID, ELAPSE_TIME" +
			")  VALUES ( " +
			"    TO_CHAR(SYSDATE, 'YYYYMMDD'), SEQ_NSF_ERR_LOG_00.NEXTVAL, :globId, :menuId, :ipad, :trnCd, :userId, :groupId, " +
			"    :osVer, :agentVer, :svcStrnDttm, :svcEndDttm, " +
			"    :rsltMsgCd1, :rsltMsg1, :errPrgmNm1, TO_NUMBER(:errPrgmLn1), " +
			"    :rsltMsgCd2, :rsltMsg2, :errPrgmNm2, TO_NUMBER(:errPrgmLn2), " +
			"    :rsltMsgCd3, :rsltMsg3, :errPrgmNm3, TO_NUMBER(:errPrgmLn3), " +
			"    :rsltMsgCd4, :rsltMsg4, :errPrgmNm4, TO_NUMBER(:errPrgmLn4), " +
			"    :rsltMsgCd5, :rsltMsg5, :errPrgmNm5, TO_NUMBER(:errPrgmLn5), " +
			"    :wasInstanceId, :elapseTime)";
	
	
	/**
	 * Used to start, commit and roll back the REQUIRES_NEW transaction in write.
	 */
	private PlatformTransactionManager transactionManager;
	
	/**
	 * 오류로그 기록을 수행한다.
	 * @param e Throwable instance
	 * @param errorCode 오류 코드
	 * @param messageCode 메시지 코드
	 * @param message 메시지 지역화 기능으로 생성한 문자열
	 * @param messageArgs message 조회에 사용한 변수
	 * @param locale 로케일
	 */
	public void write(Throwable e, String errorCode, String messageCode,
			String message, Object[] messageArgs, Locale locale) {

		log.trace("START to write log.");
		TransactionStatus status	= null;
		
		// The error row gets its own transaction, so rolling back the business transaction does
		// not remove it.
		try {
			
			//트랜잭션 설정
			DefaultTransactionDefinition def = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
			
			//트랜잭션 가져오기
			status = transactionManager.getTransaction(def);
			
			// The traced time covers both data extraction and the insert.
			long time = System.currentTimeMillis();
			
			// Throws IllegalStateException when no request is bound to the thread; the catch below
			// then handles it like an insert failure.
			SqlParameterSource param = extractLogData(e, errorCode, messageCode, message, messageArgs, locale);
			jdbcTemplate.update(insertSql, param);
			
			//트랜잭션 커밋
			transactionManager.commit(status);
			
			if (log.isTraceEnabled()) {
				log.trace("END Access log write elapse time:{}", System.currentTimeMillis() - time);
			}
		} catch (Exception ex) {
			// status is null if getTransaction itself failed, and already completed after a failed
			// commit; in both cases there is nothing to roll back.
			if (status != null && !status.isCompleted()) {
				transactionManager.rollback(status);
			}
			log.debug(ExceptionUtils.getStackTrace(ex));
			log.warn("AccessLogDbWriterForOldBcm exception occured : {}", ex.getMessage());
		}
	}

	/**
	 * 로그 데이터 추출.
	 * @param e Throwable instance
	 * @param errorCode 오류 코드
	 * @param messageCode 메시지 코드
	 * @param message 메시지 지역화 기능으로 생성한 문자열
	 * @param messageArgs message 조회에 사용한 변수
	 * @param locale 로케일
	 * @return Spring SqlParameterSource instance
	 */
	@SuppressWarnings("rawtypes")
	protected SqlParameterSource extractLogData(Throwable e, String errorCode, String messageCode, String message, Object[] messageArgs, Locale locale) {
		
		// 현재 요청 정보
		ServletRequestAttributes attrs = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
		HttpServletRequest request = attrs.getRequest();
		
	
		// May be null; the start time below then falls back to the current time, giving an elapsed
		// time near zero.
		EldatecEventContext eventCtx = (EldatecEventContext) request.getAttribute(EldatecEventContext.HTTP_ATTRIBUTE_KEY_ELDATEC_EVENT_CONTEXT);
        
		ErrLogVO vo = new ErrLogVO();
		// Example: created at 1000 ms and ended at 1350 ms gives SVC_STRN_DTTM and SVC_END_DTTM
		// 350 ms apart and elapseTime "350".
		long createdTimestamp = eventCtx != null ? eventCtx.getCreatedTimestamp() : System.currentTimeMillis();
		long endTimestamp = System.currentTimeMillis();
		
		vo.setLogDt		(sf.format(new Date()));
		
		// String.valueOf turns a missing attribute into the text "null", not a SQL NULL.
		vo.setGlobId	(String.valueOf(request.getAttribute(EldatecConstants.HTTP_ATTRIBUTE_KEY_GUID)));
		vo.setMenuId	(request.getParameter("__menuId__"));
		
		vo.setIpad		(request.getRemoteAddr());
		vo.setTrnCd		(request.getRequestURI());
		
		vo.setUserId	(this.getUserName(request));
		vo.setGroupId	("");
		
		// User-Agent 정보
		UserAgent ua = UserAgentUtil.getUserAgent(request);
		// Without a parsed User-Agent, agentVer and osVer stay unset and are bound as NULL.
		if(ua != null){
			vo.setAgentVer	(ua.getBrowser().getName());
			vo.setOsVer		(ua.getOperatingSystem().getName());
		}
		
		vo.setSvcStrnDttm	(sfSvc.format(createdTimestamp));
		vo.setSvcEndDttm	(sfSvc.format(endTimestamp));
		
		//bean wrapper 
		BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(vo);

		// 원인 예외 단계별 정보 설정
		Throwable throwables[] = ExceptionUtils.getThrowables(e);
		// i is 1-based and names the slot, so the outermost exception fills the slots ending in 1.
		int i = 0;
		for (Throwable t: throwables) {
			i++;
			
			// Example: a chain of seven throwables fills slots 1 to 5 and drops the rest; a chain
			// of two leaves slots 3 to 5 NULL.
			if (MAX_EXCEPTION_STACK_SIZE < i) {
				break;
			}
			
			// Nested causes default to their own message and code "00000".
			String msg = t.getMessage(),
					msgCd = "00000";
			
			// getThrowables puts e itself first, so slot 1 takes the caller's localized message
			// and code instead of the raw exception message.
			if (i == 1) {
				msg = message;
				msgCd = messageCode;
			} else if (t instanceof IExceptionCoded) {
				IExceptionCoded coded = (IExceptionCoded) t;
				// If the lookup throws, msg keeps the value of t.getMessage().
				try {
					msg = this.messageSource.getMessage(
							coded.getMessageId(), 
							coded.getMessageParams(), 
							locale);
				} catch (Exception msgEx) {
					log.info("There is no message for nested exception. [msg-code={}, class={}]", coded.getMessageId(), coded.getClass());
				}
			}
			
			// The names "rsltMsg1" to "rsltMsg5" and their siblings must exist as ErrLogVO
			// properties, or BeanWrapper throws and the whole write is rolled back.
			wrapper.setPropertyValue("rsltMsg" + i, msg);
			wrapper.setPropertyValue("rsltMsgCd" + i, msgCd);
			// Frame 0 is where this throwable was created. A throwable without frames leaves the
			// program name and line empty.
			if (t.getStackTrace().length > 0) {
				StackTraceElement s = t.getStackTrace()[0];
				wrapper.setPropertyValue("errPrgmNm" + i, s.getClassName() + "/" + s.getMethodName());
				// Stored as text because the SQL applies TO_NUMBER; StackTraceElement reports
				// negative numbers when the line is unknown.
				wrapper.setPropertyValue("errPrgmLn" + i, String.valueOf(s.getLineNumber()));
			}
		}
		
		vo.setWasInstanceId(ApplicationInfoUtil.getInstanceId());
		vo.setElapseTime(String.valueOf(endTimestamp - createdTimestamp));

		// Each :name in insertSql is bound to the ErrLogVO getter of the same name.
		return new BeanPropertySqlParameterSource(vo);
	}


	/**
	 * 유저정보 추출.
	 * @param request HTTP servlet request
	 * @return 유저명
	 */
	private String getUserName(HttpServletRequest request) {
		
		// Order: container principal first, then the Spring Security context in an existing
		// session, else "GUEST", so the result is never null.
		String userName = null;
		
		//GET USERPRINCIPAL INFOMATION
		if(request.getUserPrincipal() != null){
			userName = request.getUserPrincipal().getName();
		}
		
		//GET SPRING USER INFOMATION
		if(userName == null && request.getSession(false) != null ){
			
			// getSession() returns the existing session here, since getSession(false) was just
			// checked to be non-null.
			SecurityContext context = (SecurityContext) request.getSession().getAttribute("SPRING_SECURITY_CONTEXT");
			if( null != context ) {
				Authentication authentication = context.getAuthentication();
				if( null != authentication ) {
					userName = authentication.getName();
				}
			}
			
		}
		
		if(userName == null){
			userName = "GUEST";
		}
		
		return userName;
	}
	
	
	
	/**
	 * Each call builds a new template, replacing any earlier one.
	 */
	public void setDataSource(DataSource dataSource) {
		
		this.jdbcTemplate = new NamedParameterJdbcTemplate(dataSource);

	}
	
	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}

	public PlatformTransactionManager getTransactionManager() {
		return this.transactionManager;
	}
	
	public NamedParameterJdbcTemplate getJdbcTemplate() {
		return this.jdbcTemplate;
	}


	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}

	public MessageSource getMessageSource() {
		return this.messageSource;
	}
	
	/**
	 * Custom SQL must use parameter names that match ErrLogVO properties.
	 */
	public void setInsertSql(String insertSql) {
		this.insertSql = insertSql;
	}

	public String getInsertSql() {
		return this.insertSql;
	}
}
