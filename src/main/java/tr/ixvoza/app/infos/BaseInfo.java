/*
 * Empty base class with only a public no-argument constructor; it adds no fields or behaviour.
 */
package tr.ixvoza.app.infos;

/**
 * Common base of the models read from the API with Gson; lists of any model can be handled as
 * lists of BaseInfo (adapters, search results).
 */
public class BaseInfo {

    public BaseInfo() {
    }
}
