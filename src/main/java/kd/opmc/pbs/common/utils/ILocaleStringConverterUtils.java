/*
 * Turns a multilingual value read from an ORM object into a detached LocaleString, with every
 * language it holds, that a bean can keep and change without touching the object it came from.
 */
package kd.opmc.pbs.common.utils;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 多语言转换工具类
 */
public class ILocaleStringConverterUtils {

    public static LocaleString ormLocaleStringToLocaleString(LocaleString ormLocaleString) {
        if (null == ormLocaleString) {
            return null;
        }
        LocaleString localeString = new LocaleString();
        localeString.putAll(ormLocaleString);
        return localeString;
    }
}
