/* Stand-in of the epa app's performance-workflow service (IEPAPerfWorkflowService), for building and running the module here: answers from epa_perfworkflow rows. */
package kd.opmc.epa.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;

public class PerfWorkflowService {

    /** The workflows of the given versions (field vid). */
    public DynamicObject[] getPerfWorkflowsByVid(List<Long> vids) {
        return Rows.byRef("epa_perfworkflow", "vid", vids);
    }
}
