/*
 * Generic query result callback, with overloads for a single T1 and for a List of T1.
 */
package app.norvator.tv.online.listeners;

import java.util.List;

public interface ProductAQueryListener<T1> {

    public void onCompleted(T1 data);

    public void onCompleted(List<T1> data);
}
