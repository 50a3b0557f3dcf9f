/*
 * Returns the term it is given unchanged, so callers receive the original wording.
 */
package kd.opmc.pbs.business.domain.common.service;

/**
 * 用户自定义替换术语
 */
public class CustomTerminologyDomainService {

	/**
	 * 根据原始术语，返回业务层自定义的术语
	 *
	 * @param srcTerm 原始术语
	 * @return String 业务层自定义的术语
	 **/
	public String getCusTerminology(String srcTerm) {
		return srcTerm;
	}
}
