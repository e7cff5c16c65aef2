package app.norvator.tv.online.ds.listeners;

import java.util.List;

public interface ReplayCompleteListener<T1> {
    /**
     * The callback method when the replay query is done.
     *
     * @param result result of query
     */
    void onCompleted(List<T1> result);

    void onCompleted(T1 result);

    /**
     * Error path. The payload is untyped, so implementers must inspect it themselves.
     */
    void onError(Object result);
}
