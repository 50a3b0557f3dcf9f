/* Stand-in of the platform's system parameter service, for building and running the module here. */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppCustomParam;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Parameters live in the store, empty by default:
 * bos_appparameter rows (appid, orgid, name, value) are the parameters of an app for one org;
 * bos_appcustomparameter rows (appid, name, value) are an app's custom parameters.
 */
public class SystemParamServiceHelper {

    public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        DynamicObject[] rows = new HRBaseServiceHelper("bos_appparameter").query("appid,orgid,name,value",
                new QFilter[]{new QFilter("appid", "=", appParam.getAppId()), new QFilter("orgid", "=", appParam.getOrgId())});
        Map<String, Object> params = new HashMap<>();
        for (DynamicObject row : rows) {
            params.put(row.getString("name"), row.get("value"));
        }
        return params;
    }

    public static Map<String, String> loadAppCustomParameterFromCache(AppCustomParam appCustomParam) {
        DynamicObject[] rows = new HRBaseServiceHelper("bos_appcustomparameter").query("appid,name,value",
                new QFilter[]{new QFilter("appid", "=", appCustomParam.getAppId())});
        Map<String, String> params = new HashMap<>();
        for (DynamicObject row : rows) {
            params.put(row.getString("name"), row.getString("value"));
        }
        return params;
    }
}
