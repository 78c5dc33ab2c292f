package com.eldatec.framework.resourcebundle.code;

import java.util.List;
import java.util.Locale;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * category/groupId/messageId 개념을 사용하도록
 * 기존 MessageSourceAccessor, MessageSource 클래스를 참조 및 수정했습니다.
 * Convenient {@link CodeSource} accessor, translating specific codes.</p>
 *
 */
public class CodeSourceAccessor {

    /**
     * Static, so every instance and every caller of the static getters shares this one source and
     * locale.
     */
    private static CodeSource codeSource;

    private static Locale defaultLocale;

    /**
     * Create a new CodeSourceAccessor.
     *
     * @param codeSource the CodeSource, shared by the static getters
     * @see org.springframework.context.i18n.LocaleContextHolder#getLocale()
     */
    public CodeSourceAccessor(CodeSource codeSource) {
        this(codeSource, null);
    }

    /**
     * Create a new CodeSourceAccessor.
     *
     * @param codeSource    the CodeSource, shared by the static getters
     * @param defaultLocale the default locale, shared by the static getters
     */
    public CodeSourceAccessor(CodeSource codeSource, Locale defaultLocale) {
        CodeSourceAccessor.codeSource = codeSource;
        CodeSourceAccessor.defaultLocale = defaultLocale;
    }

    /**
     * Return the default Locale that this accessor uses if no explicit
     * Locale has been specified.
     * <p>The default is the current LocaleContextHolder's locale
     * if not local-specific default has been set here.
     */
    private static Locale getDefaultLocale() {
        // With no fixed default, LocaleContextHolder supplies the locale bound to the current
        // thread, or the system default when none is bound.
        return (defaultLocale != null ? defaultLocale : LocaleContextHolder.getLocale());
    }

    /**
     * Retrieve the Code VO for the given code and the default Locale.
     *
     * @param codeId  the code of the code to lookup
     * @return the code VO values
     * @throws NoSuchCodeException if the message wasn't found
     */
    public static CodeVO getCode(String codeId) throws NoSuchCodeException {
        // A single codeId resolves under the common category and group, "SYS.common" with an
        // AbstractCodeResourceBundle source.
        return codeSource.getCommonCode(codeId, getDefaultLocale());
    }

    /**
     * Retrieve the Code VO for the given common code and the given Locale.
     *
     * @param codeId    the code of the message to lookup
     * @param locale the Locale in which to do the lookup
     * @return the code VO values
     * @throws NoSuchCodeException if the message wasn't found
     */
    public static CodeVO getCode(String codeId, Locale locale) throws NoSuchCodeException {
        return codeSource.getCommonCode(codeId, locale);
    }

    /**
     * Two strings mean group and code under the common category. This differs from getCode(String,
     * Locale), which takes a code and a locale.
     */
    public static CodeVO getCode(String groupId, String codeId) throws NoSuchCodeException {
        return codeSource.getCommonGroupCode(groupId, codeId, getDefaultLocale());
    }

    /**
     * Retrieve the Code VO for the given common group code and the given Locale.
     *
     * @param groupId    the code value of the group to access
     * @param codeId    the code value of the code to lookup
     * @param locale the Locale in which to do the lookup
     * @return the code VO values
     * @throws NoSuchCodeException if the message wasn't found
     */
    public static CodeVO getCode(String groupId, String codeId, Locale locale) throws NoSuchCodeException {
        return codeSource.getCommonGroupCode(groupId, codeId, locale);
    }

    /**
     * Retrieve the Code VO for the given category/group code and the default Locale.
     *
     * @param category  the code value of the category to access
     * @param groupId    the code value of the group to access
     * @param codeId    the code value of the code to lookup
     * @return the code VO values
     * @throws NoSuchCodeException if the message wasn't found
     */
    public static CodeVO getCode(String category, String groupId, String codeId) throws NoSuchCodeException {
        // With an AbstractCodeResourceBundle source, a miss comes back as null from this call.
        return codeSource.getCategoryCode(category, groupId, codeId, getDefaultLocale());
    }

    /**
     * Retrieve the Code VO for the given category/group code and the given Locale.
     *
     * @param category  the code value of the category to access
     * @param groupId    the code value of the group to access
     * @param codeId    the code value of the code to lookup
     * @param locale the Locale in which to do the lookup
     * @return the code VO values
     * @throws NoSuchCodeException if the message wasn't found
     */
    public static CodeVO getCode(String category, String groupId, String codeId, Locale locale) throws NoSuchCodeException {
        return codeSource.getCategoryCode(category, groupId, codeId, locale);
    }

    public static List<CodeVO> getGroupCode(String category, String groupId) throws NoSuchCodeException {
        return codeSource.getGroupCode(category, groupId, getDefaultLocale());
    }

    /**
     * Retrieve the code list for the given category/group and the given Locale.
     *
     * @param category  the code value of the category to access
     * @param groupId    the code value of the group to access
     * @param locale the Locale in which to do code lookups
     * @return the resolved code values
     * @throws NoSuchCodeException if no code list was found
     */
    public static List<CodeVO> getGroupCode(String category, String groupId, Locale locale) throws NoSuchCodeException {
        return codeSource.getGroupCode(category, groupId, locale);
    }

    /**
     * A single group id is looked up under the common category. The two-string overload takes a
     * category and a group instead.
     */
    public static List<CodeVO> getGroupCode(String groupId) throws NoSuchCodeException {
        return codeSource.getCommonGroupCode(groupId, getDefaultLocale());
    }

    public static List<CodeVO> getGroupCode(String groupId, Locale locale) throws NoSuchCodeException {
        return codeSource.getCommonGroupCode(groupId, locale);
    }
}
