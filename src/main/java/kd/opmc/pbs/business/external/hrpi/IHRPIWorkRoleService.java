/*
 * Declares superior and main-charge lookups that all take lists of Long ids. The superior queries
 * return per-key lists of field maps; the main-charge query returns a flat list.
 */
package kd.opmc.pbs.business.external.hrpi;

import java.util.List;
import java.util.Map;

/**
 * @description: hrpi对外直接上级查询接口
 */
public interface IHRPIWorkRoleService {
    String IHRPI_WORKROLE_SERVICE = "IHRPIWorkRoleService";


    /**
     *根据任职经历id获取直接上级信息
     * @param depempIds 任职经历表id
     * @return 信息Map
     */
    Map<Long,List<Map<String,Object>>> getDirectSuperiorByDepempId(List<Long> depempIds);


    /**
     * Same per-key result shape as getDirectSuperiorByDepempId, but it takes plain ids instead of
     * employment record ids.
     */
    Map<Long,List<Map<String,Object>>> getDirectSuperior(List<Long> ids);

    List<Map<String,Object>> getMainChargeInfoByOrg(List<Long> ids);


    Map<Long,List<Map<String,Object>>>getInDirectSuperior(List<Long> ids);


}
