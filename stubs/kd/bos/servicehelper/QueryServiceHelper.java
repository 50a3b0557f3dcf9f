/* Stand-in of the platform's query service, for building and running the module here. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryDataStore;
import kd.bos.orm.query.QFilter;

/** Flat queries: rows keyed by the select items as written. */
public class QueryServiceHelper {

    public static boolean exists(String entityName, Object pk) {
        return MemoryDataStore.loadById(entityName, pk) != null;
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return toDataSet(MemoryDataStore.queryFlat(entityName, selectFields, filters, orderBys, -1));
    }

    /** Stand-in internal: flat rows as a data set. */
    public static DataSet toDataSet(List<DynamicObject> rows) {
        List<Row> result = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            result.add(new Row(row.getValueMap()));
        }
        return new DataSet(result);
    }
}
