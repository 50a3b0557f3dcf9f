/* Stand-in of the platform's resource manager, for building and running the module here. */
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

/** No translations here: the given text is the resource, with {0}.. filled from the args where given. */
public class ResManager {

    public static String loadKDString(String text, String resId, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    public static LocaleString getLocaleString(String text, String resId, String project) {
        return new LocaleString(text);
    }
}
