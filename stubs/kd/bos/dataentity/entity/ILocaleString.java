/* Stand-in of the platform's multilingual text interface, for building and running the module here. */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {
}
