package com.eldatec.framework.resourcebundle.code;

/**
 * A CodeSource that passes codes it cannot resolve to a parent, which may be absent.
 */
public interface HierarchicalCodeSource extends CodeSource {

	/**
	 * Set the parent that will be used to try to resolve all codes that this 
	 * CodeSource can not resolve.
	 * @param parentCodeSource the parent CodeSource that will be used (never {@code null})
	 */
	void setParentCodeSource(CodeSource parentCodeSource);

	/**
	 * Return the parent that will be used to try to resolve all codes that this 
	 * CodeSource can not resolve.
	 * @return the parent CodeSource that will be used, or {@code null} if none
	 */
	CodeSource getParentCodeSource();

}
