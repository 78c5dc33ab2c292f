package com.eldatec.framework.log.errorlog.old;

import java.io.Serializable;

/**
 * 메세지 ID 및 메세지 파라미터를 가지고  예외 클래스의 구현체에서 사용
 */
public interface IExceptionCoded extends Serializable {
    public String getMessageId();

    /**
     * Nothing here fixes the array's length or whether it may be null.
     */
    public String[] getMessageParams();
}
