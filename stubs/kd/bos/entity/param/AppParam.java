/* Stand-in of the platform's app parameter key, for building and running the module here. */
package kd.bos.entity.param;

/** Names the parameters of one app for one organization. */
public class AppParam {

    private String appId;
    private Long orgId;

    public void setViewType(String viewType) {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }
}
