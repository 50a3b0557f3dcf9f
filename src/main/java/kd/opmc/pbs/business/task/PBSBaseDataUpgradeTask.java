/*
 * Assigns preset base data records of three entities to the HR root organization during an
 * upgrade. afterExecuteSqlWithResult builds one OrgBdUpgradeParam per entity and table, each
 * holding a map from record id to owning org. It then passes the list, and a function that feeds
 * one param to the inherited five-argument upgrade overload, to OrgUpgradeHelper.getUpgradeResult,
 * which produces the returned result.
 */
package kd.opmc.pbs.business.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.bd.upgrade.AbstractBaseDataUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.opmc.pbs.business.upgrade.OrgBdUpgradeParam;
import kd.opmc.pbs.business.upgrade.OrgUpgradeHelper;

public class PBSBaseDataUpgradeTask extends AbstractBaseDataUpgradeService {
    /**
     * Resolved once when the class loads, so every map entry below points at the same root org id.
     */
    private static final Long ROOT_ORG = OrgServiceUtil.getHRRootOrgId();

    public PBSBaseDataUpgradeTask() {
    }

    @Override
    public String getEntityName(String s, String s1, String s2, String s3) {
        return null;
    }

    @Override
    public String getBaseDataTableName(String s, String s1, String s2, String s3) {
        return null;
    }

    @Override
    public Map<Long, Long> getPresetOrgUseRangData() {
        return null;
    }

    @Override
    public boolean isTreeType() {
        return false;
    }

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // Only dbKey is used; ver, iteration and sqlFileName are ignored.
        List<OrgBdUpgradeParam> list = new ArrayList<>(10);
        //绩效等级
        Map<Long, Long> perfLevelMap = new HashMap<>(16);
        perfLevelMap.put(1535757269336092672L, ROOT_ORG);
        perfLevelMap.put(1535757876889415680L, ROOT_ORG);
        perfLevelMap.put(1535758837913513984L, ROOT_ORG);
        perfLevelMap.put(1535759723448528896L, ROOT_ORG);
        perfLevelMap.put(1535760267391038464L, ROOT_ORG);
        perfLevelMap.put(1535760865674949632L, ROOT_ORG);
        // The false flag marks this entity as not tree-structured, in line with isTreeType.
        list.add(new OrgBdUpgradeParam(dbKey, "hbss_perflevel", "t_hbss_perflevel", perfLevelMap, false));
        //评分表
        Map<Long, Long> scoreSysMap = new HashMap<>(16);
        scoreSysMap.put(1521041611591635969L, ROOT_ORG);
        scoreSysMap.put(1521048971462816768L, ROOT_ORG);
        scoreSysMap.put(1521049474888348672L, ROOT_ORG);
        list.add(new OrgBdUpgradeParam(dbKey, "hbss_scoresystem", "t_hbss_scoresystem", scoreSysMap, false));
        //协同规则表
        Map<Long, Long> schSysMap = new HashMap<>(16);
        schSysMap.put(2368316623871460352L, ROOT_ORG);
        // Each entity gets its own map, so record ids are never mixed across tables.
        list.add(new OrgBdUpgradeParam(dbKey, "hrcs_coordrulesch61", "t_hrcs_coordrulesch", schSysMap, false));

        // Unpacks one param into the inherited overload taking dbKey, entity, table name, the
        // id-to-org map and the tree flag.
        Function<OrgBdUpgradeParam, UpgradeResult> function = (param) -> afterExecuteSqlWithResult(param.getDbKey(), param.getEntity(), param.getTableName(), param.getDataOrgMap(), param.isTreeType());
        return OrgUpgradeHelper.getUpgradeResult(dbKey, list, function);
    }
}
