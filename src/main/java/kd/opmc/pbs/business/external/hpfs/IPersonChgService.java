/*
 * Declares summary and detail lookups of person change information, both keyed by a change record
 * id.
 */
package kd.opmc.pbs.business.external.hpfs;

import java.util.Map;

public interface IPersonChgService {

    Map<String, Object> getChgInfoByRecordId(Long recordId);

    Map<String, Object> getChgInfoDetailByRecordId(Long recordId);


}
