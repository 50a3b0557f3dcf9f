/* Stand-in of the platform's multilingual text, for building and running the module here. */
package kd.bos.dataentity.entity;

import java.util.HashMap;

/**
 * Text per language code. The current language here is always zh_CN; a missing value falls back to
 * the first language that has one.
 */
public class LocaleString extends HashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    static final String LANG = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(LANG, value);
    }

    public String getLocaleValue() {
        String value = get(LANG);
        if (value == null) {
            for (String v : values()) {
                if (v != null) {
                    return v;
                }
            }
        }
        return value;
    }

    public String getLocaleValue_zh_CN() {
        return get(LANG);
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
