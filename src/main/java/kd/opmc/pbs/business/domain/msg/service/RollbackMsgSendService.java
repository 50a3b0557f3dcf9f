/*
 * Sends a rollback notification. It loads a message template by id and takes four values from the
 * URL parameter map. It fills those values into the template's title and content and passes the
 * result to the inherited batch sender. The keys actevalobj, billno and modifyer are removed from
 * urlParams before sending, so they do not reach batchSendMessages. The key reason is only read
 * and stays in the map.
 */
package kd.opmc.pbs.business.domain.msg.service;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.domain.msg.entityservice.MsgTemplateEntity;

public class RollbackMsgSendService extends MsgSendDomainService {


    @Override
    public void sendMessageWithUrl(Long templateId, List<Long> userIds, DynamicObject businessObject, Map<String, String> urlParams, String tag) {
        MsgTemplateEntity msgTemplateEntity = new MsgTemplateEntity();
        DynamicObject msgTemplate = msgTemplateEntity.queryMsgTemplateById(templateId);
        String actevalobj = urlParams.remove("actevalobj");
        String billno = urlParams.remove("billno");
        String reason = urlParams.get("reason");
        String modifyer = urlParams.remove("modifyer");
        Tuple<String,String> messageContextTuple = this.getMessageContextTuple(businessObject, msgTemplate,actevalobj,billno,reason,modifyer);
        this.batchSendMessages(userIds, businessObject, urlParams, tag, msgTemplate, messageContextTuple);
    }

    private Tuple<String, String> getMessageContextTuple(DynamicObject businessDynamicObject,
                                                         DynamicObject msgTemplateDyc, String actevalobj, String billno, String reason, String modifyer) {
        // When no template is found, title and content are both empty strings, and
        // sendMessageWithUrl still goes on to call batchSendMessages.
        if (Objects.isNull(msgTemplateDyc)) {
            return Tuple.create("", "");
        }
        // Falls back to the zh_CN text when the current-locale template text is empty.
        String msgTemplate = msgTemplateDyc.getLocaleString("msgtemplate").getLocaleValue();
        if (HRStringUtils.isEmpty(msgTemplate)) {
            msgTemplate = msgTemplateDyc.getLocaleString("msgtemplate").getLocaleValue_zh_CN();
        }
        String rawTitle = this.setParams(msgTemplate,businessDynamicObject,"title");
        // The title takes only the %%% and ### placeholders. For example, actevalobj "A" and
        // billno "B1" turn "%%% ###" into "A B1", and an empty value erases its placeholder.
        rawTitle = rawTitle.replace("%%%", HRStringUtils.isEmpty(actevalobj) ? "" : actevalobj);
        String title = rawTitle.replace("###", HRStringUtils.isEmpty(billno) ? "" : billno);

        String rawContent = this.setParams(msgTemplate,businessDynamicObject,"content");
        rawContent = rawContent.replace("%%%", HRStringUtils.isEmpty(actevalobj) ? "" : actevalobj);
        rawContent = rawContent.replace("###", HRStringUtils.isEmpty(billno) ? "" : billno);
        // The content additionally replaces &&& with reason and @@@ with modifyer, each becoming
        // an empty string when its value is empty.
        String content = rawContent.replace("&&&", HRStringUtils.isEmpty(reason) ? "" : reason);
        content = content.replace("@@@", HRStringUtils.isEmpty(modifyer) ? "" : modifyer);
        return Tuple.create(title,content);
    }
}
