/* Stand-in of the platform's entry collection, for building and running the module here. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * A list of rows. Built by a DynamicObject for one of its entries, it knows the row type, so that
 * addNew gives a row of that entry; a collection made with the no-arg constructor is a plain list.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private DynamicObjectType rowType;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType rowType, Collection<DynamicObject> rows) {
        this.rowType = rowType;
        if (rows != null) {
            addAll(rows);
        }
    }

    /** Stand-in internal: the type of the rows, or null for a plain list. */
    public DynamicObjectType getRowType() {
        return rowType;
    }

    void setRowType(DynamicObjectType rowType) {
        this.rowType = rowType;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowType == null ? new DynamicObjectType("entry") : rowType);
        add(row);
        return row;
    }
}
