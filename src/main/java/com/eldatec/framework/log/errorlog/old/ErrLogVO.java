/*
 * A mutable holder of thirty-eight String properties, each exposed through a plain JavaBean getter
 * and setter pair, plus a toString that prints every one of them. Nothing in the class computes,
 * converts or validates: a value set through a setter comes back unchanged from its getter. No
 * methods depend on each other and no call order is needed, so any subset of properties can be
 * filled and the rest stay null. There is no equals or hashCode, so two instances compare by
 * identity only.
 */
package com.eldatec.framework.log.errorlog.old;

/**
 * Has only the implicit no-argument constructor, so instances are built empty and filled through
 * setters.
 */
public class ErrLogVO {
	
	/**
	 * The first eight properties are all Strings that start null, so any text format is accepted
	 * and nothing here parses or checks it.
	 */
	private String logDt = null;
	private String seqNo = null;
	private String globId = null;
	private String menuId = null;
	private String ipad = null;
	private String trnCd = null;
	private String userId = null;
	private String groupId = null;

	private String osVer = null;
	private String agentVer = null;
	private String svcStrnDttm = null;
	private String svcEndDttm = null;
	/**
	 * The properties from here to errPrgmLn5 form five numbered groups with the same four-part
	 * layout (rsltMsgCd, rsltMsg, errPrgmNm, errPrgmLn). Nothing ties the groups together, so
	 * filling group 3 while groups 1 and 2 stay null is allowed.
	 */
	private String rsltMsgCd1 = null;
	private String rsltMsg1 = null;
	private String errPrgmNm1 = null;
	/**
	 * errPrgmLn1 is a String like its siblings, so any numeric reading of it is left to callers.
	 */
	private String errPrgmLn1= null;
	private String rsltMsgCd2 = null;
	private String rsltMsg2 = null;
	private String errPrgmNm2 = null;
	private String errPrgmLn2 = null;
	private String rsltMsgCd3 = null;
	private String rsltMsg3 = null;
	private String errPrgmNm3 = null;
	private String errPrgmLn3 = null;
	private String rsltMsgCd4 = null;
	private String rsltMsg4 = null;
	private String errPrgmNm4 = null;
	private String errPrgmLn4 = null;
	private String rsltMsgCd5 = null;
	private String rsltMsg5 = null;
	private String errPrgmNm5 = null;
	private String errPrgmLn5 = null;
	/**
	 * Stored as opaque text like every other property; the class never reads it.
	 */
	private String wasInstanceId = null;
	/**
	 * elapseTime is a String rather than a number, so a caller doing arithmetic must parse it and
	 * handle null or non-numeric text itself.
	 */
	private String elapseTime = null;
	private String schKind = null;
	private String schWord = null;
	/**
	 * viewStartDt and viewEndDt have no initializer, but as object fields they still default to
	 * null, matching the explicit nulls above.
	 */
	private String viewStartDt;
	private String viewEndDt;
	
	/**
	 * Each getter returns the stored reference directly, which is null until the matching setter
	 * has been called.
	 */
	public String getLogDt() {
		return this.logDt;
	}

	/**
	 * Each setter assigns without any check, so passing null resets a property to its initial
	 * state and an empty string is stored as is.
	 */
	public void setLogDt(String logDt) {
		this.logDt = logDt;
	}

