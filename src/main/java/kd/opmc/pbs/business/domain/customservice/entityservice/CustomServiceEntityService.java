/*
 * Entity service for the pbs_customservice form; it is the only data access for looking up one
 * enabled custom service record by id. It exposes its helper to the shared base class.
 */
package kd.opmc.pbs.business.domain.customservice.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

public class CustomServiceEntityService extends BaseOpmcEntityService {
	private static final Log LOG = LogFactory.getLog(CustomServiceEntityService.class);

	/**
	 * One shared helper bound to pbs_customservice; the base class also uses it through
	 * getServiceHelper.
	 */
	private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper(
			"pbs_customservice");

	@Override
	protected HRBaseServiceHelper getServiceHelper() {
		return HELPER;
	}

	public DynamicObject queryCustomServiceByPk(Long id){
		// Loads only the fields needed for a remote call. A record is returned only when both its
		// id matches and enable is "1", so a disabled or missing record gives whatever queryOne
		// returns for no match.
		return HELPER.queryOne("id , number , name , cloudid , appid , servicename , method",new QFilter[]{
				new QFilter("id","=",id),
				new QFilter("enable","=","1")
		});
	}
}
