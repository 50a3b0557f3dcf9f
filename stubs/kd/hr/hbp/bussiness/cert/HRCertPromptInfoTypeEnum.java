/* Stand-in of the HR platform's licence check outcomes, for building and running the module here. */
package kd.hr.hbp.bussiness.cert;

public enum HRCertPromptInfoTypeEnum {
    WARNING("WARNING"),
    EXCEED("EXCEED"),
    FORBIDDEN("FORBIDDEN");

    private final String name;

    HRCertPromptInfoTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
