/*
 * Fills in default result fields after a controller has run and returned a ModelAndView.
 * postHandle passes the request, response and model to setFields, which chooses one of two
 * layouts. When supportOildVersion is true and the request has a header named __globId__, it adds
 * fixed message keys and copies a redirect URI from a request-scoped map. Otherwise it defaults a
 * result code and message in the model and mirrors both into request attributes and response
 * headers, under key names set through the setters.
 */
package com.eldatec.framework.webmvc.interceptors;

import com.eldatec.framework.constants.EldatecConstants;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class CommonFieldSetter extends HandlerInterceptorAdapter {
    
    /**
     * Code written only when the model has nothing under resultCodeFieldKeyName; a value the
     * controller already put is kept.
     */
    private String successResultCode = EldatecConstants.CONST_VALUE_DEFAULT_SECCESS_RESULT_CODE;
    /**
     * When true, requests carrying the __globId__ header get the alternate field set instead of
     * the configurable headers; when false, every request takes the header branch.
     */
    private boolean supportOildVersion = true;
    private String resultCodeFieldKeyName = EldatecConstants.HTTP_HEADER_RESULT_CODE;
    private String resultMessageFieldKeyName = EldatecConstants.HTTP_HEADER_RESULT_MESSAGE;
    
    
    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
            ModelAndView modelAndView) throws Exception {
        
        // A handler that returns no ModelAndView gets no fields at all, and setFields relies on
        // this check because it dereferences the model without testing it.
        if (modelAndView != null) {
            setFields(request, response, modelAndView);
        }
    }

    /**
     * ResponseHeader에 결과코드와 결과메시지를 설정한다. 
     */
    private void setFields(HttpServletRequest request, HttpServletResponse response, ModelAndView modelAndView) {
        
        // In this branch nothing is written to response headers or request attributes; only model
        // entries are added, and each only if it is absent.
        if (supportOildVersion && isExistHttpHeaderKey(request, "__globId__")) {
            if(modelAndView.getModel() != null) {
                if(modelAndView.getModel().get("__rsltMsgCd__") == null)
                    modelAndView.addObject("__rsltMsgCd__", "M3000000");
                if(modelAndView.getModel().get("__rsltMsg__") == null)
                    modelAndView.addObject("__rsltMsg__", "ok");
            }
            // Only a __redirectUri__ key in the __NSF_CONTEXT__ map is copied; a missing attribute
            // or key leaves the model without it.
            if(request.getAttribute("__NSF_CONTEXT__") != null) {
                Map oldNsfContextMap = (Map)request.getAttribute("__NSF_CONTEXT__");
                 
                if(oldNsfContextMap != null 
                  &&  oldNsfContextMap.containsKey("__redirectUri__") ) {
                    modelAndView.addObject("__redirectUri__", (String)oldNsfContextMap.get("__redirectUri__"));
                }
            }
            
        } else if (modelAndView.getModel() != null) {
            
            if(modelAndView.getModel().get(resultCodeFieldKeyName) == null)
                modelAndView.addObject(resultCodeFieldKeyName, successResultCode);
            
            // The code is read back from the model after defaulting, so the request attribute and
            // header carry the controller's own value when it set one, and successResultCode
            // otherwise.
            request.setAttribute(resultCodeFieldKeyName, modelAndView.getModelMap().get(resultCodeFieldKeyName));
            response.setHeader(resultCodeFieldKeyName, String.valueOf(modelAndView.getModelMap().get(resultCodeFieldKeyName)));
            
            // Unlike the code, the message default is the literal ok rather than a configurable
            // property.
            if(modelAndView.getModel().get(resultMessageFieldKeyName) == null)
                modelAndView.addObject(resultMessageFieldKeyName, "ok");
            request.setAttribute(resultMessageFieldKeyName, modelAndView.getModelMap().get(resultMessageFieldKeyName));
            response.setHeader(resultMessageFieldKeyName, String.valueOf(modelAndView.getModelMap().get(resultMessageFieldKeyName)));
        }
    }
    
    /**
     * Compares every reported header name with String.equals, so the match is case-sensitive;
     * returns false when no name matches.
     */
    private boolean isExistHttpHeaderKey(HttpServletRequest request, String key){
        Enumeration headerNames = request.getHeaderNames();
        while(headerNames.hasMoreElements()){
            String headerName = (String) headerNames.nextElement();
            if(headerName.equals(key))
                return true;
        }
        return false;
    }

    public String getSuccessResultCode() {
        return successResultCode;
    }

    public void setSuccessResultCode(String successResultCode) {
        this.successResultCode = successResultCode;
    }

    public boolean isSupportOildVersion() {
        return supportOildVersion;
    }

    public void setSupportOildVersion(boolean supportOildVersion) {
        this.supportOildVersion = supportOildVersion;
    }

    public String getResultCodeFieldKeyName() {
        return resultCodeFieldKeyName;
    }

    public void setResultCodeFieldKeyName(String resultCodeFieldKeyName) {
        this.resultCodeFieldKeyName = resultCodeFieldKeyName;
    }

    public String getResultMessageFieldKeyName() {
        return resultMessageFieldKeyName;
    }

    public void setResultMessageFieldKeyName(String resultMessageFieldKeyName) {
        this.resultMessageFieldKeyName = resultMessageFieldKeyName;
    }
    
}
