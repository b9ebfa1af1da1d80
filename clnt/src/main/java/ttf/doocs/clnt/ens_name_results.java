package ttf.doocs.clnt;

/**
 * Reply of an ENS names call (proc 2): the names; laid out as a get reply.
 */
public class ens_name_results extends get_results {
}
