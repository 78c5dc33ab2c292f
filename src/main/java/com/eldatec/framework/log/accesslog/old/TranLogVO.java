/*
 * Carries one access-log row as plain strings between the extractor and the DB writers. The
 * writers bind it by property name. The access writer wraps it in BeanPropertySqlParameterSource,
 * so :logDt, :globId and the like resolve through the getters. The error writer turns it into a
 * map with Jackson, whose keys also follow the getters. No code here checks values or lengths, so
 * every field may be null.
 */
package com.eldatec.framework.log.accesslog.old;

/**
 * Renaming a getter or setter changes the property name and breaks the matching named parameter in
 * the insert queries.
 */
public class TranLogVO {
	//SVC_LOG 에서 기본값으로 가져가는 필드와 같이 설계함을 유의할 것.
	/** "로그일자" */
	private String logDt;
	/** "시퀀스번호" */
	private String seqNo;
	/** "글로벌ID" */
	private String globId;
	/** "메뉴ID" */
	private String menuId;
	/** "IP주소" */
	private String ipad;
	/** "거래코드" */
	private String trnCd;
	/** "사용자ID" */
	private String userId;
	/** "그룹ID" */
	private String groupId;
	/** "OS버전" */
	private String osVer;
	/** "Agent버전" */
	private String agentVer;
	/** "서비스시작일시" */
	private String svcStrnDttm;
	/** "서비스종료일시" */
	private String svcEndDttm;
	/** "결과메시지" */
	private String rsltMsg;
	/** "결과메시지코드" */
	private String rsltMsgCd;
	/** "WAS인스턴스ID" */
	private String wasInstanceId;
	/** "실행시간" */
	private String elapseTime;
	
	//#기타 주요 컬럼
	/** "시퀀스번호" */
	private String seq_no;

	/**
	 * Holds an 8-digit yyyyMMdd string when filled by the extractor.
	 */
	public String getLogDt() {
		return logDt;
	}
	public void setLogDt(String logDt) {
		this.logDt = logDt;
	}
	public String getSeqNo() {
		return seqNo;
	}
	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}
	public String getGlobId() {
		return globId;
	}
	public void setGlobId(String globId) {
		this.globId = globId;
	}
	public String getMenuId() {
		return menuId;
	}
	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
	public String getIpad() {
		return ipad;
	}
	public void setIpad(String ipad) {
		this.ipad = ipad;
	}
	public String getTrnCd() {
		return trnCd;
	}
	public void setTrnCd(String trnCd) {
		this.trnCd = trnCd;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getOsVer() {
		return osVer;
	}
	public void setOsVer(String osVer) {
		this.osVer = osVer;
	}
	public String getAgentVer() {
		return agentVer;
	}
	public void setAgentVer(String agentVer) {
		this.agentVer = agentVer;
	}
	/**
	 * Holds a 17-digit string down to milliseconds when filled by the extractor.
	 */
	public String getSvcStrnDttm() {
		return svcStrnDttm;
	}
	public void setSvcStrnDttm(String svcStrnDttm) {
		this.svcStrnDttm = svcStrnDttm;
	}
	public String getSvcEndDttm() {
		return svcEndDttm;
	}
	public void setSvcEndDttm(String svcEndDttm) {
		this.svcEndDttm = svcEndDttm;
	}
	public String getRsltMsg() {
		return rsltMsg;
	}
	public void setRsltMsg(String rsltMsg) {
		this.rsltMsg = rsltMsg;
	}
	public String getRsltMsgCd() {
		return rsltMsgCd;
	}
	public void setRsltMsgCd(String rsltMsgCd) {
		this.rsltMsgCd = rsltMsgCd;
	}
	public String getWasInstanceId() {
		return wasInstanceId;
	}
	public void setWasInstanceId(String wasInstanceId) {
		this.wasInstanceId = wasInstanceId;
	}
	public String getElapseTime() {
		return elapseTime;
	}
	public void setElapseTime(String elapseTime) {
		this.elapseTime = elapseTime;
	}
	/**
	 * Bean and Jackson naming both turn getSeq_no into the property seq_no, which is distinct from
	 * seqNo. The default insert queries take SEQ_NO from a database sequence, not from either
	 * field.
	 */
	public String getSeq_no() {
		return seq_no;
	}
	public void setSeq_no(String seq_no) {
		this.seq_no = seq_no;
	}
	@Override
	public String toString() {
		// Lists every field, including both sequence fields; the access writer prints it at trace
		// level.
		return "TranLogVO [logDt=" + logDt + ", seqNo=" + seqNo + ", globId="
				+ globId + ", menuId=" + menuId + ", ipad=" + ipad
				+ ", trnCd=" + trnCd + ", userId=" + userId + ", groupId="
				+ groupId + ", osVer=" + osVer + ", agentVer=" + agentVer
				+ ", svcStrnDttm=" + svcStrnDttm + ", svcEndDttm=" + svcEndDttm
				+ ", rsltMsg=" + rsltMsg + ", rsltMsgCd=" + rsltMsgCd
				+ ", wasInstanceId=" + wasInstanceId + ", elapseTime="
				+ elapseTime + ", seq_no=" + seq_no + "]";
	}
	
}
