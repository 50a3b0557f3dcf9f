/* Stand-in of the platform's user service, for building and running the module here. */
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class UserServiceHelper {

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** The bos_user row of the user with the given fields, or null when there is none. */
    public static DynamicObject getUserInfoByID(long userId, String selectProperties) {
        return new HRBaseServiceHelper("bos_user").queryOne(selectProperties, userId);
    }
}
