/*
 * Sends templated messages to users through the platform's message centre. A template row
 * (MsgTemplateEntity) holds a localized msgtemplate text, a JSON object with a "title" and a
 * "content" part; ${field} in a part is filled with that field of the business object. Each user
 * gets one message with the title, the content, a link made of the URL parameters (formId and
 * pkId first) and the tag. Nothing is sent when the EPA_IS_SEND_MSG parameter is off or the
 * configured custom service says message sending is disabled.
 */
package kd.opmc.pbs.business.domain.msg.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.msgcenter.Message;
import kd.bos.msgcenter.MessageCenter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.application.service.PerfParamConfigApplicationService;
import kd.opmc.pbs.business.domain.customservice.service.CustomSerService;
import kd.opmc.pbs.business.domain.msg.entityservice.MsgTemplateEntity;

/**
 * 消息发送领域服务
 */
public class MsgSendDomainService {

    private static final Log LOG = LogFactory.getLog(MsgSendDomainService.class);

    /**
     * Matches ${name}, where the name is word characters and dots, for example ${evalobj.name}.
     * Group 1 is the name without the braces and is used as the property path on the business
     * object. A ${...} that holds any other character, such as a hyphen, is not matched and stays
     * in the text unchanged.
     */
    private static final Pattern FIELD_PARAM = Pattern.compile("\\$\\{([\\w.]+)}");

    /**
     * Sends with a null tag.
     */
    public void sendMessageWithUrl(Long templateId, List<Long> userIds, DynamicObject businessObject, Map<String, String> urlParam) {
        sendMessageWithUrl(templateId, userIds, businessObject, urlParam, null);
    }

    public void sendMessageWithUrl(Long templateId, List<Long> userIds, DynamicObject businessObject,
                                   Map<String, String> urlParams, String tag) {
        // A null templateId gives a null template. The title and content then stay empty strings,
        // but sending still goes ahead and each message carries a null template id.
        DynamicObject msgTemplate = new MsgTemplateEntity().queryMsgTemplateById(templateId);
        Tuple<String, String> messageContextTuple = Tuple.create("", "");
        if (Objects.nonNull(msgTemplate)) {
            String template = getTemplateText(msgTemplate);
            messageContextTuple = Tuple.create(setParams(template, businessObject, "title"),
                    setParams(template, businessObject, "content"));
        }
        batchSendMessages(userIds, businessObject, urlParams, tag, msgTemplate, messageContextTuple);
    }

    /**
     * 模板文本，当前语言为空时取中文
     */
    protected String getTemplateText(DynamicObject msgTemplate) {
        // Falls back to the zh_CN value only when the current-language value is empty. The result
        // can still be empty when neither value is set, and setParams then returns an empty part.
        String template = msgTemplate.getLocaleString("msgtemplate").getLocaleValue();
        if (HRStringUtils.isEmpty(template)) {
            template = msgTemplate.getLocaleString("msgtemplate").getLocaleValue_zh_CN();
        }
        return template;
    }

    /**
     * 取模板的标题或内容部分，并以业务对象的字段值替换${字段}
     *
     * @param msgTemplate 模板文本
     * @param businessObject 业务对象
     * @param part title 或 content
     * @return 该部分的文本，模板为空时为空串
     */
    protected String setParams(String msgTemplate, DynamicObject businessObject, String part) {
        if (HRStringUtils.isEmpty(msgTemplate)) {
            return "";
        }
        // The template text must be a JSON object, because parseObject is called on it. A JSON
        // object without the requested part gives an empty string just below.
        JSONObject parts = JSON.parseObject(msgTemplate);
        String text = parts.getString(part);
        if (text == null) {
            return "";
        }
        if (businessObject == null) {
            return text;
        }
        Matcher matcher = FIELD_PARAM.matcher(text);
        StringBuffer sb = new StringBuffer();
        // Each match is replaced by the business object's value of that field, and a null value
        // becomes an empty string. For example, content "Dear ${name}" with name "Li" gives "Dear
        // Li". quoteReplacement makes $ and \ in a value literal, so they are not read as group
        // references.
        while (matcher.find()) {
            String value = businessObject.getString(matcher.group(1));
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 逐个用户发送消息
     */
    protected void batchSendMessages(List<Long> userIds, DynamicObject businessObject, Map<String, String> urlParams,
                                     String tag, DynamicObject msgTemplate, Tuple<String, String> messageContextTuple) {
        // With no users the method returns before the switches are read, so nothing is logged.
        if (CollectionUtils.isEmpty(userIds)) {
            return;
        }
        // Both switches are read on every call. The custom-service check runs only when the
        // parameter says sending is on.
        if (!new PerfParamConfigApplicationService().isSendMsg() || new CustomSerService().whetherDisableMessageSend()) {
            LOG.info("【OPMC】-batchSendMessages,message sending is off, template {} not sent", msgTemplate == null ? null : msgTemplate.getPkValue());
            return;
        }
        // The link depends only on urlParams, so it is built once and shared by every message.
        String link = buildLink(urlParams);
        for (Long userId : userIds) {
            Message message = new Message();
            // Each message has exactly one receiver, so every user gets a separate message.
            List<Long> receivers = new ArrayList<>(1);
            receivers.add(userId);
            message.setUserIds(receivers);
            message.setTitle(messageContextTuple.item1);
            message.setContent(messageContextTuple.item2);
            message.setLink(link);
            message.setTag(tag);
            message.setTemplateId(msgTemplate == null ? null : (Long) msgTemplate.getPkValue());
            MessageCenter.send(message);
        }
    }

    /**
     * 链接参数：formId、pkId在前，其余按键名排序
     */
    protected String buildLink(Map<String, String> urlParams) {
        // A null or empty map gives an empty link rather than a lone "?".
        if (urlParams == null || urlParams.isEmpty()) {
            return "";
        }
        StringBuilder link = new StringBuilder();
        appendParam(link, "formId", urlParams.get("formId"));
        appendParam(link, "pkId", urlParams.get("pkId"));
        // The TreeMap copy sorts the remaining keys alphabetically, and formId and pkId are
        // skipped because they were already appended. For example, {pkId=5, b=2, formId=f, a=1}
        // gives ?formId=f&pkId=5&a=1&b=2.
        for (Map.Entry<String, String> entry : new TreeMap<>(urlParams).entrySet()) {
            if (!"formId".equals(entry.getKey()) && !"pkId".equals(entry.getKey())) {
                appendParam(link, entry.getKey(), entry.getValue());
            }
        }
        return link.toString();
    }

    private void appendParam(StringBuilder link, String key, String value) {
        // A null value drops the key as well, while an empty string still yields "key=".
        if (value == null) {
            return;
        }
        try {
            // The first parameter written gets "?" and every later one gets "&". Only the value is
            // URL-encoded and the key goes in as is, so a value "a b" becomes "a+b".
            link.append(link.length() == 0 ? "?" : "&").append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this wrapping only satisfies the checked
            // signature of encode.
            throw new IllegalStateException(e);
        }
    }
}
