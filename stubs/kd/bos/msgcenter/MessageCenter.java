/* Stand-in of the platform's message centre, for building and running the module here: keeps each sent message as a msg_message row of the stand-in store. */
package kd.bos.msgcenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.bos.orm.query.QFilter;

public final class MessageCenter {

    /** The entity the sent messages are kept in, in the order sent. */
    public static final String ENTITY = "msg_message";

    private MessageCenter() {
    }

    /** Keeps the message; returns its id. */
    public static long send(Message message) {
        if (message.getUserIds() == null || message.getUserIds().isEmpty()) {
            throw new IllegalArgumentException("a message needs at least one receiver");
        }
        DynamicObject row = new DynamicObject(MemoryDataStore.getType(ENTITY));
        row.set("userids", message.getUserIds().stream().map(String::valueOf).collect(Collectors.joining(",")));
        row.set("title", message.getTitle());
        row.set("content", message.getContent());
        row.set("link", message.getLink());
        row.set("tag", message.getTag());
        row.set("templateid", message.getTemplateId());
        MemoryDataStore.save(ENTITY, row);
        return row.getLong("id");
    }

    /** The messages sent since the store was last reset, in the order sent. */
    public static List<Message> sent() {
        List<Message> messages = new ArrayList<>();
        for (DynamicObject row : MemoryDataStore.load(ENTITY, new QFilter[0], null, 0)) {
            Message message = new Message();
            message.setUserIds(Arrays.stream(row.getString("userids").split(",")).map(Long::valueOf).collect(Collectors.toList()));
            message.setTitle(row.getString("title"));
            message.setContent(row.getString("content"));
            message.setLink(row.getString("link"));
            message.setTag(row.getString("tag"));
            Object templateId = row.get("templateid");
            message.setTemplateId(templateId == null ? null : row.getLong("templateid"));
            messages.add(message);
        }
        return messages;
    }
}
