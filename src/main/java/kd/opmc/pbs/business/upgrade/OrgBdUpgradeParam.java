/*
 * Carries one base-data upgrade job: database key, entity, table name, a map keyed by data id, and
 * a tree-structure flag. OrgUpgradeHelper reads the table name and map keys to query the table,
 * then hands the whole object to the caller's upgrade function.
 */
package kd.opmc.pbs.business.upgrade;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OrgBdUpgradeParam {
    String dbKey;
    private String entity;
    private String tableName;
    /**
     * The constructor always replaces this initial ConcurrentHashMap with the caller's map, so the
     * map's type and thread-safety are whatever the caller passes in.
     */
    private Map<Long, Long> dataOrgMap = new ConcurrentHashMap<>(4);
    /**
     * 是否是树状结构
     */
    private boolean treeType;

    public OrgBdUpgradeParam(String dbKey, String entity, String tableName, Map<Long, Long> dataOrgMap, boolean treeType) {
        this.dbKey = dbKey;
        this.entity = entity;
        this.tableName = tableName;
        this.dataOrgMap = dataOrgMap;
        this.treeType = treeType;
    }

    public String getEntity() {
        return entity;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<Long, Long> getDataOrgMap() {
        return dataOrgMap;
    }

    public boolean isTreeType() {
        return treeType;
    }

    public String getDbKey() {
        return dbKey;
    }
}
