/* Stand-in of the hrcs app's message-consumption service, for building and running the module here: keeps hrcs_msgconsume rows. */
package kd.hr.hrcs.servicehelper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;
import kd.bos.orm.query.QFilter;

public class MsgService {

    /**
     * Writes the consumption info of one message: the row of queryParam's "msgid" (a new one when
     * absent) gets every other entry of queryParam as a field.
     */
    public void updateConsumeMsgInfo(Map<String, Object> queryParam) {
        Object msgId = queryParam.get("msgid");
        if (msgId == null) {
            throw new IllegalArgumentException("msgid is required");
        }
        DynamicObject[] rows = Rows.load("hrcs_msgconsume", new QFilter("msgid", "=", msgId));
        DynamicObject row = rows.length > 0 ? rows[0] : Rows.newRow("hrcs_msgconsume");
        queryParam.forEach(row::set);
        Rows.save("hrcs_msgconsume", new DynamicObject[]{row});
    }
}
