/*
 * Works out which records of a given entity a set of admin orgs may use, based on the orgs listed
 * in each record's org entries. getUpperOrgBoidsByOrgIds walks up the org structure in three
 * steps: it reads the orgs' boids, then reads the structure long numbers of those boids and splits
 * them into structure numbers, then collects the boids of all orgs bearing those numbers.
 * getPermittedIdsByOrg calls it once, then matches each entry either against that upper set or
 * against the given ids directly.
 */
package kd.opmc.pbs.business.domain.authorized;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AuthorizedDomainService {
    private static final Log LOG = LogFactory.getLog(AuthorizedDomainService.class);
    /**
     * Runs three queries against haos_adminorg and returns an empty set as soon as any stage
     * yields nothing, including when orgIds is null or empty.
     */
    public Set<Long> getUpperOrgBoidsByOrgIds(List<Long> orgIds) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return Collections.emptySet();
        }

        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorg");

        QFilter idFilter = new QFilter("id", "in", orgIds);
        DynamicObject[] orgArray = adminOrgHelper.query("boid", new QFilter[]{idFilter});

        Set<Long> boidSet = new HashSet<>();
        for (DynamicObject org : orgArray) {
            Long boid = org.getLong("boid");
            // Null or zero boids are dropped, so orgs without a boid never reach the second query.
            if (boid != null && boid != 0L) {
                boidSet.add(boid);
            }
        }

        if (boidSet.isEmpty()) {
            return Collections.emptySet();
        }

        QFilter boidFilter = new QFilter("id", "in", boidSet);
        DynamicObject[] boidOrgArray = adminOrgHelper.query("structlongnumber", new QFilter[]{boidFilter});
        Set<String> structNumberSet = new HashSet<>();
        for (DynamicObject org : boidOrgArray) {
            String structLongNumber = org.getString("structlongnumber");
            if (structLongNumber != null && !structLongNumber.isEmpty()) {
                // Splits on '!' and skips empty pieces: for example, "A!B!C" gives A, B and C, and
                // "!A!!B" gives A and B.
                String[] parts = structLongNumber.split("!");
                for (String part : parts) {
                    if (part != null && !part.isEmpty()) {
                        structNumberSet.add(part);
                    }
                }
            }
        }
        if (structNumberSet.isEmpty()) {
            return Collections.emptySet();
        }

        QFilter structNumberFilter = new QFilter("structnumber", "in", structNumberSet);
        DynamicObject[] upperOrgArray = adminOrgHelper.query("boid", new QFilter[]{structNumberFilter});
        Set<Long> resultBoidSet = new HashSet<>();
        for (DynamicObject org : upperOrgArray) {
            Long boid = org.getLong("boid");
            if (boid != null && boid != 0L) {
                resultBoidSet.add(boid);
            }
        }
        LOG.info("AuthorizedDomainService.getUpperOrgBoidsByOrgIds resultBoidSet: {}" + resultBoidSet);
        return resultBoidSet;
    }

    /**
     * Loads every record with status C and enable 1, then keeps a record's id as soon as any one
     * of its org entries matches.
     */
    public Set<Long> getPermittedIdsByOrg(String entityName, List<Long> adminOrgIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        DynamicObject[] dyns = helper.loadDynamicObjectArray(new QFilter[]{statusFilter,enableFilter});
        Set<Long> upperOrgBoids = getUpperOrgBoidsByOrgIds(adminOrgIds);
        Set<Long> permittedIds = new HashSet<>();
        for (DynamicObject dy : dyns) {
            Long id = dy.getLong("id");
            DynamicObjectCollection orgEntries = dy.getDynamicObjectCollection("orgentryentity");
            if (orgEntries == null ) {
                continue;
            }
            for (DynamicObject entry : orgEntries) {
                Long orgId = entry.getLong("orgbasedata.id");
                if ( orgId == 0L) {
                    continue;
                }
                // An entry with iscontainlower matches when its org is in the upper boid set
                // derived from the given orgs. Any other entry matches only when its org is
                // exactly one of adminOrgIds.
                boolean isContainLower = entry.getBoolean("iscontainlower");
                if (isContainLower) {
                    if (upperOrgBoids.contains(orgId)) {
                        permittedIds.add(id);
                        break;
                    }
                } else {
                    if (adminOrgIds.contains(orgId)) {
                        permittedIds.add(id);
                        break;
                    }
                }
            }
        }
        LOG.info("AuthorizedDomainService.getPermittedIdsByOrg permittedIds: {}" + permittedIds);
        return permittedIds;
    }
}
