/*
 * Preset pbs_customservice rows by id: the services a customer may plug in.
 */
package kd.opmc.pbs.business.domain.customservice.enums;

/**
 * 自定义服务
 */
public enum CustomServiceEnum {
    MESSEAGE_SEND(1733640000000000001L);   //消息发送

    private final Long value;

    CustomServiceEnum(Long value) {
        this.value = value;
    }

    public Long getValue() {
        return value;
    }
}
