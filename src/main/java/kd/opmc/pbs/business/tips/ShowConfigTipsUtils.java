/*
 * Fetches configured text tips through HRCSTipServiceImpl and attaches them to list columns or
 * form controls. Every show method looks a tip up by form id and key, keeps only the first
 * returned entry, wraps it as a text Tips with a LocaleString and applies it. When nothing comes
 * back, it logs an error and leaves the control unchanged. The map-based getTips and
 * getTipsByFormId return the service's raw results keyed by form id instead of applying them.
 */
package kd.opmc.pbs.business.tips;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.Tips;
import kd.bos.form.IFormView;
import kd.bos.list.ListColumn;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.external.hrcs.IHRCSTipService;
import kd.opmc.pbs.business.external.hrcs.impl.HRCSTipServiceImpl;

public class ShowConfigTipsUtils {

    private static final Log LOG = LogFactory.getLog(ShowConfigTipsUtils.class);

    public ShowConfigTipsUtils() {
    }

    public static void showListColumnTips(ListColumn listColumn, String key, String fromId) {
        // fromId is passed as the form id; a null or empty tip list yields "" and takes the error
        // branch.
        String tipsText = getTips(fromId, key);
        if (HRStringUtils.isEmpty(tipsText)) {
            LOG.error(MessageFormat.format("key:{0} fromId:{1} get tips is empty!", key, fromId));
        } else {
            Tips textTips = new Tips();
            textTips.setType("text");
            textTips.setContent(new LocaleString(tipsText));
            listColumn.setCtlTips(textTips);
        }
    }

    public static void showPanelOrControlTips(IFormView formView, String key, String fromId) {
        // Looks up and shows the tip on the same key; for example, key "remark" reads the "remark"
        // tip and updates control "remark".
        showPanelOrControlTips(formView, key, key, fromId);
    }

    public static void showPanelOrControlTips(IFormView formView, String key, String fromId, DynamicObject dy) {
        showPanelOrControlTips(formView, key, key, fromId, dy);
    }

    /**
     * targetKey lets a tip configured under key be shown on a different control.
     */
    public static void showPanelOrControlTips(IFormView formView, String key, String targetKey, String fromId) {
        String tipsText = getTips(fromId, key);
        if (HRStringUtils.isEmpty(tipsText)) {
            LOG.error(MessageFormat.format("key:{0} fromId:{1} get tips is empty!", key, fromId));
        } else {
            Map<String, Object> textProps = new HashMap(16);
            Tips textTips = new Tips();
            textTips.setType("text");
            textTips.setContent(new LocaleString(tipsText));
            textProps.put("tips", textTips);
            // The view applies the "tips" property to the control named targetKey.
            formView.updateControlMetadata(targetKey, textProps);
        }

    }

    /**
     * Works like the four-argument form, but passes dy to the service so the lookup can use that
     * data object.
     */
    public static void showPanelOrControlTips(IFormView formView, String key, String targetKey, String fromId, DynamicObject dy) {
        IHRCSTipService ihrcsTipService = new HRCSTipServiceImpl();
        List<String> tips = ihrcsTipService.getTips(fromId, key, dy);
        String tipsText = !ObjectUtils.isEmpty(tips) ? tips.get(0) : "";
        if (HRStringUtils.isEmpty(tipsText)) {
            LOG.error(MessageFormat.format("key:{0} fromId:{1} get tips is empty!", key, fromId));
        } else {
            Map<String, Object> textProps = new HashMap(16);
            Tips textTips = new Tips();
            textTips.setType("text");
            textTips.setContent(new LocaleString(tipsText));
            textProps.put("tips", textTips);
            formView.updateControlMetadata(targetKey, textProps);
        }

    }

    private static String getTips(String formId, String key) {
        IHRCSTipService ihrcsTipService = new HRCSTipServiceImpl();
        List<String> tips = ihrcsTipService.getTips(formId, key);
        // A null or empty list becomes "", so callers see no tip instead of an exception; entries
        // after the first are dropped.
        return !ObjectUtils.isEmpty(tips) ? tips.get(0) : "";
    }

    public static Map<String, Map<String, Set<String>>> getTips(Map<String, Set<String>> controlMap, Map<String, DynamicObject> dataModelMap) {
        IHRCSTipService ihrcsTipService = new HRCSTipServiceImpl();
        return ihrcsTipService.getTips(controlMap, dataModelMap);
    }

    /**
     * The control set for formId is left empty and no data model objects are supplied. The method
     * returns that form's inner map, or a new empty map when the service result has no entry for
     * formId.
     */
    public static Map<String, Set<String>> getTipsByFormId(String formId) {
        Map<String, Set<String>> controlMap = new HashMap(16);
        controlMap.put(formId, new HashSet(0));
        Map<String, DynamicObject> dataModelMap = new HashMap(0);
        Map<String, Map<String, Set<String>>> tips = getTips(controlMap, dataModelMap);
        return (Map) tips.getOrDefault(formId, new HashMap(0));
    }
}
