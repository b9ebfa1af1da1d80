package ttf.doocs.clnt;

/**
 * The one object that all EqCall instances lock while they ask the ENS or write to TINE.
 */
public class EqCallSingleton {
    private static final EqCallSingleton singleton = new EqCallSingleton();

    private EqCallSingleton() {
    }

    public static EqCallSingleton getSingleton() {
        return singleton;
    }
}
