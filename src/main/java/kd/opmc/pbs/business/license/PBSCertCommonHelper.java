/*
 * Tracks which people hold a license seat for a service component and gates operations on the
 * license count. Each seat is a row in the pbs_certdetail entity, keyed by a group id derived from
 * the app and form ids and by a global person id (pid), and carries a salted signature of that
 * pid. Most flows resolve the group, load the existing rows for the requested pids, diff them
 * against the request, and ask HRCertCommonHelper to verify or increment the count only for pids
 * with no row. Rows are then inserted, touched or deleted. Employee-id entry points first
 * translate to pids through hrpi_employee and translate the results back. All entity access goes
 * through the shared static PBS_CERTHELPER, and signatures depend on the current request's account
 * id.
 */
package kd.opmc.pbs.business.license;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRBizCertSignHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertNoticeTypeEnum;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;

import org.apache.commons.lang.StringUtils;

/**
 * @Description PBS人员身份起停许可校验帮助类
 */
public final class PBSCertCommonHelper {

    private static final Log logger = LogFactory.getLog(PBSCertCommonHelper.class);

    private static final String PBS_CERTENTITY = "pbs_certdetail";
    /**
     * Shared, stateless-per-call helper bound to pbs_certdetail; every load, save, update and
     * delete of seat rows in this class goes through it.
     */
    private static final HRBaseServiceHelper PBS_CERTHELPER = new HRBaseServiceHelper(PBS_CERTENTITY);

