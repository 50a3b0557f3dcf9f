/* Stand-in of the platform's app custom parameter key, for building and running the module here. */
package kd.bos.entity.param;

/** Names the app-wide custom parameters of one app. */
public class AppCustomParam {

    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
