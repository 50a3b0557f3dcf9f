/*
 * Tips that the hrcs app configures on form controls and fields: for one key of a form, with or
 * without the form's data, or for many controls of many forms at once (form id to control key to
 * tip texts; an empty key set asks for all controls of that form).
 */
package kd.opmc.pbs.business.external.hrcs;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public interface IHRCSTipService {

    List<String> getTips(String formId, String key);

    List<String> getTips(String formId, String key, DynamicObject dataModel);

    Map<String, Map<String, Set<String>>> getTips(Map<String, Set<String>> controlMap, Map<String, DynamicObject> dataModelMap);
}
