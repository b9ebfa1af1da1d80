package ttf.doocs.clnt;

/**
 * Request of an ENS names call (proc 2): the address with its wildcard; laid out as a get request.
 */
public class ens_name_param extends get_param {
}
