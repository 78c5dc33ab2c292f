/*
 * Builds the ModelAndView returned for an exception when an ExceptionTranslator is asked for a
 * ModelAndView response type. resolveResponse reuses the ModelAndView carried by a BizException,
 * or creates one for the default view. It then adds the error code, message and message code under
 * model keys that can be configured, and optionally under the keys used by the old BCM UI. The
 * last step goes through doResolveResponse, which subclasses can override to change or replace the
 * result.
 */
package com.eldatec.framework.exception.hanlder.web;

import com.eldatec.framework.constants.EldatecConstants;
import com.eldatec.framework.exception.BizException;
import com.eldatec.framework.exception.hanlder.ExceptionTranslator;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.ModelAndView;

/**
 * ModelAndView 형태의 응답을 처리하기 위한, ExceptionTranslator
 *
 */
public class ModelAndViewExceptionTranslator implements ExceptionTranslator {

	private Logger log = LoggerFactory.getLogger(ModelAndViewExceptionTranslator.class);

	private String defaultViewName;

	@Deprecated
	private String exceptionAttribute = "exception";

	/**
	 * Off by default; when true, the old-UI keys are added alongside the current ones.
	 */
	private boolean supportOldVersion = false;
	private String resultCodeFieldKeyName;
	private String resultMessageFieldKeyName;
	private String resultMessageCodeFieldKeyName;

	/**
	 * The default keys are the result code key, the result message key, and the result message key
	 * with Code appended for the message code.
	 */
	public ModelAndViewExceptionTranslator() {
		this.resultCodeFieldKeyName = EldatecConstants.HTTP_HEADER_RESULT_CODE;
		this.resultMessageFieldKeyName = EldatecConstants.HTTP_HEADER_RESULT_MESSAGE;
		this.resultMessageCodeFieldKeyName = EldatecConstants.HTTP_HEADER_RESULT_MESSAGE + "Code";
	}


	@Override
	public boolean isSupport(Class<?> throwableType) {
		// Matches the requested response type exactly, so a subclass of ModelAndView is not
		// supported.
		return ModelAndView.class.equals(throwableType);
	}

	@Override
	public Object resolveResponse(Throwable e, String errorCode, String messageCode, String message) {
		BizException bizEx = (e instanceof BizException) ? (BizException)e : null;

		ModelAndView mv = null;

		if(bizEx!=null &&  bizEx.getModelAndView() !=null ){
			mv = bizEx.getModelAndView();
		}

		if (mv == null) {
			mv = createModelAndView();
		} else {
			// A BizException's ModelAndView keeps its own view; the default view name applies only
			// when it has neither a view name nor a View object.
			if(null == mv.getViewName() && mv.getView() == null){
				mv.setViewName(this.defaultViewName);
			}
		}

		// The old-UI keys go in first, then the configurable keys. With the defaults, errorCode
		// E0001 and message Not found end up under the result code and result message keys, and
		// the message code under the message key plus Code.
		setErrorCodeForOldBcmUI(errorCode, message, mv);

		mv.addObject(resultCodeFieldKeyName, errorCode);
		mv.addObject(resultMessageFieldKeyName, message);
		mv.addObject(resultMessageCodeFieldKeyName, messageCode);

		mv = doResolveResponse(mv, e, errorCode, messageCode, message);

		return mv;
	}

	protected ModelAndView createModelAndView() {
		// The view name stays null until setDefaultViewName is called.
		return new ModelAndView(this.defaultViewName);
	}


	/**
	 * Hook for subclasses, called last with the filled model; whatever it returns is what
	 * resolveResponse returns.
	 */
	protected ModelAndView doResolveResponse(ModelAndView mv, Throwable e, String errorCode, String messageCode, String message) {

		return mv;
	}

	/**
	 * 기본 ViewName
	 *
	 * @param defaultViewName the defaultViewName to set
	 */
	public void setDefaultViewName(String defaultViewName) {
		this.defaultViewName = defaultViewName;
	}

	public String getDefaultViewName() {
		return defaultViewName;
	}


	/**
	 * {@link org.springframework.web.servlet.HandlerExceptionResolver}와의 호환성을 위해서 설정하는 모델 property 명
	 * @param exceptionAttribute the exceptionAttribute to set
	 */
	public void setExceptionAttribute(String exceptionAttribute) {
		this.exceptionAttribute = exceptionAttribute;
	}

	/**
	 * @return ModelName
	 */
	public Object getExceptionAttribute() {
		return exceptionAttribute;
	}


	private void setErrorCodeForOldBcmUI(String errorCode, String message, ModelAndView mv) {
		// Any failure while adding the old keys is logged at debug level and swallowed, so the
		// response is still returned.
		try {
			if(supportOldVersion && mv.getModel()!=null) {
				mv.addObject(EldatecConstants.OLD_KEY_ERROR_CODE, errorCode);
				mv.addObject(EldatecConstants.OLD_KEY_ERROR_MESSAGE, message);

				mv.addObject("__rsltMsg__", message);
				mv.addObject("__rsltMsgCd__", errorCode);
			}
		} catch (Exception ee) {
			log.debug(ee.getMessage());
		}
	}

	@SuppressWarnings("unused")
	private boolean isExistHttpHeaderKey(HttpServletRequest request, String key) {
		Enumeration em = request.getHeaderNames();
		while ( em.hasMoreElements()) {
			if((em.nextElement()).equals(key)) return true;
		}
		return false;
	}


	/**
	 * @return the supportOldVersion
	 */
	public boolean isSupportOldVersion() {
		return supportOldVersion;
	}


	/**
	 * true일 경우 이전 BCM UI용 오류 키도 함께 모델에 추가함.
	 *
	 * @param supportOldVersion the supportOldVersion to set
	 */
	public void setSupportOldVersion(boolean supportOldVersion) {
		this.supportOldVersion = supportOldVersion;
	}


	/**
	 * @return the resultCodeFieldKeyName
	 */
	public String getResultCodeFieldKeyName() {
		return resultCodeFieldKeyName;
	}

	/**
	 * @param resultCodeFieldKeyName the resultCodeFieldKeyName to set
	 */
	public void setResultCodeFieldKeyName(String resultCodeFieldKeyName) {
		this.resultCodeFieldKeyName = resultCodeFieldKeyName;
	}

	/**
	 * @return the resultMessageFieldKeyName
	 */
	public String getResultMessageFieldKeyName() {
		return resultMessageFieldKeyName;
	}

	/**
	 * @param resultMessageFieldKeyName the resultMessageFieldKeyName to set
	 */
	public void setResultMessageFieldKeyName(String resultMessageFieldKeyName) {
		this.resultMessageFieldKeyName = resultMessageFieldKeyName;
	}

	/**
	 * @return the resultMessageCodeFieldKeyName
	 */
	public String getResultMessageCodeFieldKeyName() {
		return resultMessageCodeFieldKeyName;
	}

	/**
	 * @param resultMessageCodeFieldKeyName the resultMessageCodeFieldKeyName to set
	 */
	public void setResultMessageCodeFieldKeyName(String resultMessageCodeFieldKeyName) {
		this.resultMessageCodeFieldKeyName = resultMessageCodeFieldKeyName;
	}


}
