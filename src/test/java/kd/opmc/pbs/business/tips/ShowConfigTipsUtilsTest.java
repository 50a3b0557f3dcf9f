/*
 * Checks that tips configured as hrcs_tip rows for pbs_workflow appear on list columns and form
 * controls. tip() saves one row per control key, optionally with a condition field and value.
 * shown() reads back the tip text a view holds for a control. The conditional test shows a tip
 * only when the data matches its condition, and leaves controls without a configured tip
 * untouched.
 */
package kd.opmc.pbs.business.tips;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.Tips;
import kd.bos.form.IFormView;
import kd.bos.list.ListColumn;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.workflow.service.StartData;

/**
 * J23: tips configured in hrcs shown on list columns and form controls.
 */
class ShowConfigTipsUtilsTest {

    @BeforeEach
    void reset() {
        MemoryDataStore.reset();
    }

    /**
     * The condition field and value may be null, which makes the tip unconditional.
     */
    private static void tip(String key, String text, String condField, String condValue) {
        StartData.save("hrcs_tip", "formid", "pbs_workflow", "controlkey", key, "tip", text, "condfield", condField, "condvalue", condValue);
    }

    private static String shown(IFormView view, String control) {
        Map<String, Object> props = view.getControlMetadata(control);
        // A null metadata map means the view never had a tip set on that control.
        return null == props ? null : ((Tips) props.get("tips")).getContent().getLocaleValue();
    }

    @Test
    void configuredTipsAreShownOnColumnsAndControls() {
        tip("name", "流程名称须唯一", null, null);
        tip("number", "编码由系统生成", null, null);
        ListColumn column = new ListColumn();
        // The column receives a tip of type "text" carrying the configured text of field "name".
        ShowConfigTipsUtils.showListColumnTips(column, "name", "pbs_workflow");
        assertEquals("text", column.getCtlTips().getType());
        assertEquals("流程名称须唯一", column.getCtlTips().getContent().getLocaleValue());

        IFormView view = new IFormView();
        // The tip of field "name" is placed on the panel "namepanel", not on the field's own key.
        ShowConfigTipsUtils.showPanelOrControlTips(view, "name", "namepanel", "pbs_workflow");
        assertEquals("流程名称须唯一", shown(view, "namepanel"));

        // The map is keyed by control key, with a set of tip texts per key; the two configured
        // keys give two entries.
        Map<String, Set<String>> formTips = ShowConfigTipsUtils.getTipsByFormId("pbs_workflow");
        assertEquals(Collections.singleton("编码由系统生成"), formTips.get("number"));
        assertEquals(2, formTips.size());
    }

    @Test
    void conditionalTipFollowsTheDataAndAMissingTipLeavesTheControlAlone() {
        tip("status", "已发布的流程不能修改", "status", "C");
        DynamicObject published = HRBaseServiceHelper.create("pbs_workflow").generateEmptyDynamicObject();
        published.set("status", "C");
        DynamicObject draft = HRBaseServiceHelper.create("pbs_workflow").generateEmptyDynamicObject();
        draft.set("status", "A");

        IFormView view = new IFormView();
        // The draft's status "A" does not match the condition value "C", so nothing is set. The
        // published record matches, so the tip appears.
        ShowConfigTipsUtils.showPanelOrControlTips(view, "status", "pbs_workflow", draft);
        assertNull(shown(view, "status"));
        ShowConfigTipsUtils.showPanelOrControlTips(view, "status", "pbs_workflow", published);
        assertEquals("已发布的流程不能修改", shown(view, "status"));

        ListColumn column = new ListColumn();
        // No tip is configured for "remark", so the column's tips stay null.
        ShowConfigTipsUtils.showListColumnTips(column, "remark", "pbs_workflow");
        assertNull(column.getCtlTips());
    }
}
