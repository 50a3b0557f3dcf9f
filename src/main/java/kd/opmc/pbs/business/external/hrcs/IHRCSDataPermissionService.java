/*
 * Declares data-permission queries for a user, app, entity number and permission item. One returns
 * Boolean results keyed by object for the given filters; the other returns the rule as a single
 * QFilter.
 */
package kd.opmc.pbs.business.external.hrcs;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface IHRCSDataPermissionService {
    Map<Object, Boolean> matchDataRule(long userId, String appId, String entityNumber, String permItemId, QFilter[] filters, Map<String, Object> paramMap);

    QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId, Map<String, Object> paramMap);
}
