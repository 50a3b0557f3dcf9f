/* Stand-in of the HR platform's licence notice kinds, for building and running the module here. */
package kd.hr.hbp.bussiness.cert;

public enum HRCertNoticeTypeEnum {
    WARNING("warning"),
    EXCEED("exceed"),
    FORBIDDEN("forbidden");

    private final String name;

    HRCertNoticeTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
