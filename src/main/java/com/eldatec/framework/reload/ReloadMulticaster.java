package com.eldatec.framework.reload;

import com.eldatec.framework.constants.EldatecConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.OrderComparator;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * 서버 기동시에 등록된 {@link ReloadListener} 구현 Bean 객체를 가져와서
 * 등록된 리스너의 리로드() 메소드 실행
 * 예1: 개별 변경
 * ReloadMulticaster reloadMulticaster;
 * ...
 * reloadMulticaster.multicastReloadingEvent("reloadMemory");
 * 예2: 그룹 변경.
 * ReloadMulticaster reloadMulticaster;
 * ...
 * reloadMulticaster.multicastGroupReloadingEvent("memory");
 * 예3: 리스트로 변경
 * ReloadMulticaster reloadMulticaster;
 * ...
 * ArrayList<String> reloadingBeanNames = new ArrayList<String>();
 * reloadingBeanNames.add("htmlCodeResourceBundle");
 * reloadingBeanNames.add("codeResourceBundle");
 * reloadMulticaster.multicastReloadingEvent(reloadingBeanNames);
 * 
 * @see ReloadListener
 */
// JMX  기본설정
@ManagedResource(objectName = "com.eldatec.framework.:type=reload,name=reloadMulticaster")
public class ReloadMulticaster implements ApplicationContextAware,
		InitializingBean {

	// logger
	private Logger logger = LoggerFactory.getLogger(ReloadMulticaster.class);

	// application context
	private ApplicationContext applicationContext;

	// reloadable beans
	private Map<String, ReloadListener> reloadableBeans;

	// reloadable beans order...
	private List<ReloadListener> reloadableBeansList;

	/**
	 * ApplicationContext를 반환.
	 * 
	 * @return applicationContext ApplicationContext
	 */
	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	/**
	 * @see ApplicationContextAware#setApplicationContext(ApplicationContext)
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
		logger.trace("setApplicationContext");
	}

	/**
	 * application context에서 ReloadListener 구현객체 취득.
	 * 
	 * @throws Exception
	 */
	@Override
	public void afterPropertiesSet() throws NullPointerException, Exception {
		// A failure while collecting listeners is only logged, so startup continues.
		try {
			//application context에서 Bean으로 등록된 모든 ReloadListener 객체를 Map으로 추출.
			reloadableBeans = applicationContext
					.getBeansOfType(ReloadListener.class);
			// getBeansOfType does not search ancestor contexts, so listeners in the parent context
			// are added by hand. Only the direct parent is searched, not the parent's own parent.
			ApplicationContext ac = applicationContext.getParent();
			if (null != ac) {
				logger.debug("*******************Reload Beans List for Parent********************");
				if (null == reloadableBeans) {
					reloadableBeans = new HashMap<String, ReloadListener>();
				}
				// putAll replaces entries that have the same name, so a parent bean wins over a
				// child bean registered under that name.
				reloadableBeans.putAll(ac.getBeansOfType(ReloadListener.class));
			}
			//추출된 ReloadListener 목록을 Ordered 상위 클래스 기준 정렬하여 List 생성
			reloadableBeansList = new ArrayList<ReloadListener>(
					reloadableBeans.values());
			// Sorts by getOrder(), lowest value first; this order drives the full and group
			// reloads. The sort is stable, so beans with equal order keep their map order.
			OrderComparator.sort(reloadableBeansList);
			// 디버깅용 로그
			if (logger.isDebugEnabled()) {
				logger.debug("******************* Reload Beans List ********************");
				for (ReloadListener reloadableBean : reloadableBeansList) {
					// bean이 가지고 있는 베이스명 추출
					logger.debug("Reload Bean    Name   : {}", reloadableBean
							.getBeanName());
					// bean이 가지고 있는 그룹명 추출
					logger.debug("Reload Bean    Group  : {}", reloadableBean
							.getGroup());
					// bean이 가지고 있는 Order (초기화)순서 추출
					logger.debug("Reload Bean    Order  : {}", reloadableBean
							.getOrder());
				}
				logger.debug("**********************************************************");
			}
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
		logger.trace("afterPropertiesSet");
	}

	/**
	 * 등록된 전체 Bean 객체를 리로딩 메소드 반환.
	 * @return reloadingResultMap
	 */
	@ManagedOperation
	public Map<String, String> multicastReloadingEvent() {

		// LinkedHashMap keeps results in reload order. Results are keyed by bean name, so a
		// repeated name keeps only its last result.
		Map<String, String> reloadingResultMap = new LinkedHashMap<String, String>();
		if (reloadableBeansList.size() == 0) {
			logger.warn("Reloading Bean List is null");
			return reloadingResultMap;
		}
		//Reloading Bean List를 순서대로 읽어서  리로딩 수행 
		try {
			// A failing reload() is caught inside performMulticasting, so one bad bean does not
			// stop the rest. Only an exception thrown outside reload() ends the loop early.
			for (ReloadListener reloadableBean : reloadableBeansList) {
				String name = reloadableBean.getBeanName();
				reloadingResultMap.putAll(performMulticasting(name, reloadableBean));
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return reloadingResultMap;
	}

	/**
	 * annotation, 매개 변수 값에 등록 된 빈의 이름에 따라 Bean을 리로드하는 메소드 반환.
	 * @param name
	 * @return reloadingResultMap
	 */
	@ManagedOperation
	@ManagedOperationParameter(name = "name", description = "Reload Bean Name")
	public Map<String, String> multicastReloadingEvent(String name) {

		// An unknown name gives a null listener. Its failure is then stored under
		// RELOAD_RESULT_CODE, not under the name.
		Map<String, String> reloadingResultMap = new HashMap<String, String>();

		try {
			//인자로 넘어온 Bean 이름으로 Reload객체 추출
			ReloadListener reloadableBean = reloadableBeans.get(name);
			// 리로딩 수행하고 결과 집합을 가져옴.
			reloadingResultMap = performMulticasting(name, reloadableBean);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return reloadingResultMap;
	}

	/**
	 * 매개변수에 등록된 빈의 이름이 임의로 지정한 개수의 목록에 따라서 bean을 리로드하는 메소드  반환
	 * @param names
	 * @return reloadingResultMap
	 */
	@ManagedOperation
	@ManagedOperationParameter(name = "names", description = "Reload Beans Name ArrayList")
	public Map<String, String> multicastReloadingEvent(ArrayList<String> names) {

		Map<String, String> reloadingResultMap = new LinkedHashMap<String, String>();

		try {
			// Unknown names all store their failure under the same RELOAD_RESULT_CODE key, so the
			// map holds one such entry however many names were missing.
			for (String name : names) {
				//인자로 넘어온 Bean 이름으로 Reload객체 추출
				ReloadListener reloadableBean = reloadableBeans.get(name);
				// 리로딩 수행하고 결과 집합을 가져옴.
				reloadingResultMap.putAll(performMulticasting(name,
						reloadableBean));
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return reloadingResultMap;
	}

	/**
	 * 그룹변경요청에 따라서 bean을 리로드하는 메소드 반환
	 * @param group
	 * @return reloadingResultMap
	 */
	@ManagedOperation
	@ManagedOperationParameter(name = "group", description = "Reload Bean Group Name")
	public Map<String, String> multicastGroupReloadingEvent(String group) {

		Map<String, String> reloadingResultMap = new LinkedHashMap<String, String>();

		try {
			//실제 갱신대상이 그룹모드일 경우, 갱신대상 그룹명과 동일한 그룹명을 가진 리로드 객체 추출
			for (ReloadListener reloadableGroupedBean : reloadableBeansList) {
				// Beans with a null group never match. A null group argument matches nothing.
				String groupName = reloadableGroupedBean.getGroup();
				if (groupName != null && groupName.equals(group)) {
					//그룹명이 동일할 경우 해당 객체명 추출
					String name = reloadableGroupedBean.getBeanName();
					reloadingResultMap.putAll(performMulticasting(name,
							reloadableGroupedBean));
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return reloadingResultMap;
	}

	/**
	 * 리로드 실행
	 * @param beanName
	 * @param reloadableBean
	 * @return reloadingResultMap
	 */
	private Map<String, String> performMulticasting(String beanName,
			ReloadListener reloadableBean) {
		Map<String, String> resultMap = new HashMap<String, String>();

		if (beanName == null && reloadableBean != null) {
			// A fallback key built from the class, such as "class a.b.Foo".
			beanName = reloadableBean.getClass().toString();
		}

		// each reload bean logger
		logger.info("Registered bean reload start: [{}]", beanName);
		if (reloadableBean == null) {
			logger.warn("[{}] Bean is null.", beanName);

			resultMap.put(EldatecConstants.RELOAD_RESULT_CODE,
					EldatecConstants.RELOAD_FAIL_CODE);
			return resultMap;
		}
		try {
			// Two concurrent reloads of the same bean, for example a JMX call and a batch, run one
			// after the other. Code that locks on the same bean object also waits.
			synchronized (reloadableBean) {
				//갱신대항 bean에 대해 리로드 수행 
				reloadableBean.reload();
			}

			resultMap.put(beanName, EldatecConstants.RELOAD_SUCCESS_CODE);
			logger.info("Registered bean reload completely: [{}]", beanName);
		} catch (Throwable e) {
			// Throwable is caught, so Errors from reload() are also recorded as a failure rather
			// than propagated.
			resultMap.put(beanName, EldatecConstants.RELOAD_FAIL_CODE);
			logger.error(e.getMessage(), e);
			logger.error("Registered bean do not reload completely: [{}]",
					beanName);
		}
		logger.info("Registered bean reload end: [{}]", beanName);
		return resultMap;
	}
}
