/*
 * Constants shared by the module. AREA_ID is the id of the indicator-library area, used as the
 * area filter on pbs_areafieldreg.
 */
package kd.opmc.pbs.common.constants;

/**
 * 绩效公共常量
 */
public class PbsCommonConstants {

    /** 指标库领域id */
    public static final Long AREA_ID = 1732780158254941184L;
}
