/* Stand-in of the platform's base data upgrade service, for building and running the module here. */
package kd.bos.bd.upgrade;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * Base data upgrade: hands preset base data rows to an organization. The rows are those of the
 * table on the SQL database of the dbKey (the H2 database that HRDBUtil queries,
 * jdbc:h2:mem:&lt;dbKey&gt;); each row whose fid is a key of the map gets the mapped org as its
 * create org (fcreateorgid).
 */
public abstract class AbstractBaseDataUpgradeService implements IUpgradeService {

    public abstract String getEntityName(String ver, String iteration, String dbKey, String sqlFileName);

    public abstract String getBaseDataTableName(String ver, String iteration, String dbKey, String sqlFileName);

    public abstract Map<Long, Long> getPresetOrgUseRangData();

    public abstract boolean isTreeType();

    public UpgradeResult afterExecuteSqlWithResult(String dbKey, String entity, String tableName,
                                                   Map<Long, Long> dataOrgMap, boolean isTree) {
        UpgradeResult result = new UpgradeResult();
        String url = "jdbc:h2:mem:" + dbKey + ";DB_CLOSE_DELAY=-1";
        try (Connection conn = DriverManager.getConnection(url);
             PreparedStatement ps = conn.prepareStatement("update " + tableName + " set fcreateorgid = ? where fid = ?")) {
            for (Map.Entry<Long, Long> entry : dataOrgMap.entrySet()) {
                ps.setObject(1, entry.getValue());
                ps.setObject(2, entry.getKey());
                ps.executeUpdate();
            }
            result.setSuccess(true);
        } catch (SQLException e) {
            result.setSuccess(false);
            result.setErrorInfo(entity + ": " + e.getMessage());
        }
        return result;
    }
}
