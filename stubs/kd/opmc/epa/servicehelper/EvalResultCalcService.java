/* Stand-in of the epa app's result calculation (IEPAEvalResultCalcService), for building and running the module here: averages the scores of epa_evalrecord rows into epa_evalresult rows. */
package kd.opmc.epa.servicehelper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.Rows;
import kd.bos.orm.query.QFilter;

public class EvalResultCalcService {

    /** The node's result of the object: the average score of its records of that run node. */
    public void calcRuNodeResult(Long ruNodeId, Long actEvalObjId) {
        saveResult(actEvalObjId, ruNodeId, null, Rows.load("epa_evalrecord",
                new QFilter("actevalobj", "=", actEvalObjId), new QFilter("runode", "=", ruNodeId)));
    }

    /** The process result of the object: the average score of all its records. */
    public void calcRuProcResult(Long ruNodeId, Long ruProcId, Long actEvalObjId) {
        saveResult(actEvalObjId, ruNodeId, ruProcId, Rows.load("epa_evalrecord", new QFilter("actevalobj", "=", actEvalObjId)));
    }

    private static void saveResult(Long actEvalObjId, Long ruNodeId, Long ruProcId, DynamicObject[] records) {
        BigDecimal sum = BigDecimal.ZERO;
        int count = 0;
        for (DynamicObject record : records) {
            if (record.get("score") != null) {
                sum = sum.add(new BigDecimal(record.get("score").toString()));
                count++;
            }
        }
        DynamicObject result = Rows.newRow("epa_evalresult");
        result.set("actevalobj", actEvalObjId);
        result.set("runode", ruNodeId);
        result.set("ruproc", ruProcId);
        result.set("score", count == 0 ? null : sum.divide(BigDecimal.valueOf(count), 2, RoundingMode.HALF_UP));
        Rows.save("epa_evalresult", new DynamicObject[]{result});
    }
}
