/* Stand-in of the HR platform's licence seat checks, for building and running the module here. */
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;

/**
 * There is no licence here, so every check and every request for seats is refused:
 * the answer's infoType is FORBIDDEN, with a message saying so.
 */
public class HRCertCommonHelper {

    public static Map<String, String> verifyCertCount(String bizAppId, String bizObjId, int count) {
        return forbidden();
    }

    public static Map<String, String> verifyCertCount(String bizAppId, String bizObjId) {
        return forbidden();
    }

    public static Map<String, String> verifyCertCount(String groupId) {
        return forbidden();
    }

    public static Map<String, String> updateUsedCertCount(String bizAppId, String bizObjId, int count) {
        return forbidden();
    }

    /** The service component of a business object: its app and form. */
    public static String getGroupIdByBizObjID(String appId, String formId) {
        return appId + "/" + formId;
    }

    public static String getGroupName(String groupId) {
        return groupId;
    }

    /** The licence notice form of the given kind. */
    public static FormShowParameter getFormShowParameter(String noticeType, String groupId, String message) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("noticeType", noticeType);
        return parameter;
    }

    private static Map<String, String> forbidden() {
        Map<String, String> result = new HashMap<>(4);
        result.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        result.put("message", "No licence is available: the function is forbidden.");
        return result;
    }
}
