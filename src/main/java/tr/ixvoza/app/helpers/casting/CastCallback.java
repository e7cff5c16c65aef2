/*
 * Marker interface with no methods. CastPlayerManager receives an instance of it when it is
 * created or re-initialised.
 */
package tr.ixvoza.app.helpers.casting;

public interface CastCallback {
}
