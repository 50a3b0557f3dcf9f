/*
 * Decides whether message sending is turned off. It reads the custom service record registered
 * under MESSEAGE_SEND and, if one is configured, calls the service it names. The answer comes from
 * that remote service, not from local data.
 */
package kd.opmc.pbs.business.domain.customservice.service;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.application.impl.mq.StartProcessConsumer;
import kd.opmc.pbs.business.domain.customservice.entityservice.CustomServiceEntityService;
import kd.opmc.pbs.business.domain.customservice.enums.CustomServiceEnum;
import kd.opmc.pbs.business.domain.flowscan.entityservice.BatchStartEvalEntityService;

public class CustomSerService {
	private static final Log LOG = LogFactory.getLog(BatchStartEvalEntityService.class);
	/**
	 * 根据维护的插件，判断调用远程调用
	 * @return boolean
	 **/
	public boolean whetherDisableMessageSend() {
		CustomServiceEntityService customServiceEntityService = new CustomServiceEntityService();
		// Looks up the single record whose id is the enum value; it is null when no enabled record
		// exists.
		DynamicObject customServiceDy = customServiceEntityService.queryCustomServiceByPk(CustomServiceEnum.MESSEAGE_SEND.getValue());
		// With no enabled configuration, sending is never disabled.
		if (Objects.isNull(customServiceDy)) {
			return false;
		}
		String cloudid = customServiceDy.getString("cloudid");
		String appid = customServiceDy.getString("appid");
		String serviceName = customServiceDy.getString("servicename");
		String method = customServiceDy.getString("method");

		// All four routing fields must be non-empty; a record missing any of them is treated as no
		// configuration, and false is returned.
		if (HRStringUtils.isEmpty(cloudid) || HRStringUtils.isEmpty(appid)
				|| HRStringUtils.isEmpty(serviceName)|| HRStringUtils.isEmpty(method)){
			return false;
		}

		try {
			// Calls the configured service with no arguments and unboxes its result. A null or
			// non-Boolean result fails inside the try block and is handled like any other failure.
			return (Boolean) HRMServiceHelper.invokeBizService(cloudid, appid, serviceName,
					method, new Object[0]);
		} catch (Exception e) {
			LOG.error("whetherDisableMessageSend Exception : [{}]", e.getMessage());
			// Every failure is logged and rethrown wrapped in a KDException, so a broken remote
			// service stops the caller instead of defaulting to false.
			throw new KDException(e, new ErrorCode(StartProcessConsumer.class.getName(), e.getMessage()), new Object[0]);
		}
	}

}
