/*
 * Runs a batch of base-data upgrade jobs in parallel on one shared pool. Each job first queries
 * its table for rows whose fid is a key of the job's map. If no row matches, the job counts as a
 * success and is skipped; otherwise the caller's function does the real work. The results are then
 * merged into a single UpgradeResult in which any failure takes precedence.
 */
package kd.opmc.pbs.business.upgrade;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRDBUtil;

/**
 * 基础数据升级
 *
 */
public class OrgUpgradeHelper {
    private final static Log logger = LogFactory.getLog(OrgUpgradeHelper.class);

    /**
     * The pool is static and shared by every call, so concurrent upgrade batches compete for the
     * same 8 threads.
     */
    private final static ExecutorService ORG_UPGRADE_EXECUTOR_SERVICE = ThreadPools.newExecutorService("OrgBdDataUpgradeService", 8);

    /**
     * Futures are awaited in submission order, not completion order. The first get that throws
     * aborts the merge with a KDException, while the remaining tasks keep running. Returns the
     * last failing result if any, otherwise the last success, and null for an empty list. Example:
     * results [success A, failure B, failure C] return C.
     */
    public static UpgradeResult getUpgradeResult(String dbKey, List<OrgBdUpgradeParam> list, Function<OrgBdUpgradeParam, UpgradeResult> function) {
        boolean isFail = false;
        UpgradeResult resultFail = null;
        UpgradeResult resultSuccess = null;
        CompletionService<UpgradeResult> completionService = new ExecutorCompletionService<>(ORG_UPGRADE_EXECUTOR_SERVICE);
        List<Future<UpgradeResult>> futureList = Lists.newArrayListWithExpectedSize(list.size());

        try {
            for (OrgBdUpgradeParam bdUpgradeParam : list) {
                Callable<UpgradeResult> callable = () -> doUpgrade(dbKey, bdUpgradeParam, function);
                Future<UpgradeResult> future = completionService.submit(callable);
                futureList.add(future);
            }
        } catch (Exception e) {
            throw new KDBizException(e, BosErrorCode.systemError);
        }

        for (Future<UpgradeResult> future : futureList) {
            UpgradeResult result = null;
            try {
                result = future.get();
            } catch (InterruptedException | ExecutionException e) {
                logger.error("future get error", e);
                throw new KDException(e, new ErrorCode(OrgUpgradeHelper.class.getName(), e.getMessage()));
            }

            // A task that returned null is treated as a failure, with a generic message pointing
            // to the log.
            if (result != null) {
                if (result.isSuccess()) {
                    resultSuccess = result;
                } else {
                    isFail = true;
                    resultFail = result;
                }
            } else {
                isFail = true;
                resultFail = result(false, "error", "has error,please check log");
            }
        }

        if (isFail) {
            return resultFail;
        }
        return resultSuccess;
    }

    /**
     * The database is addressed through the dbKey argument, not the dbKey stored in the param.
     */
    private static UpgradeResult doUpgrade(String dbKey, OrgBdUpgradeParam bdUpgradeParam, Function<OrgBdUpgradeParam, UpgradeResult> function) {
        Map<Long, Long> map = getCreateOrgAndCheck(bdUpgradeParam.getDataOrgMap(), bdUpgradeParam.getTableName(), dbKey);
        // Only whether any row matched matters here; the fcreateorgid values read by the query are
        // not used.
        if (map.isEmpty()) {
            return result(true, "success", null);
        }

        return function.apply(bdUpgradeParam);
    }

    /**
     * Builds one placeholder per key and binds the keys as parameters. Example: keys {5, 9} and
     * table T give "select fid,fcreateorgid from  T where  fid in (?,?);". The table name is
     * concatenated directly into the SQL.
     */
    private static Map<Long, Long> getCreateOrgAndCheck(Map<Long, Long> dataOrgMap, String tableName, String dbKey) {
        // 无数据时不查询，空的in条件不合法
        if (dataOrgMap.isEmpty()) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        DBRoute dbRoute = new DBRoute(dbKey);
        List<String> strList = new ArrayList<>(dataOrgMap.size());
        dataOrgMap.keySet().forEach(x -> strList.add("?"));
        String inStr = "(" + String.join(",", strList) + ");";
        String sql = "select fid,fcreateorgid from  " + tableName + " where  fid in " + inStr;

        try (DataSet dataSet = HRDBUtil.queryDataSet("getCreateOrgAndCheck", dbRoute, sql, dataOrgMap.keySet().toArray())) {
            Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(16);
            while (dataSet.hasNext()) {
                Row item = dataSet.next();
                Long fid = item.getLong("fid");
                Long fcreateorgid = item.getLong("fcreateorgid");
                // If fid repeats in the result, the later row's create org overwrites the earlier
                // one.
                resultMap.put(fid, fcreateorgid);
            }
            return resultMap;
        }
    }

    /**
     * The error info is set only when non-blank, so a success result leaves it unset.
     */
    private static UpgradeResult result(boolean success, String el, String errorInfo) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(success);
        result.setEl(el);
        if (StringUtils.isNotBlank(errorInfo)) {
            result.setErrorInfo(errorInfo);
        }
        return result;
    }

}
