package ttf.doocs.clnt;

/**
 * Request of a DOOCS set (proc 2): the address and the data to write; laid out as a get request.
 */
public class set_param extends get_param {
}
