/* Stand-in of the platform's code rule, for building and running the module here. */
package kd.bos.coderule.api;

/** The code rule of one entity. */
public class CodeRuleInfo {

    private final String entityNumber;

    public CodeRuleInfo(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
