package ttf.doocs.clnt;

/**
 * Request of a DOOCS names call (proc 3): the address with its wildcard; laid out as a get request.
 */
public class name_param extends get_param {
}
