/* Stand-in of the platform's list column, for building and running the module here. */
package kd.bos.list;

import kd.bos.entity.Tips;

public class ListColumn {

    private Tips ctlTips;

    public Tips getCtlTips() {
        return ctlTips;
    }

    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }
}
