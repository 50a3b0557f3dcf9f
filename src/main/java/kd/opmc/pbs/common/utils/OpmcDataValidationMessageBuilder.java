/*
 * Builds the line that tells the user a record cannot be deleted because data of another entity
 * still refers to it.
 */
package kd.opmc.pbs.common.utils;

import kd.bos.dataentity.resource.ResManager;

/**
 * 数据引用校验信息构建类
 */
public class OpmcDataValidationMessageBuilder {

    public String buildMessage(String refEntity) {
        return String.format(ResManager.loadKDString("数据已被%s引用，不能删除。", "OpmcDataValidationMessageBuilder_0",
                "opmc-pbs-business", new Object[0]), refEntity);
    }
}