    /**
     * 提供人员身份起停接口调用的许可校验扩展方法
     *
     * @param bizAppID           调用该方法的服务单据应用编码
     * @param bizObjID           调用该方法的服务单据编码
     * @param addEmployeeIds     需要基础校验次数的人员id集合
     * @param releaseEmployeeIds 需要释放的人员id集合
     * @return 返回null则校验通过，返回错误提示信息则校验不通过，前端需要进行字符串非空判断，有则抛出提示。
     */
    public static String checkCertByEmpIds(String bizAppID, String bizObjID, List<Long> addEmployeeIds, List<Long> releaseEmployeeIds) {
        // 根据服务单据信息获取服务组件编号
        String groupId = getGroupId(bizAppID, bizObjID);
        // 加载已经有许可的证书记录
        DynamicObject[] certDetails = loadCertDetail(groupId, addEmployeeIds);
        // 获取为录入证书的人员id
        List<Long> unCertDetailPids = getUnCertDetailDiffPids(addEmployeeIds, certDetails);
        // The ids are matched against the pid field exactly as passed, with no employee-to-pid
        // conversion. count is how many of them have no seat row yet, so it is the number of new
        // seats this call would need.
        int count = unCertDetailPids.size();

        // Seats already held by the release ids offset new demand one for one. For example, 5 new
        // and 2 releasable gives 3, while 2 new and 5 releasable gives 0, so count never goes
        // negative. No rows are deleted here; the release list only lowers the number that gets
        // verified.
        if (!ObjectUtils.isEmpty(releaseEmployeeIds)) {
            //不为空则判断已有的使用量是否足够
            DynamicObject[] delCertDetails = loadCertDetail(groupId, releaseEmployeeIds);
            if (count > delCertDetails.length) {
                count = count - delCertDetails.length;
            } else {
                count = 0;
            }
        }
        // The count is verified only when extra seats are still needed. Otherwise the method
        // returns null without calling the license service.
        if (count > 0) {
            Map<String, String> verifyCertMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID, count);
            // 不再判断节流，只要不禁止就认为校验通过
            if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(verifyCertMap.get("infoType"))) {
                // Only a FORBIDDEN prompt type fails the check; WARNING or EXCEED results fall
                // through to null, which means pass.
                return verifyCertMap.get("message");
            }
        }
        return null;
    }

    /**
     * 准备校验许可
     *
     * @param bizAppID 服务单据应用编码
     * @param bizObjID 服务单据编号
     * @param pids     全局人员id集合
     * @return 校验结果集合，包含【NEXISTID、EXCEPTID、EXISTID、DATA】
     */
    public static Map<String, Object> prepareVerifyCertCount(String bizAppID, String bizObjID, List<Long> pids) {
        Map<String, Object> resultMap = new HashMap<>();
        // Throws KDBizException on null or empty pids before any query runs, because an empty pid
        // list would make loadCertDetail read every row in the group.
        validateParameter(bizAppID, bizObjID, pids);
        // 根据服务单据信息获取服务组件编号
        String groupId = getGroupId(bizAppID, bizObjID);
        // 加载已经有许可的证书记录
        DynamicObject[] certDetails = loadCertDetail(groupId, pids);
        // 验签，返回签名异常明细
        DynamicObject[] exceptionCertDetails = batchCheckSignStr(certDetails);
        // 获取为录入证书的人员id
        List<Long> unCertDetailPids = getUnCertDetailDiffPids(pids, certDetails);
        // 校验证书
        Map<String, String> preVerifyCertMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID, unCertDetailPids.size());
        // 处理并封装校验结果
        resultMap.put("NEXISTID", unCertDetailPids);
        // The three id lists partition the request. For example, with pids [1,2,3], rows for 1 and
        // 2, and a bad signature on 2, the result is NEXISTID [3], EXCEPTID [2] and EXISTID [1].
        // The count check above runs even when no pid is new, and nothing is written.
        List<Long> exceptionPids = getPidByCertDetail(exceptionCertDetails);
        resultMap.put("EXCEPTID", exceptionPids);
        List<Long> existCertPids = getPidByCertDetail(certDetails);
        existCertPids.removeAll(exceptionPids);
        resultMap.put("EXISTID", existCertPids);
        resultMap.put("DATA", preVerifyCertMap);
        logger.info("kd.opmc.pbs.bussiness.license.PBSCertCommonHelper.prepareVerifyCertCount: unCertDetail={},existCertPid={},preVerifyCertMap={}"
                , unCertDetailPids, existCertPids, preVerifyCertMap);
        return resultMap;
    }

    /**
     * 根据人员id集合，校验人员对应的许可，并根据结果进行更新操作
     *
     * @param bizAppID 服务单据应用编码
     * @param bizObjID 服务单据编号
     * @param pids     待校验的人员id
     * @return 校验结果集合，Map<String,Object>，包含【STATE、DATA】
     */
    public static Map<String, Object> updateUsedCertCount(String bizAppID, String bizObjID, List<Long> pids) {
        logger.info("kd.opmc.pbs.bussiness.license.PBSCertCommonHelper.updateUsedCertCount-1: bizAppID = {},bizObjID = {} ,pids={}", bizAppID, bizObjID, pids);
        Map<String, Object> resultMap = new HashMap<>();
        // 参数校验
        validateParameter(bizAppID, bizObjID, pids);
        // Duplicates are removed first so a repeated pid is neither counted twice nor given two
        // seat rows.
        List<Long> pidList = pids.stream().distinct().collect(Collectors.toList());
        // 根据服务单据信息获取服务组件编号
        String groupId = getGroupId(bizAppID, bizObjID);
        // 加载已经有许可的证书记录
        DynamicObject[] certDetails = loadCertDetail(groupId, pidList);
        // 获取未录入证书的人员id集合
        List<Long> unCertDetails = getUnCertDetailDiffPids(pidList, certDetails);
        // When every pid already holds a seat, no count check or increment is made; only
        // modifytime is refreshed, and the result carries STATE but no DATA.
        if (unCertDetails.size() == 0) {
            // 所有人员均已占用许可，仅更新修改时间
            batchUpdateUsedCertDetails(certDetails);
            resultMap.put("STATE", "TRUE");
        } else {
            // Only the pids without a row are verified, so people already holding seats never
            // consume extra count.
            Map<String, String> preVerifyCertMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID, unCertDetails.size());
            if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(preVerifyCertMap.get("infoType"))) {
                resultMap.put("DATA", preVerifyCertMap);
                resultMap.put("STATE", "FALSE");
            } else {
                // 更新使用证书的数量
                Map<String, String> usedCertMap = HRCertCommonHelper.updateUsedCertCount(bizAppID, bizObjID, unCertDetails.size());
                // Existing rows are touched and the new rows are inserted with fresh signatures.
                // STATE is the string "TRUE" or "FALSE", not a Boolean.
                batchUpdateUsedCertDetails(certDetails);
                batchInsertCertDetails(unCertDetails, groupId);
                resultMap.put("DATA", usedCertMap);
                resultMap.put("STATE", "TRUE");
            }
        }
        logger.info("kd.opmc.pbs.bussiness.license.PBSCertCommonHelper.updateUsedCertCount-2: resultMap={}", resultMap);
        return resultMap;
    }

    /**
     * 校验许可
     *
     * @param bizAppID 服务单据应用编码
     * @param bizObjID 服务单据编号
     * @return 许可校验结果
     */
    public static Map<String, Object> verifyCert(String bizAppID, String bizObjID) {
        // This overload takes no count, so it reports the current license state rather than
        // whether additional seats fit. The raw map is returned as Map<String,Object>.
        Map verifyCertMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID);
        logger.info("kd.opmc.pbs.bussiness.license.PBSCertCommonHelper.verifyCert: bizAppID={},bizObjID={},verifyCertMap={}", bizAppID, bizObjID, verifyCertMap);
        return verifyCertMap;
    }

    /**
     * 根据全局人员id集合，校验服务单据应用的使用量
     *
     * @param bizAppID 服务单据应用编码
     * @param bizObjID 服务单据编号
     * @param pids     全局人员id集合
     */
    public static Map<String, Object> verifyCertByPid(String bizAppID, String bizObjID, List<Long> pids) {
        logger.info("kd.opmc.pbs.bussiness.license.PBSCertCommonHelper.verifyCertByPid-1: bizAppID = {},bizObjID = {} ,pids={}", bizAppID, bizObjID, pids);
        Map<String, Object> resultMap = new HashMap<>();
        // 参数校验
        validateParameter(bizAppID, bizObjID, pids);
        // 许可校验
        Map<String, String> verifyCertMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID);

        // 定义返回标识，默认正常
        String state = "NORMAL";
        String errorMessage = "";

        // 根据服务单据信息获取服务组件编号
        String groupId = getGroupId(bizAppID, bizObjID);
        // 加载已经有许可的证书记录
        DynamicObject[] certDetails = loadCertDetail(groupId, pids);
        // 验签，返回异常明细
        DynamicObject[] exceptionCertDetails = batchCheckSignStr(certDetails);
        // 获取为录入证书的人员id集合
        List<Long> unCertDetails = getUnCertDetailDiffPids(pids, certDetails);
        // 校验状态为禁用，且有未录入证书的人员
        if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(verifyCertMap.get("infoType")) && unCertDetails != null && unCertDetails.size() > 0) {
            // FORBID requires both a forbidden license and at least one pid without a row. For
            // example, if pids [1,2] and only 1 has a row, the result is FORBID with NEXISTID [2].
            // In this branch the result key is never set and MSG stays empty.
            state = "FORBID";
            // 封装异常人员明细
            if (exceptionCertDetails != null && exceptionCertDetails.length > 0) {
                resultMap.put("EXCEPTID", getPidByCertDetail(exceptionCertDetails));
            }
            if (unCertDetails != null && unCertDetails.size() > 0) {
                resultMap.put("NEXISTID", unCertDetails);
            }
        } else {
            // 校验状态为正常、预警、超量，有签名异常记录的人员
            if (exceptionCertDetails != null && exceptionCertDetails.length > 0) {
                // Outside the forbidden case, any row whose signature fails marks the whole call
                // FAIL. Unrecorded pids are listed under NEXISTID but do not change state or
                // result. A forbidden license with all rows present and valid therefore ends as
                // NORMAL with result TRUE.
                state = "FAIL";
                // 封装异常人员明细
                resultMap.put("EXCEPTID", getPidByCertDetail(exceptionCertDetails));
            }
            // 校验状态为正常、预警、超量，有未录入证书的人员
            if (unCertDetails != null && unCertDetails.size() > 0) {
                // 封装未录入人员明细
                resultMap.put("NEXISTID", unCertDetails);
            }

            if ("FAIL".equals(state)) {
                // The localized template is filled through String.format with the component's
                // display name obtained from the group id.
                errorMessage = String.format(ResManager.loadKDString("%s许可校验异常，请联系管理员。", "PBSCertCommonHelper_0", "opmc-pbs-business", new Object[0]), HRCertCommonHelper.getGroupName(groupId));
                resultMap.put("result", Boolean.FALSE);
            } else {
                resultMap.put("result", Boolean.TRUE);
            }
        }
        // STATE, DATA and MSG are always present; EXCEPTID, NEXISTID and result appear only on the
        // paths above.
        resultMap.put("STATE", state);
        resultMap.put("DATA", verifyCertMap);
        resultMap.put("MSG", errorMessage);
        logger.info("kd.opmc.pbs.bussiness.license.PBSCertCommonHelper.verifyCertByPid-2: resultMap={}", resultMap);
        return resultMap;
    }

    /**
     * 根据人员id集合，校验服务单据应用的使用量
     *
     * @param bizAppID  服务单据应用编码
     * @param bizObjID  服务单据编号
     * @param personIds 人员id集合
     */
    public static Map<String, Object> verifyCertByPersonId(String bizAppID, String bizObjID, List<Long> personIds) {
        logger.info("kd.opmc.pbs.bussiness.license.PBSCertCommonHelper.verifyCertByPersonId: bizAppID = {},bizObjID = {} ,personIds={}", bizAppID, bizObjID, personIds);
        // Employees with no hrpi_employee record are dropped from the map, and if none remain,
        // verifyCertByPid throws on the empty pid list.
        Map<Long, Long> personIdPidMap = convertPidByIds(personIds);
        // A reverse map translates result pids back to employee ids. If two employees share one
        // global person, the last entry iterated wins, so only one employee id comes back for that
        // pid.
        Map<Long, Long> pidPersonIdMap = new HashMap<>(personIdPidMap.size());
        for (Map.Entry<Long, Long> entry : personIdPidMap.entrySet()) {
            pidPersonIdMap.put(entry.getValue(), entry.getKey());
        }
        // The pid list is taken from the map values, so a shared global person appears once per
        // employee.
        List<Long> pids = personIdPidMap.values().stream().collect(Collectors.toList());
        // 调用服务进行校验
        Map<String, Object> result = verifyCertByPid(bizAppID, bizObjID, pids);
        // 对返回结果的人员id，进行转换
        List<Long> allPersonId = Lists.newArrayList();
        if (result.containsKey("NEXISTID")) {
            @SuppressWarnings("unchecked")
            List<Long> notExistPids = (List<Long>) result.get("NEXISTID");
            // allPersonId collects the pids before conversion, and those pids are what
            // getPersonName later queries.
            allPersonId.addAll(notExistPids);
            // The pid list in the result is replaced by the matching employee ids in the same
            // order.
            result.put("NEXISTID", convertPersonId(notExistPids, pidPersonIdMap));
        }
        if (result.containsKey("EXCEPTID")) {
            @SuppressWarnings("unchecked")
            List<Long> exceptionPids = (List<Long>) result.get("EXCEPTID");
            allPersonId.addAll(exceptionPids);
            result.put("EXCEPTID", convertPersonId(exceptionPids, pidPersonIdMap));
        }
        // 如果有未录入或者异常数据，则进行特殊处理
        if (allPersonId.size() > 0) {
            // 人员名称拼接
            String personNames = PBSCertCommonHelper.getPersonName(allPersonId);
            // This overwrites the MSG set by verifyCertByPid whenever any unrecorded or
            // bad-signature person exists, including the NORMAL state where only unrecorded
            // persons were found.
            String errorMessage = ResManager.loadKDString("{0}许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。", "PBSCertCommonHelper_1", "opmc-pbs-business", new Object[]{personNames});
            result.put("MSG", errorMessage);
        }
        return result;
    }

    /**
     * 根据人员id集合，进行许可释放
     *
     * @param bizAppID  服务单据应用编码
     * @param bizObjID  服务单据编号
     * @param personIds 人员id集合
     */
    public static void releaseCertByPersonId(String bizAppID, String bizObjID, List<Long> personIds) {
        logger.info("kd.opmc.pbs.bussiness.license.PBSCertCommonHelper.releaseCertByPersonId: bizAppID={},bizObjID={},personIds={}", bizAppID, bizObjID, personIds);
        // 转换需要修改的人员id集合
        Map<Long, Long> personIdPidMap = convertPidByIds(personIds);
        List<Long> pids = personIdPidMap.values().stream().collect(Collectors.toList());
        // If no employee maps to a global person, the method returns quietly instead of letting
        // releaseCertByPid throw on an empty list.
        if (pids == null || pids.size() <= 0) {
            return;
        }
        // 进行许可释放
        releaseCertByPid(bizAppID, bizObjID, pids);
    }

    /**
     * 根据全局人员id集合，释放服务单据应用占用的证书
     *
     * @param bizAppID 服务单据应用编码
     * @param bizObjID 服务单据编号
     * @param pids     全局人员id集合
     */
    public static void releaseCertByPid(String bizAppID, String bizObjID, List<Long> pids) {
        // 参数校验
        validateParameter(bizAppID, bizObjID, pids);
        // 根据服务单据信息获取服务组件编号
        String groupId = getGroupId(bizAppID, bizObjID);
        // 加载已有的证书明细记录
        DynamicObject[] certDetails = loadCertDetail(groupId, pids);
        // 进行许可释放
        releaseCertDetails(certDetails);
        // Only the seat rows for these pids in the group are deleted; this path makes no call that
        // changes the license count.
        logger.info("kd.opmc.pbs.bussiness.license.PBSCertCommonHelper.releaseCertByPid: bizAppID={},bizObjID={},pids={}", bizAppID, bizObjID, pids);
    }

    /**
     * 通过人员id集合查询全局人员id
     *
     * @param employeeIds 人员id集合
     * @return Map<Long , Long> ---> Map<人员id， 对应全局人员指针id>
     */
    public static Map<Long, Long> convertPidByIds(List<Long> employeeIds) {
        if (employeeIds == null) {
            // A null list and a list over 100000 ids are rejected with KDBizException, while an
            // empty list goes on to the query and yields an empty map.
            throw new KDBizException("convertPidById parameter employeeId is null,please check!");
        } else {
            if (employeeIds.size() > 100000) {
                throw new KDBizException("convertPidById parameter employeeId size > 100000,please check!");
            }
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_employee");
        // Only the id and the referenced global person id are fetched; each employee id maps to
        // exactly one pid.
        DynamicObject[] employeeDys = serviceHelper.queryOriginalArray("id,globalperson.id",
                new QFilter("id", "in", employeeIds).toArray());
        Map<Long, Long> pidMap = new HashMap<>();
        if (employeeDys != null) {
            for (DynamicObject employee : employeeDys) {
                Long id = employee.getLong("id");
                Long globalPersonId = employee.getLong("globalperson.id");
                pidMap.put(id, globalPersonId);
            }
        }
        return pidMap;
    }

    /**
     * 许可信息每次检验成功，更新许可绑定内容
     *
     * @param groupId 服务组件id
     */
    public static void updateCertDetailShaStr(String groupId) {
        Map<String, String> map = HRCertCommonHelper.verifyCertCount(groupId);
        // When the license is forbidden, no signature is rewritten and the method returns early.
        if (StringUtils.equals(map.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            logger.info("kd.opmc.pbs.bussiness.license.PBSCertCommonHelper.updateCertDetailShaStr is FORBIDDEN!");
            return;
        }
        // Passing null pids loads every row in the group.
        DynamicObject[] certDetails = loadCertDetail(groupId, null);
        List<DynamicObject> rows = new ArrayList<>(certDetails.length);
        for (DynamicObject detail : certDetails) {
            String pidStr = detail.getString("pid");
            String sign = generateSignStr(pidStr, groupId);
            String shastr = detail.getString("shastr");
            // Each row is re-signed with the current account's salt, and only rows whose stored
            // value differs are written. For example, with 10 rows of which 3 were signed under
            // another salt, 3 rows are updated and later signature checks accept them.
            if (!StringUtils.equals(sign, shastr)) {
                detail.set("shastr", sign);
                detail.set("modifytime", new Date());
                rows.add(detail);
            }
        }
        if (!rows.isEmpty()) {
            PBS_CERTHELPER.updateDatas(rows.toArray(new DynamicObject[rows.size()]));
        }
        logger.info("kd.opmc.pbs.bussiness.license.PBSCertCommonHelper.updateCertDetailShaStr count is {}", rows.size());
    }

    /**
     * 根据PID查询人员名称
     *
     * @param personIds 全局人员id集合
     * @return 全局人员姓名字符串
     */
    public static String getPersonName(List<Long> personIds) {
        StringBuilder names = new StringBuilder();
        QFilter qFilter = new QFilter("id", "in", personIds);
        // The lookup matches hrpi_person by primary id with no version filter.
        DynamicObject[] personObjs = BusinessDataServiceHelper.load("hrpi_person", "id,name,number", qFilter.toArray());
        if (personObjs != null && personObjs.length > 0) {
            for (int i = 0; i < personObjs.length; i++) {
                names.append(personObjs[i].getString("name"));
                // Names are joined with the separator "、" in query-result order, not input order.
                // The result is an empty string when nothing matches.
                if (i != personObjs.length - 1) {
                    names.append("、");
                }
            }
        }
        return names.toString();
    }

    /**
     * 根据personId获取全局人员
     *
     * @param pids 全局人员id集合
     * @return 全局人员集合
     */
    public static Map<Long, DynamicObject> getPersonByPids(List<Long> pids) {
        Map<Long, DynamicObject> result = new HashMap<>(pids.size());
        // Matching is on personindexid, restricted to rows flagged as the current version.
        QFilter qFilter = new QFilter("personindexid", "in", pids);
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        DynamicObject[] personObjs = BusinessDataServiceHelper.load("hrpi_person", "id,personindexid,name,number", qFilter.toArray());
        if (personObjs != null && personObjs.length > 0) {
            for (DynamicObject dynamicObject : personObjs) {
                // The map is keyed by personindexid; if several current rows share one, the last
                // loaded wins.
                result.put(dynamicObject.getLong("personindexid"), dynamicObject);
            }
        }
        return result;
    }

    /**
     * 异常提示文案封装
     *
     * @param name 异常人员
     * @return 接格式化的后的文案格式
     */
    public static String getExceptionMsg(String name) {
        // This uses the same template and key as the message built in verifyCertByPersonId, with
        // the given name filling the placeholder.
        return ResManager.loadKDString("{0}许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。",
                "PBSCertCommonHelper_1", "opmc-pbs-business", new Object[]{name});
    }

    /**
     * 若pids为空，抛出异常
     */
    private static void validateParameter(String bizAppID, String bizObjID, List<Long> pids) {
        // Only pids is checked; bizAppID and bizObjID are accepted as given.
        if (pids == null || pids.size() == 0) {
            throw new KDBizException("Call parameter pids is null or empty,please check!");
        }
    }

    /**
     * 根据服务单据信息获取服务组件编号
     */
    private static String getGroupId(String appId, String formId) {
        // Every pid-based flow keys its seat rows by this group id, so two forms that map to the
        // same group share one set of seats.
        return HRCertCommonHelper.getGroupIdByBizObjID(appId, formId);
    }

    /**
     * 生成签名字符串 groupId+accountId对签名数据进行加盐
     */
    private static String generateSignStr(String pidStr, String groupId) {
        RequestContext requestContext = RequestContext.get();
        String accountId = requestContext.getAccountId();
        // The salt is "groupId-accountId", for example group G1 and account A give "G1-A". A row
        // signed under one account therefore fails the check under another.
        String salt = MessageFormat.format("{0}-{1}", groupId, accountId);
        // The same pid, group and account always produce the same value, which is what lets
        // checkSignStr recompute and compare.
        return HRBizCertSignHelper.getSignData(pidStr, salt);
    }

    /**
     * 批量校验签名字符串，返回签名异常的明细
     */
    private static DynamicObject[] batchCheckSignStr(DynamicObject[] certDetails) {
        // The result is null only for null input; otherwise it is an array that may be empty,
        // which is why callers test both null and length.
        DynamicObject[] exceptionCertDetails = null;
        if (certDetails != null) {
            List<DynamicObject> exceptionCertList = new ArrayList<>(certDetails.length);
            for (DynamicObject certDetail : certDetails) {
                if (!checkSignStr(certDetail)) {
                    exceptionCertList.add(certDetail);
                }
            }
            exceptionCertDetails = exceptionCertList.toArray(new DynamicObject[0]);
        }
        return exceptionCertDetails;
    }

    /**
     * 校验签名字符串是否正确
     */
    private static boolean checkSignStr(DynamicObject certDetail) {
        // 取出人员pid和已存的签名字符串
        long pid = certDetail.getLong("pid");
        String pidStr = String.valueOf(pid);
        // The expected signature is rebuilt from the row's own pid and group, not from the
        // caller's group.
        String groupId = certDetail.getString("groupid");
        String oldShaStr = certDetail.getString("shastr");
        // 重新生成签名字符串
        String newShaStr = generateSignStr(pidStr, groupId);
        logger.error("kd.opmc.pbs.bussiness.license.PBSCertCommonHelper.checkSignStr pid={}", pid);
        // StringUtils.equals treats two nulls as equal and a null against a value as a mismatch.
        return StringUtils.equals(newShaStr, oldShaStr);
    }

    /**
     * 加载已有的证书明细记录，并根据指定pids进行查询
     */
    private static DynamicObject[] loadCertDetail(String groupId, List<Long> pids) {
        String selectProperties = "id,pid,groupid,shastr,holdtime,modifytime";
        QFilter groupFilter = QFilter.of("groupid=?", groupId);
        // A null or empty pids list falls through to loading every row of the group, not none.
        if (pids != null && pids.size() > 0) {
            QFilter pidFilter = new QFilter("pid", "in", pids);
            QFilter[] qFilters = new QFilter[]{pidFilter, groupFilter};
            return PBS_CERTHELPER.load(selectProperties, qFilters);
        } else {
            DynamicObject[] objects = PBS_CERTHELPER.load(selectProperties, groupFilter.toArray());
            return objects;
        }
    }

    /**
     * 插入占用证书记录
     *
     * @param pids    指定的pids
     * @param groupId 服务组件编号
     */
    private static void batchInsertCertDetails(List<Long> pids, String groupId) {
        if (pids != null && pids.size() > 0) {
            // 批量获取ID
            long[] pkIds = IDService.get().genLongIds(pids.size());
            // 批量生成证书明细数据
            DynamicObject[] certDetails = new DynamicObject[pids.size()];
            for (int i = 0; i < pids.size(); i++) {
                DynamicObject certDetail = PBS_CERTHELPER.generateEmptyDynamicObject();
                // A new row's holdtime equals its modifytime; later touches change only
                // modifytime.
                Date currentDate = new Date();
                certDetail.set("id", pkIds[i]);
                certDetail.set("pid", pids.get(i));
                // The signature is generated with the caller's group and the current account,
                // matching what checkSignStr will recompute for this row.
                certDetail.set("shastr", generateSignStr(String.valueOf(pids.get(i)), groupId));
                certDetail.set("groupid", groupId);
                certDetail.set("holdtime", currentDate);
                certDetail.set("modifytime", currentDate);
                certDetails[i] = certDetail;
            }
            PBS_CERTHELPER.save(certDetails);
        }
    }

    /**
     * 更新证书占用记录中人员修改时间
     *
     * @param certDetails 证书明细集合
     */
    private static void batchUpdateUsedCertDetails(DynamicObject[] certDetails) {
        if (certDetails != null && certDetails.length > 0) {
            // 批量更新修改时间
            for (DynamicObject certDetail : certDetails) {
                // The passed objects are changed in place, so callers see the new modifytime.
                certDetail.set("modifytime", new Date());
            }
            PBS_CERTHELPER.updateDatas(certDetails);
        }
    }

    /**
     * 根据ID删除证书占用记录
     *
     * @param certDetails 证书占用记录动态实体集合
     */
    private static void releaseCertDetails(DynamicObject[] certDetails) {
        if (certDetails != null && certDetails.length > 0) {
            // 获取待删除的ID
            List<Long> preDeleteDetailPks = Arrays.stream(certDetails).map(row -> row.getLong("id")).collect(Collectors.toList());
            PBS_CERTHELPER.delete(preDeleteDetailPks.toArray());
        }
    }

    /**
     * 获取人员id集合-证书表中人员
     *
     * @param sourcePids 源人员id
     * @param existPids  证书表记录
     * @return 差异结果
     */
    private static List<Long> getUnCertDetailDiffPids(List<Long> sourcePids, DynamicObject[] existPids) {
        List<Long> resultPidList = new ArrayList<>(sourcePids);
        // removeAll drops every occurrence of a pid that has a row but keeps the order and
        // duplicates of the rest. For example, [1,2,2,3] minus rows for 2 gives [1,3], and [1,1,3]
        // with no rows gives [1,1,3], which counts 1 twice.
        resultPidList.removeAll(getPidByCertDetail(existPids));
        return resultPidList;
    }

    /**
     * 由证书实体数组获取PID集合
     *
     * @param certDetail 证书动态实体数组
     * @return 证书动态实体数组中的PID集合
     */
    private static List<Long> getPidByCertDetail(DynamicObject[] certDetail) {
        if (certDetail == null) {
            // A null array yields an immutable empty list, so callers must not add to it.
            return Collections.emptyList();
        }
        return Arrays.stream(certDetail).map(row -> row.getLong("pid")).collect(Collectors.toList());
    }

    /**
     * 逆转化人员id
     *
     * @param pids           全局人员id集合
     * @param pidPersonIdMap 全局人员id与人员id对应关系
     * @return 人员id集合
     */
    private static List<Long> convertPersonId(List<Long> pids, Map<Long, Long> pidPersonIdMap) {
        List<Long> list = Collections.emptyList();
        // Empty or null input returns an immutable empty list. A pid missing from the map becomes
        // a null entry at its position.
        if (pids != null && pids.size() > 0) {
            list = new ArrayList<>(pids.size());
            for (Long row : pids) {
                list.add(pidPersonIdMap.get(row));
            }
        }
        return list;
    }

    /**
     * 许可相关的告警提示
     *
     * @param appId    区分服务单据应用
     * @param formId   区分服务单据
     * @param formView 界面视图
     */
    public static void showWarningOrErrorTip(String appId, String formId, IFormView formView) {
        // This is a state-only check without a count, so it shows the current license level and
        // does not test any new demand.
        Map<String, String> map = verifyCertCount(appId, formId);
        String infoType = map.get("infoType");
        String noticeType = null;
        if (StringUtils.equals(infoType, HRCertPromptInfoTypeEnum.WARNING.getName())) {
            noticeType = HRCertNoticeTypeEnum.WARNING.getName();
        }
        if (StringUtils.equals(infoType, HRCertPromptInfoTypeEnum.EXCEED.getName())) {
            noticeType = HRCertNoticeTypeEnum.EXCEED.getName();
        }
        if (StringUtils.equals(infoType, HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            noticeType = HRCertNoticeTypeEnum.FORBIDDEN.getName();
        }

        // NORMAL, or any prompt type other than the three matched above, opens no form.
        if (noticeType != null) {
            formView.showForm(HRCertCommonHelper.getFormShowParameter(noticeType, null, null));
        }
    }

    /**
     * 校验许可
     *
     * @param appId  区分服务单据应用
     * @param formId 服务单据编号
     * @return 校验结果map
     */
    public static Map<String, String> verifyCertCount(String appId, String formId) {
        // This is a thin pass-through to the two-argument state check, used by
        // showWarningOrErrorTip.
        return HRCertCommonHelper.verifyCertCount(appId, formId);
    }

    /**
     * The returned text is an HTML fragment shown on the forbidden notice.
     */
    public static String getForbiddenHtmlMessage() {
        return ResManager.loadKDString("<p>许可占用数量<font color=\"#FB2323\"> 已超出 </font>购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量。</p>",
                "PBSCertCommonHelper_2", "opmc-pbs-business", new Object[0]);
    }

    public static String getWarningHtmlMessage() {
        return ResManager.loadKDString("<p>许可占用数量<font color=\"#FF5F1F\"> 即将达到 </font>购买数量上限，请联系系统管理员及时补充许可购买数量。</p>"
                , "PBSCertCommonHelper_3", "opmc-pbs-business", new Object[0]);
    }

    public static String getExceedHtmlMessage() {
        return ResManager.loadKDString("<p>许可占用数量<font color=\"#FF5F1F\"> 已超过 </font>购买数量上限，请联系系统管理员及时补充许可购买数量。</p>",
                "PBSCertCommonHelper_4", "opmc-pbs-business", new Object[0]);
    }

    public static String getMulPersonErrorHtmlMessage(String names) {
        // The {0} placeholder receives the already-joined person names inside the bordered
        // paragraph.
        return ResManager.loadKDString("<p><font color=\"#FF5F1F\">许可校验异常</font>，无法执行该操作，请联系系统管理员确认许可信息：</p><p style=\"border: 1px solid #EEEEEE; font-size: 12px; color: #666666; border-radius: 2px; padding: 5px;\">{0}</p>",
                "PBSCertCommonHelper_5", "opmc-pbs-business", new Object[]{names});
    }

    /**
     * @Description: 判断PBS服务是否过期
     * @return : Boolean false 未过期 true 过期
     */
    public static Boolean isLicenseExpired() {
        // 判断License是否过期
        return LicenseServiceHelper.isLicenseVerificationTime("HR_OPMC");
    }
}
