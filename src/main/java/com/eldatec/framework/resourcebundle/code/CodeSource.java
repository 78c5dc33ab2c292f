package com.eldatec.framework.resourcebundle.code;

import java.util.List;
import java.util.Locale;

/**
 * Orchestrates code lookups
 *
 */
public interface CodeSource {

    /**
     * Try to resolve the code in the given locale.
     *
     * @param category     업무분류
     * @param groupId    그룹 아이디
     * @param codeId    코드 아이디
     * @param locale The Locale to lookup under
     * @return the code value
     */
    public CodeVO getCategoryCode(String category, String groupId, String codeId, Locale locale);

    /** 공통적으로 사용되는 그룹 체계로 이루어진 코드 값 반환
     * @param groupId
     * @param codeId
     * @param locale
     */
    public CodeVO getCommonGroupCode(String groupId, String codeId, Locale locale);

    /** 공통적으로 사용되는 코드 값 반환
     * @param codeId
     * @param locale
     */
    public CodeVO getCommonCode(String codeId, Locale locale);

    /**
     * Try to resolve the group code in the given locale.
     *
     * @param category
     * @param groupId    그룹 아이디
     * @param locale The Locale to lookup under
     * @return a list of code values
     */
    public List<CodeVO> getGroupCode(String category, String groupId, Locale locale);


    /** 공통적으로 사용되는 그룹 코드값 반환
     * @param groupId
     * @param locale
     */
    public List<CodeVO> getCommonGroupCode(String groupId, Locale locale);



}
