package ttf.doocs.clnt;

/**
 * Reply of a DOOCS names call (proc 3): the names; laid out as a get reply.
 */
public class name_results extends get_results {
}
