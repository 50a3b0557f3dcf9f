/*
 * Sends the merged workflow messages (start, urge, suspend, co-task). Like RollbackMsgSendService
 * it fills the template's title and content from the URL parameters before the inherited batch
 * sender: %%% becomes actevalobj (the evaluated person's name), ### procname and &&& reason. The
 * display texts actevalobj and procname are removed from urlParams and so stay out of the link;
 * reason is only read and stays in it.
 */
package kd.opmc.pbs.business.domain.msg.service;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.domain.msg.entityservice.MsgTemplateEntity;

/**
 * 合并消息发送服务
 */
public class MergeMsgSendService extends MsgSendDomainService {

    @Override
    public void sendMessageWithUrl(Long templateId, List<Long> userIds, DynamicObject businessObject, Map<String, String> urlParams, String tag) {
        DynamicObject msgTemplate = new MsgTemplateEntity().queryMsgTemplateById(templateId);
        String actevalobj = urlParams.remove("actevalobj");
        String procname = urlParams.remove("procname");
        String reason = urlParams.get("reason");
        Tuple<String, String> messageContextTuple = Tuple.create("", "");
        if (Objects.nonNull(msgTemplate)) {
            String template = getTemplateText(msgTemplate);
            messageContextTuple = Tuple.create(fill(setParams(template, businessObject, "title"), actevalobj, procname, reason),
                    fill(setParams(template, businessObject, "content"), actevalobj, procname, reason));
        }
        this.batchSendMessages(userIds, businessObject, urlParams, tag, msgTemplate, messageContextTuple);
    }

    private String fill(String text, String actevalobj, String procname, String reason) {
        // An empty value erases its placeholder.
        return text.replace("%%%", HRStringUtils.isEmpty(actevalobj) ? "" : actevalobj)
                .replace("###", HRStringUtils.isEmpty(procname) ? "" : procname)
                .replace("&&&", HRStringUtils.isEmpty(reason) ? "" : reason);
    }
}
