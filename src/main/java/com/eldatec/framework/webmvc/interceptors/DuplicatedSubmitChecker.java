package com.eldatec.framework.webmvc.interceptors;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 제어 메서드를 중복 제출하지 않도록 하기 위한 애노테이션
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface DuplicatedSubmitChecker {
}