	public String getSeqNo() {
		return this.seqNo;
	}

	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}

	public String getGlobId() {
		return this.globId;
	}

	public void setGlobId(String globId) {
		this.globId = globId;
	}

	public String getMenuId() {
		return this.menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getIpad() {
		return this.ipad;
	}

	public void setIpad(String ipad) {
		this.ipad = ipad;
	}

	public String getTrnCd() {
		return this.trnCd;
	}

	public void setTrnCd(String trnCd) {
		this.trnCd = trnCd;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGroupId() {
		return this.groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * These view-range accessors sit before osVer rather than in field order; method order has no
	 * effect on behaviour.
	 */
	public String getViewStartDt() {
		return this.viewStartDt;
	}

	public void setViewStartDt(String viewStartDt) {
		this.viewStartDt = viewStartDt;
	}

	public String getViewEndDt() {
		return this.viewEndDt;
	}

	public void setViewEndDt(String viewEndDt) {
		this.viewEndDt = viewEndDt;
	}
	
	public String getOsVer() {
		return this.osVer;
	}

	public void setOsVer(String osVer) {
		this.osVer = osVer;
	}

	public String getAgentVer() {
		return this.agentVer;
	}

	public void setAgentVer(String agentVer) {
		this.agentVer = agentVer;
	}

	public String getSvcStrnDttm() {
		return this.svcStrnDttm;
	}

	public void setSvcStrnDttm(String svcStrnDttm) {
		this.svcStrnDttm = svcStrnDttm;
	}

	public String getSvcEndDttm() {
		return this.svcEndDttm;
	}

	public void setSvcEndDttm(String svcEndDttm) {
		this.svcEndDttm = svcEndDttm;
	}

	public String getRsltMsgCd1() {
		return this.rsltMsgCd1;
	}

	public void setRsltMsgCd1(String rsltMsgCd1) {
		this.rsltMsgCd1 = rsltMsgCd1;
	}

	public String getRsltMsg1() {
		return this.rsltMsg1;
	}

	public void setRsltMsg1(String rsltMsg1) {
		this.rsltMsg1 = rsltMsg1;
	}

	public String getErrPrgmNm1() {
		return this.errPrgmNm1;
	}

	public void setErrPrgmNm1(String errPrgmNm1) {
		this.errPrgmNm1 = errPrgmNm1;
	}

	public String getErrPrgmLn1() {
		return this.errPrgmLn1;
	}

	public void setErrPrgmLn1(String errPrgmLn1) {
		this.errPrgmLn1 = errPrgmLn1;
	}

	public String getRsltMsgCd2() {
		return this.rsltMsgCd2;
	}

	public void setRsltMsgCd2(String rsltMsgCd2) {
		this.rsltMsgCd2 = rsltMsgCd2;
	}

	public String getRsltMsg2() {
		return this.rsltMsg2;
	}

	public void setRsltMsg2(String rsltMsg2) {
		this.rsltMsg2 = rsltMsg2;
	}

	public String getErrPrgmNm2() {
		return this.errPrgmNm2;
	}

	public void setErrPrgmNm2(String errPrgmNm2) {
		this.errPrgmNm2 = errPrgmNm2;
	}

	public String getErrPrgmLn2() {
		return this.errPrgmLn2;
	}

	public void setErrPrgmLn2(String errPrgmLn2) {
		this.errPrgmLn2 = errPrgmLn2;
	}

	public String getRsltMsgCd3() {
		return this.rsltMsgCd3;
	}

	public void setRsltMsgCd3(String rsltMsgCd3) {
		this.rsltMsgCd3 = rsltMsgCd3;
	}

	public String getRsltMsg3() {
		return this.rsltMsg3;
	}

	public void setRsltMsg3(String rsltMsg3) {
		this.rsltMsg3 = rsltMsg3;
	}

	public String getErrPrgmNm3() {
		return this.errPrgmNm3;
	}

	public void setErrPrgmNm3(String errPrgmNm3) {
		this.errPrgmNm3 = errPrgmNm3;
	}

	public String getErrPrgmLn3() {
		return this.errPrgmLn3;
	}

	public void setErrPrgmLn3(String errPrgmLn3) {
		this.errPrgmLn3 = errPrgmLn3;
	}

	public String getRsltMsgCd4() {
		return this.rsltMsgCd4;
	}

	public void setRsltMsgCd4(String rsltMsgCd4) {
		this.rsltMsgCd4 = rsltMsgCd4;
	}

	public String getRsltMsg4() {
		return this.rsltMsg4;
	}

	public void setRsltMsg4(String rsltMsg4) {
		this.rsltMsg4 = rsltMsg4;
	}

	public String getErrPrgmNm4() {
		return this.errPrgmNm4;
	}

	public void setErrPrgmNm4(String errPrgmNm4) {
		this.errPrgmNm4 = errPrgmNm4;
	}

	public String getErrPrgmLn4() {
		return this.errPrgmLn4;
	}

	public void setErrPrgmLn4(String errPrgmLn4) {
		this.errPrgmLn4 = errPrgmLn4;
	}

	public String getRsltMsgCd5() {
		return this.rsltMsgCd5;
	}

	public void setRsltMsgCd5(String rsltMsgCd5) {
		this.rsltMsgCd5 = rsltMsgCd5;
	}

	public String getRsltMsg5() {
		return this.rsltMsg5;
	}

	public void setRsltMsg5(String rsltMsg5) {
		this.rsltMsg5 = rsltMsg5;
	}

	public String getErrPrgmNm5() {
		return this.errPrgmNm5;
	}

	public void setErrPrgmNm5(String errPrgmNm5) {
		this.errPrgmNm5 = errPrgmNm5;
	}

	public String getErrPrgmLn5() {
		return this.errPrgmLn5;
	}

	public void setErrPrgmLn5(String errPrgmLn5) {
		this.errPrgmLn5 = errPrgmLn5;
	}

	public String getWasInstanceId() {
		return this.wasInstanceId;
	}

	public void setWasInstanceId(String wasInstanceId) {
		this.wasInstanceId = wasInstanceId;
	}

	/**
	 * schKind and schWord have the same plain accessors and are also printed by toString.
	 */
	public String getSchKind(){
		return this.schKind;
	}
	public void setSchKind(String schKind){
		this.schKind = schKind;
	}

	public String getSchWord(){
		return this.schWord;
	}
	public void setSchWord(String schWord){
		this.schWord = schWord;
	}
	
	public String getElapseTime(){
		return this.elapseTime;
	}
	public void setElapseTime(String elapseTime){
		this.elapseTime = elapseTime;
	}
	
	/**
	 * Builds its text from all thirty-eight fields in declaration order, so it changes whenever a
	 * field is added, removed or reordered.
	 */
	@Override
	public String toString() {
		// Null fields are printed as the literal text null by string concatenation. For example,
		// an instance where only setUserId("u1") was called yields text that starts "ErrLogVO
		// [logDt=null, seqNo=null" and contains "userId=u1".
		return "ErrLogVO [logDt=" + logDt + ", seqNo=" + seqNo + ", globId="
				+ globId + ", menuId=" + menuId + ", ipad=" + ipad
				+ ", trnCd=" + trnCd + ", userId=" + userId + ", groupId="
				+ groupId + ", osVer=" + osVer + ", agentVer=" + agentVer
				+ ", svcStrnDttm=" + svcStrnDttm + ", svcEndDttm=" + svcEndDttm
				+ ", rsltMsgCd1=" + rsltMsgCd1 + ", rsltMsg1=" + rsltMsg1
				+ ", errPrgmNm1=" + errPrgmNm1 + ", errPrgmLn1=" + errPrgmLn1
				+ ", rsltMsgCd2=" + rsltMsgCd2 + ", rsltMsg2=" + rsltMsg2
				+ ", errPrgmNm2=" + errPrgmNm2 + ", errPrgmLn2=" + errPrgmLn2
				+ ", rsltMsgCd3=" + rsltMsgCd3 + ", rsltMsg3=" + rsltMsg3
				+ ", errPrgmNm3=" + errPrgmNm3 + ", errPrgmLn3=" + errPrgmLn3
				+ ", rsltMsgCd4=" + rsltMsgCd4 + ", rsltMsg4=" + rsltMsg4
				+ ", errPrgmNm4=" + errPrgmNm4 + ", errPrgmLn4=" + errPrgmLn4
				+ ", rsltMsgCd5=" + rsltMsgCd5 + ", rsltMsg5=" + rsltMsg5
				+ ", errPrgmNm5=" + errPrgmNm5 + ", errPrgmLn5=" + errPrgmLn5
				+ ", wasInstanceId=" + wasInstanceId + ", elapseTime="
				+ elapseTime + ", schKind=" + schKind + ", schWord=" + schWord
				+ ", viewStartDt=" + viewStartDt + ", viewEndDt=" + viewEndDt
				+ "]";
	}
}
