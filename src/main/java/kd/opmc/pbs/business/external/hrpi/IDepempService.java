/*
 * Declares queries over employment records. Single lookups by depemp, emp-orgrel or
 * data-emp-orgrel id return field maps; a batch load returns DynamicObjects. Two queries take
 * parameter maps laid out as their comments show, one listing records per person number and date
 * and the other grouping by admin org with paging.
 */
package kd.opmc.pbs.business.external.hrpi;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 任职经历共享接口
 */
public interface IDepempService {

    /**
     * Remote service name constant that every implementer of this interface inherits as a public
     * static final field.
     */
    String HRPI_DEPEMP_SERVICE = "IHRPIDepempService";


    Map<String, Object> getDepemp(Long depempId);


    /**
     * Returns String-keyed Long ids for one employee id.
     */
    Map<String, Long> getDepempIds(Long empId);

    /**
     * 根据任职表详情ID获取任职相关信息
     * @param empOrgrelId 任职详情Id
     * @return 返回值
     */
    Map<String, Object> getEmpOrgrel(Long empOrgrelId);

    /**
     * 根据任职经历数据表ID获取任职相关信息
     * @param dataEmpOrgrelId 任职经历数据表Id
     * @return 返回值
     */
    Map<String, Object> getDataEmpOrgrel(Long dataEmpOrgrelId);


    /**
     * Takes a list of ids and returns DynamicObject records, unlike the single-id lookups above,
     * which return field maps.
     */
    List<DynamicObject> listDataEmpOrgrelDys(List<Long> idList);


    /**
     *获取指定人员的任职经历
     *  queryParams:
     *     "selectProperties" : [],
     *     "empOrgRelList" :[
     *        {
     *          "number" :"TEST001"
     *         ,"date" : "2020-09-30"
     *         },
     *     ,{
     *          "number" :"TEST002"
     *          "date" : "2020-09-30"
     *      }
     * ]
     */
    Map<String, Object> listDepEmpInfo(List<Map<String,Object>> queryParam);


    /**
     * 查询人员与企业组织关系，以组织为分组
     * queryParams:
     *     "selectProperties":[],
     *
     *      "custfilter":{
     *      "depempNumbers":["J7L6XG8W8I"]
     * 	,"adminOrgNumbers":["BM000013","BM000001","100"]
     * 		,"disableAll" : true
     *      },
     *      "page":{
     *        "pageIndex":1,
     *        "pageSize":10
     *     }
     */
    Map<String, Object> listEmpOrgRelGroup(Map<String,Object> queryParam);

}
