/*
 * Checks whether data in one referenced entity still points at the given id. It merges the
 * property names and status filters from all config rows for that entity, runs a single
 * OpmcDataValidator query, and appends a message line to sb when referencing data is found.
 */
package kd.opmc.pbs.business.validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.opmc.pbs.common.utils.OpmcDataValidationMessageBuilder;

/**
 * @Description 数据校验业务处理类
 *
 */
public class OpmcDataValidationBusinessHelper {

    /**
     * 校验并构建错误信息
     *
     * @param id    待校验id
     * @param v_cfg 校验配置集合
     * @param sb    待构建信息
     */
    public static void validateAndBuildErrorMsg(Long id, List<DynamicObject> v_cfg, StringBuilder sb) {
        // A null or non-positive id, or no config rows, leaves sb untouched without querying.
        if (id == null || id <= 0 || v_cfg == null || v_cfg.isEmpty()) {
            return;
        }
        // The referenced entity is read from the first row only, so every row is expected to share
        // one refentity, as the groups built by getDataRefValidationCfgMap do.
        DynamicObject config = v_cfg.get(0);
        String refEntity = config.getString("refentity");
        // 被关联属性，数据准备阶段就去重
        Set<String> s_property = new HashSet<String>(v_cfg.size());
        // 被关联属性的状态，数据准备阶段就去重
        Map<String, String> m_statusProp = new HashMap<>(1);
        //包装需要输出的信息的操作对象
        OpmcDataValidationMessageBuilder dataValidationMessageBuilder = new OpmcDataValidationMessageBuilder();
        for (DynamicObject dynamicObject : v_cfg) {
            String referenceEntityProp = dynamicObject.getString("refentityprop");
            if (StringUtils.isNotBlank(referenceEntityProp)) {
                s_property.add(dynamicObject.getString("refentityprop"));
            }
            String statusProp = dynamicObject.getString("statusprop");
            String statusValue = dynamicObject.getString("statusvalue");
            if (StringUtils.isNotBlank(statusProp)) {
                // When several rows name the same status property, the last row's value wins, so
                // only one value per status property is checked.
                m_statusProp.put(statusProp, statusValue);
            }
        }
        OpmcDataValidator dataValidator = OpmcDataValidator.build(refEntity, new ArrayList<>(s_property), id).addStatus(m_statusProp);
        if (dataValidator.validateDataReference()) {
            // Each message ends with a newline, so repeated calls across several referenced
            // entities accumulate one line each in sb.
            sb.append(dataValidationMessageBuilder.buildMessage(refEntity)).append("\n");
        }
    }
}
