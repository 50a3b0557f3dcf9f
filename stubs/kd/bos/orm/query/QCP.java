/* Stand-in of the platform's filter operator names, for building and running the module here. */
package kd.bos.orm.query;

public final class QCP {

    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
    public static final String not_in = "not in";

    private QCP() {
    }
}
