package com.eldatec.framework.reload;

import org.springframework.beans.factory.BeanNameAware;
import org.springframework.core.Ordered;

/**
 * 특정 객체를 갱신하기 위한 인터페이스.
 * 빈 등록 순서는 Ordered 구현 객체로 조정 가능하다.
 * 재료 변경후 JMX나 배치를 통해 갱신가능하도록.
 * 
 * @see ReloadMulticaster
 */
public interface ReloadListener extends BeanNameAware, Ordered {
	/**
	 * 갱신되는 Bean의 명칭을 반환.
	 * 
	 * @return reload target bean name
	 * @see org.springframework.beans.factory.BeanNameAware
	 * @see org.springframework.beans.factory.config.AutowireCapableBeanFactory#initializeBean
	 */
	public String getBeanName();

	/**
	 * 갱신되는 Bean의 그룹을 반환.
	 * 
	 * @return reload target bean's group 
	 */
	public String getGroup();

	/**
	 * 갱신.
	 */
	public void reload() throws Throwable;

}
