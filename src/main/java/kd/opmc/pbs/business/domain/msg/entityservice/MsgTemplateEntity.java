/*
 * Entity service for the pbs_msgtemplate rows: the message templates that the senders load by id.
 * The localized msgtemplate text holds the title and the content part of a message.
 */
package kd.opmc.pbs.business.domain.msg.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

/**
 * 消息模板实体服务
 */
public class MsgTemplateEntity extends BaseOpmcEntityService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_msgtemplate");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /**
     * 根据模板ID查询消息模板
     *
     * @param templateId 模板ID
     * @return 模板，找不到时为null
     */
    public DynamicObject queryMsgTemplateById(Long templateId) {
        if (templateId == null) {
            return null;
        }
        return queryOne("id,number,name,msgtemplate", templateId);
    }
}
