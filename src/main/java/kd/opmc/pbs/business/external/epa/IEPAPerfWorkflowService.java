/*
 * Declares one batch lookup returning a DynamicObject array for a list of vId values.
 */
package kd.opmc.pbs.business.external.epa;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IEPAPerfWorkflowService {

    DynamicObject[] getPerfWorkflowsByVid(List<Long> vId);
}
