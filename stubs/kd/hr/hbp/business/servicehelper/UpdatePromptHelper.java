/* Stand-in of the HR platform's page prompt clean-up, for building and running the module here. */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.UpgradeResult;

/** Smart prompts are hbp_updateprompt rows (pageid, ...) in the store; updatePrompt clears those of the pages. */
public class UpdatePromptHelper {

    public static UpgradeResult updatePrompt(List<Long> pageIds) {
        new HRBaseServiceHelper("hbp_updateprompt").deleteByFilter(new QFilter[]{new QFilter("pageid", "in", pageIds)});
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        return result;
    }
}
