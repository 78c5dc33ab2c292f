package com.eldatec.framework.resourcebundle.code;

import com.eldatec.framework.reload.ReloadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

public class DBReloadableResourceBundleCodeSource 
     extends AbstractCodeResourceBundle
  implements ReloadListener{
	
	private JdbcTemplate jdbcTemplate;
	
	private boolean fallbackToSystemLocale = true;
	private long cacheMillis = -1;

	private int order = Integer.MAX_VALUE;
	
	private String name = null;
	private String group = null;
	
	private final Map<String, Map<Locale, List<String>>> cachedTablenames =	new HashMap<String, Map<Locale, List<String>>>();
	
	private final Map<String, CodesHolder> cachedProperties = new HashMap<String, CodesHolder>();
	private final Map<Locale, CodesHolder> cachedMergedCodes = new HashMap<Locale, CodesHolder>();
	
	private final String[] basenames = {"DB"};
	
	/**
	 * Aliases must match CodeVO property names for the row mapper. A replacement query must keep
	 * exactly one parameter for the locale id.
	 */
	private String queryCode = 
		"   SELECT NC.CATEGORY \t\t\tAS category                    \t" +
		"         ,NC.GROUP_ID \t        AS groupId\t\t\t\t\t\t" +
		"         ,NC.CODE_ID\t\t\tAS codeId\t\t\t\t\t\t" +
		"         ,NC.CODE_NAME \t\tAS codeName\t\t\t\t\t\t" +
		"         ,NC.DISPLAY_INDEX\t\tAS displayIndex\t\t\t\t\t" +
		"         ,NC.ATTRIBUTE_01\t\tAS attribute01\t\t\t\t\t" +
		"         ,NC.ATTRIBUTE_02\t\tAS attribute02\t\t\t\t\t" +
		"         ,NC.ATTRIBUTE_03\t\tAS attribute03\t\t\t\t\t" +
		"         ,NC.ATTRIBUTE_04\t\tAS attribute04\t\t\t\t\t" +
		"         ,NC.ATTRIBUTE_05\t\tAS attribute05\t\t\t\t\t" +
		"         ,NC.ATTRIBUTE_06\t\tAS attribute06\t\t\t\t\t" +
		"         ,NC.ATTRIBUTE_07\t\tAS attribute07\t\t\t\t\t" +
		"         ,NC.ATTRIBUTE_08\t\tAS attribute08\t\t\t\t\t" +
		"         ,NC.ATTRIBUTE_09\t\tAS attribute09\t\t\t\t\t" +
		"         ,NC.ATTRIBUTE_10\t\tAS attribute10\t\t\t\t\t" +
		"   FROM  NSF_CODE\tNC\t\t\t\t\t\t\t\t\t\t\t" +
		"   WHERE NC.USE_FLAG\t\t\t\t= 'Y'\t\t\t\t\t\t\t" +
		"   AND   NC.LOCALE_ID\t\t\t= ?\t\t\t\t\t\t\t\t" +
		"   ORDER BY DISPLAY_INDEX\t\t\t\t\t\t\t\t";
	
	
	
	public void setFallbackToSystemLocale(boolean fallbackToSystemLocale) {
		this.fallbackToSystemLocale = fallbackToSystemLocale;
	}
	

	public String getQueryCode() {
		return queryCode;
	}

	public void setQueryCode(String queryCode) {
		this.queryCode = queryCode;
	}


	/**
	 * Set the number of seconds to cache loaded codes.
	 * <ul>
	 * <li>Default is "-1", indicating to cache forever.
	 * <li>A positive number will cache loaded codes for the given
	 * number of seconds before reloading them from the DB.
	 * <li>A value of "0" will reload the codes from the DB on
	 * every access. Use this with care in a production environment!
	 * </ul>
	 * @see #reload
	 */
	public void setCacheSeconds(int cacheSeconds) {
		// The product is computed in long. 30 gives 30000 ms, and -1 gives -1000, which still
		// selects the non-expiring mode.
		this.cacheMillis = cacheSeconds * 1000L;
	}

	

	/**
	 * Resolves the given code, for the given locale.
	 * @param code the code (Category.GroupId) to resolve
	 * @param locale the Locale to resolve the code for
	 * @return the list of CodeVO instances for the given code, or {@code null} if not found
	 * Note that CodeVO instances returned by this method are only valid
	 * as long as the cache is valid,
	 * that is, as long as the cache has not expired and as long as
	 * {@code clearCache} or {@code reload} have not been called in the meantime.
	 * @see #setCacheSeconds
	 * @see #reload()
	 * @see #clearCache()
	 */
	@Override
	protected List<CodeVO> resolveCode(String code, Locale locale) {
		// A negative cacheMillis, the default, reads from one merged holder per locale that never
		// expires. Any other value walks the tablenames from most to least specific, with expiry
		// checks on each. A table whose group list is empty does not end the search.
		if (this.cacheMillis < 0) {
			CodesHolder codesHolder = getMergedCodes(locale);
			List<CodeVO> codeList = codesHolder.getGroupCodeMap(code, locale);
			if (codeList != null) return codeList;
		}
		else {
			for (int i = 0; i < this.basenames.length; i++) {
				List<String> tablenames = calculateAllTablenames(this.basenames[i], locale);
				for (int j = 0; j < tablenames.size(); j++) {
					String tablename = tablenames.get(j);
					CodesHolder codesHolder = getCodeHolder(tablename, locale);
					List<CodeVO> codeList = codesHolder.getGroupCodeMap(code, locale);
					if (codeList != null && !codeList.isEmpty()) return codeList;
				}
			}
		}
		return null;
	}

	/**
	 * Resolves the given code, for the given locale.
	 * @param categoryGroupId the categoryGroupId to resolve
	 * @param codeId the codeId to resolve
	 * @param locale the Locale to resolve the code for
	 * @return the CodeVO instance for the given code, or {@code null} if not found
	 * Note that CodeVO instances returned by this method are only valid
	 * as long as the cache is valid,
	 * that is, as long as the cache has not expired and as long as
	 * {@code clearCache} or {@code reload} have not been called in the meantime.
	 * @see #setCacheSeconds
	 * @see #reload()
	 * @see #clearCache()
	 */
	@Override
	protected CodeVO resolveCode(String categoryGroupId, String codeId, Locale locale) {
		if (this.cacheMillis < 0) {
			// In merged mode the lookup covers every tablename for the locale at once.
			CodesHolder codesHolder = getMergedCodes(locale);
			List<CodeVO> codeList = codesHolder.getGroupCodeMap(categoryGroupId, locale);
			if (codeList != null) {
				for (CodeVO codeVo : codeList) {
					// codeId must not be null. The first match in list order wins; in merged mode
					// that is the least specific table.
					if (codeId.equals(codeVo.getCodeId())) {
						return codeVo;
					}
				}
			}
		}
		else {
			for (int i = 0; i < this.basenames.length; i++) {
				List<String> tablenames = calculateAllTablenames(this.basenames[i], locale);
				for (int j = 0; j < tablenames.size(); j++) {
					String tablename = tablenames.get(j);
					CodesHolder codesHolder = getCodeHolder(tablename, locale);
					List<CodeVO> codeList = codesHolder.getGroupCodeMap(categoryGroupId, locale);
					if (codeList != null) {
						for (CodeVO codeVo : codeList) {
							if (codeId.equals(codeVo.getCodeId())) {
								return codeVo;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Get a CodesHolder that contains merged code from all given basenames.
	 * CodesHolders for DB of the same locale will be merged.
	 * <p>Only called in 'cacheMillis < 0' mode. Merged CodesHolder instances
	 * are cached by Locale.
	 */
	protected CodesHolder getMergedCodes(Locale locale) {
		// This lock is held while the tablename and properties locks are taken. clearCache takes
		// those locks one at a time and never nested, so the two paths cannot deadlock.
		synchronized (this.cachedMergedCodes) {
			CodesHolder mergedHolder = this.cachedMergedCodes.get(locale);
			if (mergedHolder != null) return mergedHolder;
			List<CodeVO> codeList = new ArrayList<CodeVO>();
			long latestTimestamp = -1;
			// The -1 timestamp marks the merged holder as non-expiring. It stays cached until
			// clearCache empties cachedMergedCodes.
			mergedHolder = new CodesHolder(codeList, latestTimestamp);
			// Tablenames are appended from least to most specific. For ko_KR the basename "DB"
			// rows come first and "DB_ko_KR" rows last. Duplicates across tables are all kept.
			for (int i = this.basenames.length - 1; i >= 0; i--) {
				List<String> tablenames = calculateAllTablenames(this.basenames[i], locale);
				for (int j = tablenames.size() - 1; j >= 0; j--) {
					String tablename = tablenames.get(j);
					CodesHolder codesHolder = getCodeHolder(tablename, locale);
					if (codesHolder.getCodeList() != null) {
						codeList.addAll(codesHolder.getCodeList());
					}
				}
			}
			this.cachedMergedCodes.put(locale, mergedHolder);
			return mergedHolder;
		}
	}

	/**
	 * Calculate all tablenames for the given bundle basename and Locale.
	 * Will calculate tablenames for the given Locale, the system Locale
	 * (if applicable), and the basename itself.
	 * @param basename the basename to calculate tablenames for
	 * @param locale the Locale to calculate tablenames for
	 * @return the List of tablenames
	 * @see #setFallbackToSystemLocale
	 * @see #calculateTablenamesForLocale
	 */
	protected List<String> calculateAllTablenames(String basename, Locale locale) {
		// Entries are computed once per basename and locale and are never cleared. Later changes
		// to the default locale or to fallbackToSystemLocale do not affect lists already cached.
		synchronized (this.cachedTablenames) {
			Map<Locale, List<String>> localeMap = this.cachedTablenames.get(basename);
			List<String> tablenames = null;
			if (localeMap != null) {
				tablenames = localeMap.get(locale);
				if (tablenames != null) return tablenames;
			}
			// For ko_KR with default en_US and fallback on: DB_ko_KR, DB_ko, DB_en_US, DB_en, DB.
			// Seven covers three locale names twice plus the basename.
			tablenames = new ArrayList<String>(7);
			tablenames.addAll(calculateTablenamesForLocale(basename, locale));
			if (this.fallbackToSystemLocale && !locale.equals(Locale.getDefault())) {
				List<String> fallbacktablenames = calculateTablenamesForLocale(basename, Locale.getDefault());
				for (Iterator<String> it = fallbacktablenames.iterator(); it.hasNext();) {
					String fallbackFilename = it.next();
					if (!tablenames.contains(fallbackFilename)) {
						// Entry for fallback locale that isn't already in tablenames list.
						tablenames.add(fallbackFilename);
					}
				}
			}
			tablenames.add(basename);
			if (localeMap != null) {
				localeMap.put(locale, tablenames);
			}
			else {
				localeMap = new HashMap<Locale, List<String>>();
				localeMap.put(locale, tablenames);
				this.cachedTablenames.put(basename, localeMap);
			}
			return tablenames;
		}
	}

	/**
	 * Calculate the tablenames for the given bundle basename and Locale,
	 * appending language code, country code, and variant code.
	 * E.g.: basename "messages", Locale "de_AT_oo" -> "messages_de_AT_oo","messages_de_AT","messages_de".
	 * <p>Follows the rules defined by {@link java.util.Locale#toString()}.
	 * @param basename the basename to calculate tablenames for
	 * @param locale the Locale to calculate tablenames for
	 * @return the List of tablenames, most specific first
	 */
	protected List<String> calculateTablenamesForLocale(String basename, Locale locale) {
		List<String> result = new ArrayList<String>(1);
		String language = locale.getLanguage();
		String country = locale.getCountry();
		String variant = locale.getVariant();
		StringBuffer temp = new StringBuffer(basename);

		// Each longer name is inserted at the front, so the most specific comes first. "DB" with
		// ko_KR gives ["DB_ko_KR", "DB_ko"]. An empty part is skipped.
		if (language.length() > 0) {
			temp.append('_').append(language);
			result.add(0, temp.toString());
		}
		if (country.length() > 0) {
			temp.append('_').append(country);
			result.add(0, temp.toString());
		}
		if (variant.length() > 0) {
			temp.append('_').append(variant);
			result.add(0, temp.toString());
		}
		return result;
	}

	/**
	 * Get a CodesHolder for the given tablename.
	 * @param tablename the tablename (properly localized through appending a
	 * locale String)
	 * @param locale the Locale to load codes for
	 * @return the current CodesHolder for the DB
	 * @see #refreshCodes
	 */
	protected CodesHolder getCodeHolder(String tablename, Locale locale) {
		if (logger.isDebugEnabled()) {
			logger.debug("get codeList [" + tablename + ":" + locale + "]");
		}
		synchronized (this.cachedProperties) {
			// Holders are cached by tablename alone, which names the locale of its rows, so every
			// requested locale shares them until the holder expires or is cleared.
			CodesHolder codesHolder = this.cachedProperties.get(tablename);
			// A holder is fresh while younger than cacheMillis. With 0 it is always reloaded. With
			// a negative cacheMillis the cutoff lies in the future, so a stored holder is never
			// fresh; that mode depends on cachedMergedCodes instead.
			if (codesHolder != null &&
					(codesHolder.getRefreshTimestamp() < 0 ||
					 codesHolder.getRefreshTimestamp() > System.currentTimeMillis() - this.cacheMillis)) {
				// up to date
				return codesHolder;
			}
			return refreshCodes(tablename, codesHolder, locale);
		}
	}

	/**
	 * Refresh the Codes holder for the given tablename.
	 * The holder can be {@code null} if not cached before, or an existing
	 * timestamped holder otherwise; it is always replaced by a freshly loaded one.
	 * @param tablename the tablename (properly localized through appending a
	 * locale String)
	 * @param codesHolder the current Codes holder for the DB
	 * @param locale the Locale to load codes for
	 * @return the refreshed Codes holder
	 */
	protected CodesHolder refreshCodes(String tablename, CodesHolder codesHolder, Locale locale) {
		// The timestamp is taken before the query, so the cache window counts from the start of
		// the load.
		long refreshTimestamp = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug("Re-caching code for DB [" + tablename + ":" + locale + "]");
		}
		List<CodeVO> codeList = loadDB(tablename, locale);
		// Any holder passed in is discarded. Both timestamps of the new holder are set to the load
		// time.
		codesHolder = new CodesHolder(codeList, refreshTimestamp);
		codesHolder.setRefreshTimestamp(refreshTimestamp);
		this.cachedProperties.put(tablename, codesHolder);
		return codesHolder;
	}

	/**
	 * Load codes from the DB for the locale the tablename stands for.
	 * @param tablename the tablename, whose locale suffix selects the rows
	 * @param locale the requested Locale (only for logging purpose)
	 * @return List[CodeVO]
	 * If not found, an empty List[CodeVO] is returned.
	 * 
	 * @see com.eldatec.framework.resourcebundle.code.CodeVO
	 */
	protected List<CodeVO> loadDB(String tablename, Locale locale) {
		if (logger.isDebugEnabled()) {
			logger.debug("Loading Code DB [" + tablename + ":" + locale + "]");
		}		
		// BeanPropertyRowMapper fills CodeVO through the column aliases. The single placeholder
		// receives the locale the tablename stands for: "DB_ko_KR" gives "ko_KR", "DB" gives "".
		String localeId = tablename.indexOf('_') < 0 ? "" : tablename.substring(tablename.indexOf('_') + 1);
		List<CodeVO> codeList = jdbcTemplate.query(getQueryCode(), new BeanPropertyRowMapper(CodeVO.class), localeId);
		return codeList;
	}

	/**
	 * Clear the entire resource bundle code cache, loading it from the DB
	 * on next access.
	 * <p>Call this method to enforce code reload, even in case of "cacheSeconds" set to
	 * negative value (that is, caching forever, as long as the VM runs).
	 */
	public void clearCache() {
		logger.debug("Clearing entire resource bundle cache");
		// The tablename lists are kept. Holders already returned stay usable, but they are no
		// longer refreshed.
		synchronized (this.cachedProperties) {
			this.cachedProperties.clear();
		}
		synchronized (this.cachedMergedCodes) {
			this.cachedMergedCodes.clear();
		}
	}

	/**
	 * Clear the entire resource bundle cache and also propagate to the parentCodeSource.
	 */
	public void clearCacheIncludingAncestors() {
		clearCache();
		// The call recurses only while the parent is of this same type. A parent of another type
		// is not cleared.
		if (getParentCodeSource() instanceof DBReloadableResourceBundleCodeSource) {
			((DBReloadableResourceBundleCodeSource) getParentCodeSource()).clearCacheIncludingAncestors();
		}
	}

	/**
	 * Holder for loaded codes and their timestamps.
	 */
	protected class CodesHolder {
		private List<CodeVO> codeList;
		private long fileTimestamp = -1;
		private long refreshTimestamp = -1;
		private final Map<String, Map<Locale, List<CodeVO>>> cachedCodeFormats =	new HashMap<String, Map<Locale, List<CodeVO>>>();

		public CodesHolder(List<CodeVO> codeList, long fileTimestamp) {
			this.codeList = codeList;
			this.fileTimestamp = fileTimestamp;
		}

		public List<CodeVO> getCodeList() {
			return codeList;
		}

		public long getFileTimestamp() {
			return fileTimestamp;
		}

		public void setRefreshTimestamp(long refreshTimestamp) {
			this.refreshTimestamp = refreshTimestamp;
		}

		public long getRefreshTimestamp() {
			return refreshTimestamp;
		}
		
		private final String DELIMETER_KEY = ".";
		
		/**
		 * Return a List of CodeVO for the given categoryGroupId.
		 * @param categoryGroupId the categoryGroupId to look for
		 * @param locale the Locale to look for
		 * 
		 * @return the List of CodeVO (CategoryGroupId key Category.GroupId), or {@code null} if none found
		 * 
		 * @see com.eldatec.framework.resourcebundle.code.CodeVO
		 */
		@SuppressWarnings("unused")
		public List<CodeVO> getGroupCodeMap(String categoryGroupId, Locale locale) {
			if(codeList == null) {
				return null;
			}
			
			// Locking here lets several lookups share a holder that other threads may also read.
			synchronized (this.cachedCodeFormats) {
				Map<Locale, List<CodeVO>> localeMap = this.cachedCodeFormats.get(categoryGroupId);
				List<CodeVO> result = null;
				if (localeMap != null) {
					result = localeMap.get(locale);
					if (result != null) {
						// An empty cached result is still "none found".
						return result.isEmpty() ? null : result;
					}
				}
				
				List<CodeVO> codeList = new ArrayList<CodeVO>();
				
				if (localeMap == null) {
					localeMap = new HashMap<Locale, List<CodeVO>>();
					this.cachedCodeFormats.put(categoryGroupId, localeMap);
				}
				
				// The separator characters are '[', '.' and ']', with at most two parts. "A.B.C"
				// gives ["A", "B.C"]. The key must contain a separator, or id[1] throws once the
				// list has entries.
				String[] id = org.apache.commons.lang3.StringUtils.splitPreserveAllTokens(categoryGroupId, "[" + DELIMETER_KEY + "]", 2);
				
				for(CodeVO codeVo : this.codeList) {
					if(id[0].equals(codeVo.getCategory()) && id[1].equals(codeVo.getGroupId())) {
						/**
						 * Category별 그룹을 key로 리스트를 만든다.
						 */
						codeList.add(codeVo);
					}
				}
				// The result is cached per key and locale even when empty. The locale is only part
				// of the cache key; rows are matched on category and group alone.
				localeMap.put(locale, codeList);
				if(!codeList.isEmpty()) return codeList;
			}
			
			return null;
		}
	}

	/**
	 * toString() 기본 구현 제공.
	 * @return 클래스명과 basenames 정보 string
	 */
	@Override
	public String toString() {
		return getClass().getName() + ": basenames=[" + StringUtils.arrayToCommaDelimitedString(this.basenames) + "]";
	}
	
	
	/**
	 * DataSource로 인해 JdbcTemplate class 를 세팅한다.
	 */
	public void setDataSource(DataSource dataSource) {
		jdbcTemplate = new JdbcTemplate(dataSource);
	}
	
	/**
	 * ReloadListener Interface Method 구현하는 부분
	 */
	//----------------------------
	public int getOrder() {
		return this.order;
	}
	
	public boolean isSupport() {
		return true;
	}
	
	/**
	 * Reloading only empties the caches; codes are fetched again on the next access.
	 */
	public void reload() throws Exception {
		clearCache();
			
	}
	public void rollback() {
		
	}
	//----------------------------
		
	/**
	 * Bean property order 설정
	 */
	public void setOrder(int order) {
		this.order = order;
		
	}


	/**
	 * Bean property name 설정
	 */
	public void setBeanName(String name) {
		this.name = name;
		
	}


	/**
	 * Bean property name 반환
	 */
	public String getBeanName() {
		return this.name;
	}
	

	/**
	 * @return group
	 */
	public String getGroup() {
		return group;
	}


}
