/* Stand-in of the HR platform's organization utilities, for building and running the module here. */
package kd.hr.hbp.business.util;

public class OrgServiceUtil {

    /** Id of the HR root organization in this stand-in world. */
    public static final Long HR_ROOT_ORG_ID = 100000L;

    public static Long getHRRootOrgId() {
        return HR_ROOT_ORG_ID;
    }
}
