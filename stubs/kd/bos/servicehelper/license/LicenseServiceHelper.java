/* Stand-in of the platform's licence service, for building and running the module here. */
package kd.bos.servicehelper.license;

/** There is no licence here: the verification time of every product has been reached. */
public class LicenseServiceHelper {

    public static Boolean isLicenseVerificationTime(String productCode) {
        return Boolean.TRUE;
    }
}
