package com.eldatec.framework.resourcebundle.code;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link CodeSource}와 관련된 메소드 구현.
 *
 */
public abstract class AbstractCodeResourceBundle implements HierarchicalCodeSource{
    /**
     * Logger available to subclasses
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private CodeSource parentCodeSource;

    /**
     * Category and group used by the common lookups. For example, getCommonCode("X", l) looks up
     * key "SYS.common", code "X".
     */
    protected final String COMMON_CATEGORY = "SYS";
    protected final String COMMON_GROUP = "common";

    public void setParentCodeSource(CodeSource parent) {
        this.parentCodeSource = parent;
    }

    public CodeSource getParentCodeSource() {
        return this.parentCodeSource;
    }

    /** 구분코드 분류 그룹 체계로 이루어진 코드 규칙에 맞는 검색 동작을 수행 하는 메소드를 정의한다.
     * @param category String 구분코드(업무분류)
     * @param groupId String 그룹 아이디
     * @param codeId String 코드 아이디
     * @param locale Locale
     * @return 검색된 코드
     */
    public CodeVO getCategoryCode(String category, String groupId, String codeId, Locale locale) {

        return getMessageInternal(category, groupId, codeId, locale);

    }

    /** 공통적으로 사용되는 그룹 체계로 이루어진 코드 규칙에 맞는 검색 동작을 수행 하는 메소드를 정의한다.
     * @param groupId String 그룹 아이디
     * @param codeId String 코드 아이디
     * @param locale Locale
     * @return 검색된 코드
     */
    public CodeVO getCommonGroupCode(String groupId, String codeId, Locale locale) {

        return getCategoryCode(COMMON_CATEGORY, groupId, codeId, locale);

    }

    /** 공통적으로 사용되는 코드 체계이 맞는 검색 동작을 수행 하는 메소드를 정의한다.
     * @param codeId
     * @param locale
     */
    public CodeVO getCommonCode(String codeId, Locale locale) {

        return getCategoryCode(COMMON_CATEGORY, COMMON_GROUP, codeId, locale);

    }


    /**
     * Declared final, so subclasses change lookup only through resolveCode.
     */
    public final List<CodeVO> getGroupCode(String category, String groupId, Locale locale) {

        return getMessageInternal(category, groupId, locale);

    }


    public List<CodeVO> getCommonGroupCode(String groupId, Locale locale) {

        return getGroupCode(COMMON_CATEGORY, groupId, locale);
    }



    /**
     * Resolves the given code group as fully qualified code group.
     *
     * @param category the category that the message belongs to
     * @param groupId the group of the message to resolve
     * @param locale the locale in which to do code lookups
     * @return copies of the resolved codes
     */
    protected List<CodeVO> getMessageInternal(String category, String groupId, Locale locale) {
        // A null category or group returns null at once, without asking the parent.
        if (category == null) {
            return null;
        }
        if(groupId == null){
            return null;
        }
        if (locale == null) {
            // Falls back to the JVM default locale, not the request locale.
            locale = Locale.getDefault();
        }
        // For example, category "SYS" and group "common" give the key "SYS.common".
        String categoryGroupId = category + "." + groupId;

        List<CodeVO> codeVo = resolveCode(categoryGroupId, locale);
        // Only null falls through to the parent. An empty list is returned as an empty copy.
        if (null != codeVo) {
            List<CodeVO> copy = new ArrayList<CodeVO>(codeVo.size());
            for (Iterator iterator = codeVo.iterator(); iterator.hasNext(); ) {
                CodeVO item = (CodeVO) iterator.next();
                try {
                    // Each item is replaced by its clone() result. An item whose clone fails is
                    // left out, so the list can be shorter than the resolved one.
                    copy.add(item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            return copy;
        }

        // Not found -> check parent, if any.
        return getCodeFromParent(category, groupId, locale);
    }

    /**
     * Try to retrieve the given code group from the parent CodeSource, if any.
     * @param category the category to lookup
     * @param groupId the group to lookup
     * @param locale the locale to use for the lookup
     * @return the resolved codes if the lookup was successful,
     * otherwise <code>null</code>
     */
    protected List<CodeVO> getCodeFromParent(String category, String groupId, Locale locale) {
        // The lookup climbs the parent chain until one source resolves the group or a source has
        // no parent.
        CodeSource parent = getParentCodeSource();
        if (parent != null) {
            if (parent instanceof AbstractCodeResourceBundle) {
                // Call internal method directly
                return ((AbstractCodeResourceBundle) parent).getMessageInternal(category, groupId, locale);
            } else {
                // Check parent CodeSource, returning null if not found there
                return parent.getGroupCode(category, groupId, locale);
            }
        }
        // Not found in parent either -> return null.
        return null;
    }

    /**
     * Actually resolve the specified code group for the given locale.
     *
     * @param category the "category.groupId" key
     * @param locale the locale to use for the lookup
     */
    protected abstract List<CodeVO> resolveCode(String category, Locale locale);

    /**
     * Resolves the given code in the given category/group,
     * checking the parent CodeSource if not found here.
     */
    protected CodeVO getMessageInternal(String category, String groupId, String codeId, Locale locale) {
        if (category == null) {
            return null;
        }
        if(groupId == null){
            return null;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String categoryGroupId = category + "." + groupId;

        // codeId is passed as is, so a null codeId is handled by resolveCode.
        CodeVO codeVo = resolveCode(categoryGroupId, codeId, locale);

        if (null != codeVo) {
            CodeVO clone = new CodeVO();
            try {
                // If clone fails, an empty CodeVO is returned rather than null, so the parent is
                // not consulted.
                clone = codeVo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return clone;
        }

        // Not found -> check parent, if any.
        return getCodeFromParent(category, groupId, codeId, locale);
    }


    protected CodeVO getCodeFromParent(String category, String groupId, String codeId, Locale locale) {
        CodeSource parent = getParentCodeSource();
        if (parent != null) {
            if (parent instanceof AbstractCodeResourceBundle) {
                // Call internal method directly
                return ((AbstractCodeResourceBundle) parent).getMessageInternal(category, groupId, codeId, locale);
            } else {
                // Check parent CodeSource, returning null if not found there
                return parent.getCategoryCode(category, groupId, codeId, locale);
            }
        }
        // Not found in parent either -> return null.
        return null;
    }

    /**
     * The category parameter receives the combined "category.groupId" key, not the bare category.
     */
    protected abstract CodeVO resolveCode(String category, String codeId, Locale locale);
}
