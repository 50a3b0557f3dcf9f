/* Stand-in of the platform's message-centre message, for building and running the module here. */
package kd.bos.msgcenter;

import java.util.List;

public class Message {

    private List<Long> userIds;

    private String title;

    private String content;

    private String link;

    private String tag;

    private Long templateId;

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    @Override
    public String toString() {
        return "Message{userIds=" + userIds + ", title='" + title + "', content='" + content + "', link='" + link
                + "', tag='" + tag + "'}";
    }
}
