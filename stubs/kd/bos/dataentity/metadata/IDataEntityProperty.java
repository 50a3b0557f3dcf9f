/* Stand-in of the platform's entity property, for building and running the module here. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
