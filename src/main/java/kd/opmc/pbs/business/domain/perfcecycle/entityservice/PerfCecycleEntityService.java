/*
 * Reads, saves and deletes pbs_perfcycleins records through one static HRBaseServiceHelper. Most
 * queries select the instances of a given cycle by cecycle.id and insstatus. Methods named for
 * running instances match status "2", and those named for waiting ones match status "1".
 */
package kd.opmc.pbs.business.domain.perfcecycle.entityservice;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PerfCecycleEntityService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pbs_perfcycleins");

    public DynamicObject generateEmpty(){
        return HELPER.generateEmptyDynamicObject();
    }

    public void deleteRunTimeCycleIns(Long id){
        // This overload takes a cycle id and removes only that cycle's instances with status "1".
        HELPER.deleteByFilter(new QFilter[]{new QFilter("cecycle.id","in",id).and(new QFilter("insstatus","=","1"))});
    }

    public void deleteRunTimeCycleIns(List<Long> ids){
        // This overload takes instance ids rather than cycle ids and deletes those instances
        // whatever their status.
        HELPER.deleteByFilter(new QFilter[]{new QFilter("id","in",ids)});
    }

    public void batchSave(DynamicObject[] dynamicObjects){
        HELPER.save(dynamicObjects);
    }

    public void saveOne(DynamicObject dynamicObject){
        HELPER.saveOne(dynamicObject);
    }

    public DynamicObject[] getCycleIns(Long id){
        // Returns every instance of the cycle, newest start time first.
        return HELPER.query("id,name,enable,insstarttime,insendtime,insstatus,nextstarttime,nextavltime", new QFilter[]{new QFilter("cecycle.id","=",id)}," insstarttime desc");
    }

    public DynamicObject getCycleInsById(Long id) {
    	return HELPER.queryOne("id,name,insstarttime,insendtime,insstatus,nextstarttime,nextavltime,cecycle,cecycle.enable",
                new QFilter[]{new QFilter("id","=",id)});
	}

    public DynamicObject getRunTimeCycleIns(Long id){
        return HELPER.queryOne("id,name,insstarttime,insendtime,insstatus,nextstarttime,nextavltime",
                new QFilter[]{new QFilter("cecycle.id","=",id),new QFilter("insstatus","=","2")});
    }

    public DynamicObject getWaitRunTimeCycleIns(Long id){
    	return HELPER.queryOne("id,name,insstarttime,insendtime,insstatus,nextstarttime,nextavltime", new QFilter[]{new QFilter("cecycle.id","=",id),new QFilter("insstatus","=","1")});
    }

    public DynamicObject[] getRunTimeCycleIns(List<Long> ids){
        return HELPER.query("id,name,insstarttime,insendtime,insstatus,nextstarttime,nextavltime,cecycle.id",
                new QFilter[]{new QFilter("cecycle.id","in",ids),new QFilter("insstatus","=","2")});
    }

    public DynamicObject[] getWaitTimeCycleInsIds(){
        // Selects the ids of instances whose start time is at or before the current time and whose
        // status is "1" or "2".
        return HELPER.query("id",new QFilter[]{new QFilter("insstarttime","<=",new Date()), new QFilter("insstatus","in", Arrays.asList("1","2"))});
    }


    public DynamicObject getDefaultCycleIns(){
        // Only instances with status "2" whose parent cycle has enable equal to "1" qualify.
        QFilter qFilter = new QFilter("insstatus","=","2").and("cecycle.enable","=","1");
        // Sorting ascending by end minus start puts the instance with the shortest span first. For
        // spans of 30 and 365 days, the 30-day instance is returned, and no match gives null.
        DynamicObject[] cycleIns = HELPER.query("id,name,insstarttime,insendtime,insstatus,nextstarttime,nextavltime,cecycle.id", new QFilter[]{qFilter},"insendtime - insstarttime asc");
        if(cycleIns.length>0){
            return cycleIns[0];
        }
        return null;
    }

}
