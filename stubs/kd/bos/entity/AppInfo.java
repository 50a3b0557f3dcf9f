/* Stand-in of the platform's app metadata, for building and running the module here. */
package kd.bos.entity;

/** An app; here its id is its number. */
public class AppInfo {

    private final String number;

    public AppInfo(String number) {
        this.number = number;
    }

    public String getId() {
        return number;
    }
}
