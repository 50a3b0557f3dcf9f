/*
 * Reads performance system parameters for the app registered as "epa" from the platform parameter
 * cache. They come either per organization, through the AppParam that assembleAppInfo builds, or
 * as app-wide custom parameters. getParamConfig and getParamConfigByKey form the lookup chain the
 * flag readers share. isOpenPerfSum, isSendMsg and getMaintainParam each turn a missing value into
 * a fixed default. No state is kept between calls, so every lookup goes back to the cache.
 */
package kd.opmc.pbs.business.application.service;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppCustomParam;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.domain.param.enums.PerffileMaintainParamEnum;

/**
 * <p>绩效参数配置的applicationService</p>
 *
 */
public class PerfParamConfigApplicationService {

    private static final Log LOG = LogFactory.getLog(PerfParamConfigApplicationService.class);

    public Map<String, Object> getParamConfig(Long orgId) {
        // A null orgId means the HR root organization, and the flag readers rely on this to fall
        // back to root-level settings; assembleAppInfo takes a primitive long, so the substitution
        // must happen before the call.
        if (orgId == null) {
            orgId = OrgServiceUtil.getHRRootOrgId();
        }
        AppParam apm = assembleAppInfo(orgId);
        return SystemParamServiceHelper.loadAppParameterFromCache(apm);
    }

    /**
     * 获取绩效相关自定义系统参数配置
     *
     * @param paramKey 系统参数键
     */
    public String getPerfCustomerParamConfig(String paramKey) {
        // Starts as "" so that a null map yields an empty string; the final null check also turns
        // a key missing from the map into "".
        String paramValue = "";
        AppCustomParam apm = new AppCustomParam();
        AppInfo appInfo = AppMetadataCache.getAppInfo("epa");
        String appId = appInfo.getId();
        apm.setAppId(appId);
        Map<String, String> cusParamMap = SystemParamServiceHelper.loadAppCustomParameterFromCache(apm);
        if (null != cusParamMap) {
            paramValue = cusParamMap.get(paramKey);
        }
        return null == paramValue ? "" : paramValue;
    }

    /**
     * 根据系统参数键，返回系统参数配置值
     *
     * @param paramKey 系统参数键
     * @param orgId    组织id
     */
    public Object getParamConfigByKey(String paramKey, Long orgId) {
        // An empty key returns null without touching the cache, the same result an unknown key
        // gives.
        if (HRStringUtils.isEmpty(paramKey)) {
            return null;
        }
        Map<String, Object> paramConfig = this.getParamConfig(orgId);
        if (paramConfig != null) {
            return paramConfig.get(paramKey);
        } else {
            return null;
        }
    }

    public AppParam assembleAppInfo(long orgId) {

        AppInfo appInfo = AppMetadataCache.getAppInfo("epa");
        String appId = appInfo.getId();

        AppParam apm = new AppParam();
        // Every per-organization lookup in this class uses this same fixed view type and the "epa"
        // app id.
        apm.setViewType("15");
        apm.setAppId(appId);
        apm.setOrgId(orgId);
        return apm;
    }

    /**
     * 获取系统参数中是否开启组织绩效分数汇总功能
     *
     * @return 是否开启 是：true 否：false
     */
    public boolean isOpenPerfSum() {
        // Tries the current request's organization first; if that value is empty, it retries with
        // null, which getParamConfig turns into the HR root organization.
        long orgId = RequestContext.get().getOrgId();
        Object isOpenPerfSum = getParamConfigByKey("isopenperfsum",
                orgId);
        if (ObjectUtils.isEmpty(isOpenPerfSum)) {
            isOpenPerfSum = getParamConfigByKey("isopenperfsum",
                    null);
        }
        // Only a Boolean value is honoured; any other type, or no value at both levels, leaves the
        // feature on. For example, a stored String "false" fails the instanceof test and the
        // method returns true.
        if (!ObjectUtils.isEmpty(isOpenPerfSum) && isOpenPerfSum instanceof Boolean) {
            return Boolean.parseBoolean(isOpenPerfSum.toString());
        }
        return true;
    }

    /**
     * 获取系统参数EPA_IS_SEND_MSG是否发送消息
     *
     * @return 是否发送
     */
    public boolean isSendMsg() {
        String isSendMsgParam = getPerfCustomerParamConfig("EPA_IS_SEND_MSG");
        LOG.info("系统参数EPA_IS_SEND_MSG : {0}", isSendMsgParam);
        // Only the exact string "1" enables sending; "", "0" and a missing parameter all give
        // false.
        return "1".equals(isSendMsgParam);
    }

    /**
     * 获取系统参数中的档案维护参数，未配置时按组织维护
     *
     * @return value值
     */
    public String getMaintainParam() {
        long orgId = RequestContext.get().getOrgId();
        Object param = getParamConfigByKey("maintainparam",
                orgId);
        // Same two-level lookup as isOpenPerfSum: the current organization, then the HR root
        // organization.
        if (ObjectUtils.isEmpty(param)) {
            param = getParamConfigByKey("maintainparam",
                    null);
        }
        // Any non-empty value is returned as its string form without being checked against
        // PerffileMaintainParamEnum; the by-organization value applies only when both levels are
        // empty.
        if (!ObjectUtils.isEmpty(param)) {
            return param.toString();
        }
        return PerffileMaintainParamEnum.BY_ORGANIZATION.getValue();
    }
}
