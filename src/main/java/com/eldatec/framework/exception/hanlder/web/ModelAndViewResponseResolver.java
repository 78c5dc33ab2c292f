/*
 * Builds a ModelAndView error response much like ModelAndViewExceptionTranslator, but with fixed
 * model keys and no old-UI keys. It takes the ModelAndView from a BizException when there is one,
 * and otherwise creates one for the default view. It then adds the error code, the message and the
 * message code, plus the exception itself under the exceptionAttribute key.
 */
package com.eldatec.framework.exception.hanlder.web;

import com.eldatec.framework.constants.EldatecConstants;
import com.eldatec.framework.exception.BizException;
import com.eldatec.framework.exception.hanlder.ExceptionTranslator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.ModelAndView;

/**
 * ModelAndView 형태의 응답을 처리하기 위한, ExceptionHandler
 *
 */
@Deprecated
public class ModelAndViewResponseResolver implements ExceptionTranslator {

	private Logger log = LoggerFactory.getLogger(ModelAndViewResponseResolver.class);
	
	private String defaultViewName;

	/**
	 * Model key for the exception; defaults to exception.
	 */
	private String exceptionAttribute = "exception";

	
	@Override
	public boolean isSupport(Class<?> throwableType) {
		return ModelAndView.class.equals(throwableType);
	}

	@Override
	public Object resolveResponse(Throwable e, String errorCode, String messageCode, String message) {
		BizException bizEx = (e instanceof BizException) ? (BizException)e : null;
		
		ModelAndView mv = null;
		
		// Unlike the translator, a BizException's ModelAndView is used as it is, even when it has
		// no view name.
		if(bizEx!=null &&  bizEx.getModelAndView() !=null ){
			mv = bizEx.getModelAndView();
		} else {
			mv = new ModelAndView(this.defaultViewName);
		} 
		
		mv.addObject(EldatecConstants.HTTP_HEADER_RESULT_CODE, errorCode);
		mv.addObject(EldatecConstants.HTTP_HEADER_RESULT_MESSAGE, message);
		mv.addObject(EldatecConstants.HTTP_HEADER_RESULT_MESSAGE + "Code", messageCode);

		// Setting exceptionAttribute to null keeps the exception out of the model.
		if (exceptionAttribute != null) {
			log.debug("Exposing Exception as model attribute '{}'", exceptionAttribute);
			mv.addObject(exceptionAttribute, e);
		}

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
	 * 
	 * @return ModelName
	 */
	public Object getExceptionAttribute() {
		return exceptionAttribute;
	}
	

}
