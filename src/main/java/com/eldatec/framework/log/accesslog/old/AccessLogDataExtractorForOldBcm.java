/*
 * Maps a finished request's RequestCompletedEvent onto a new TranLogVO on each call. Identity
 * fields are copied as they are, and the log date and service start and end times are formatted
 * into digit strings. Browser, OS and result message fields are filled only when their sources
 * exist. The only state shared between calls is the two static formatters, which FastDateFormat
 * allows across threads; the user id comes straight from the event.
 */
package com.eldatec.framework.log.accesslog.old;

import com.eldatec.framework.commons.IUserIdFinder;
import com.eldatec.framework.commons.impl.DefaultUserIdFinder;
import com.eldatec.framework.constants.EldatecConstants;
import com.eldatec.framework.event.RequestCompletedEvent;
import com.eldatec.framework.log.accesslog.IAccessLogDataExtractor;
import com.eldatec.framework.utils.ApplicationInfoUtil;

import eu.bitwalker.useragentutils.UserAgent;

import java.util.Date;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * {@link RequestCompletedEvent} 로부터 {@link TranLogVO} 정보를 추출하는 클래스
 * @see IAccessLogDataExtractor 
 */
public class AccessLogDataExtractorForOldBcm implements IAccessLogDataExtractor<TranLogVO> {
	/** 로그일자 포맷 형식 */
	public static final String CONST_LOGDT_DATEFORMAT = "yyyyMMdd";
	/** 서비스 일시 포맷 형식 */
	public static final String CONST_SVC_DATE_DATEFORMAT = "yyyyMMddHHmmssSSS";
	/**
	 * Produces 8 digits, matching the varchar(8) LOG_DT column.
	 */
	private static FastDateFormat sf = FastDateFormat.getInstance(CONST_LOGDT_DATEFORMAT);
	/**
	 * Produces 17 digits down to milliseconds, matching the varchar(17) service time columns.
	 */
	private static FastDateFormat sfSvc = FastDateFormat.getInstance(CONST_SVC_DATE_DATEFORMAT);
	private IUserIdFinder userIdFinder = new DefaultUserIdFinder();
	
	
	
	@Override
	public TranLogVO extractLogData(final RequestCompletedEvent event) {
		String instanceId =  ApplicationInfoUtil.getInstanceId();
		// GROUP_ID is always written as an empty string, never null.
		String groupId = "";
		String userName = event.getUserId();
		String trnCd = event.getRequestUrl();

		TranLogVO vo = new TranLogVO();

		// With no parsed user agent, agentVer and osVer stay null.
		UserAgent ua = event.getUserAgent();
		if (ua != null) {
			vo.setAgentVer(ua.getBrowser().getName());
			vo.setOsVer(ua.getOperatingSystem().getName());
		}

		vo.setElapseTime(String.valueOf(event.getElapseTime()));
		vo.setGlobId(event.getGuid());
		vo.setGroupId(groupId);
		vo.setIpad(event.getRemoteAddr());
		// Taken from the clock at extraction time, not from the event, so near midnight it can
		// fall on a different day than the service times.
		vo.setLogDt(sf.format(new Date()));
		vo.setMenuId(event.getMenuId());
		
		// A key in "__rsltMsg__" form wins over the EldatecConstants key. Without a ModelAndView,
		// both result fields stay null. A value that is not a String fails the cast with
		// ClassCastException.
		if(event.getModelAndView()!=null){
			if (event.getModelAndView().getModelMap().get("__rsltMsg__") != null) {
				vo.setRsltMsg((String)event.getModelAndView().getModelMap().get("__rsltMsg__"));  
			}else {
				vo.setRsltMsg((String)event.getModelAndView().getModelMap().get(EldatecConstants.MV_ATTRIBUTE_KEY_RESULT_MESSAGE));
			}
			
			if (event.getModelAndView().getModelMap().get("__rsltMsgCd__") != null) {
				vo.setRsltMsgCd((String)event.getModelAndView().getModelMap().get("__rsltMsgCd__"));
			} else {
				vo.setRsltMsgCd((String)event.getModelAndView().getModelMap().get(EldatecConstants.MV_ATTRIBUTE_KEY_RESULT_CODE));
			}
		}
		
		// The end time comes from the event's timestamp and the start time from its creation
		// timestamp.
		vo.setSvcEndDttm(sfSvc.format(event.getTimestamp()));
		vo.setSvcStrnDttm(sfSvc.format(event.getCreatedTimestamp()));

		vo.setTrnCd(trnCd);

		vo.setUserId(userName);

		vo.setWasInstanceId(instanceId);
		
		return vo;
	}



	public IUserIdFinder getUserIdFinder() {
		return userIdFinder;
	}



	/**
	 * IUserIdFinder 구현체 세팅하는 함수
	 * @param userIdFinder
	 */
	public void setUserIdFinder(IUserIdFinder userIdFinder) {
		this.userIdFinder = userIdFinder;
	}
}
