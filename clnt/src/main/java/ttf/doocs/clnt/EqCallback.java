package ttf.doocs.clnt;

/**
 * Receives the data of a monitor each time it is refreshed.
 */
public interface EqCallback {
    void dataCallback(EqData data, Object userData);
}
