package ttf.doocs.clnt;

/**
 * Reply of a DOOCS set (proc 2): the status; laid out as a get reply.
 */
public class set_results extends get_results {
}
