package com.eldatec.framework.log.sqllog;

import net.sf.log4jdbc.Spy;

import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * SQL을 출력하는 log4jdbc 포맷기를 SQL이 깔끔하게 나오도록 커스터마이징한 클래스
 */
public class Log4JdbcCustomFormatter extends net.sf.log4jdbc.tools.Log4JdbcCustomFormatter implements InitializingBean {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/** 멀티라인 여부 */
	private boolean multiLine = true;
	/** SQL 라인 길이제한 */
	private int lineLength = 120;
	/** 줄바꿈 문자열 */
	private String newline = "\n";
	/** SQL 포매터 */
	private SQLFormatter formatter = new SQLFormatter();
	
	/** sql log 포맷 할 때 call-stack을  통해 자신을 호출 한 클래스 & 라인을 출력하는 기능을 켤지(true) 끌지(false) 여부 default false */
	private boolean loggingCallMethod = false;
	
	/**
	 * SQL을 예쁘게 다듬는 녀석
	 */
	public String sqlOccured(Spy spy, String methodCall, String rawsql) {
		String prettySql = formatter.prettyPrint(rawsql);
		
		if (loggingCallMethod) {
			try {
				// 호출한 메서드 이름 까서(CallStackTrace) 붙여주기
				StackTraceElement[] lists = Thread.currentThread().getStackTrace();
				
				// The frame right after the first SqlSessionTemplate frame is taken as the caller;
				// later matches are ignored.
				for (int j = 0; j < lists.length; j++) {
					if (lists[j].getClassName().equals(SqlSessionTemplate.class.getName())) {
						// 다음 스택 요소가 없으면 중단
						if (lists.length <= (j + 1)) {
							// If SqlSessionTemplate is the last frame there is no caller, so the
							// SQL goes out unmarked.
							break;
						}
						// The marker ends with a literal "\n" rather than the configured newline,
						// and it is both logged and returned.
						prettySql = "/* " + lists[j + 1] + " */" + "\n" + prettySql;
						break;
					}
				}
				
			} catch (Exception e) {
				// A failure here only drops the caller marker; the SQL is still logged below.
				logger.debug("StackTrace : ", e);
				logger.warn("Log4JdbcCustomFormatter exception occured : {}", e.getMessage());
			}

		}
		
		getSqlOnlyLogger().info(formatter.getNewline() + super.getSqlPrefix() + formatter.getNewline() + prettySql);
		return prettySql;
	}
	
	/**
	 * SQL 포매터 설정
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		// Setters called after this point change only the fields, not the formatter already in
		// use.
		formatter.setMultiLine(multiLine);
		formatter.setLineLength(lineLength);
		formatter.setNewline(newline);
	}

	/**
	 * SQL 멀티라인 여부 반환 
	 * @return (boolean) multiLine
	 */
	public boolean isMultiLine() {
		return multiLine;
	}

	/**
	 * SQL 멀티라인 여부 설정
	 * @param multiLine
	 */
	public void setMultiLine(boolean multiLine) {
		this.multiLine = multiLine;
	}

	/**
	 * 최대 SQL 길이 제한 반환 
	 * @return (int) lineLength 
	 */
	public int getLineLength() {
		return lineLength;
	}

	/**
	 * 최대 SQL 길이 제한 설정
	 * @param lineLength (int) line length 
	 */
	public void setLineLength(int lineLength) {
		this.lineLength = lineLength;
	}

	/**
	 * 개행(줄바꿈) 문자열을 반환
	 * @return (String) newline 
	 */
	public String getNewline() {
		return newline;
	}

	/**
	 * 개행(줄바꿈) 문자열을 설정
	 * @param newline
	 */
	public void setNewline(String newline) {
		this.newline = newline;
	}

	public void setLoggingCallMethod(boolean loggingCallMethod) {
		this.loggingCallMethod = loggingCallMethod;
	}
}
