/*
 * Receives TINE link updates for one monitor: a nonzero link status marks the monitor failed and
 * stores the link's error in result, otherwise the output data is converted into result and handed
 * to the user callback.
 */
package ttf.doocs.clnt;

import de.desy.tine.client.TLink;
import de.desy.tine.client.TLinkCallback;
import de.desy.tine.dataUtils.TDataType;

public class TineMonitorItem extends MonitorItem implements TLinkCallback {
	TLink link;

	  public void callback(TLink link) {
		    TDataType dout;
		    int err = 0;

		    dout = link.getOutputDataObject();
		    err = link.getLinkStatus();
		    if (err != 0) {
		      status = false;
		      // Locking the item matches the lock readers take before copying result.
		      synchronized (this) {
		        result.error(err, link.getLastError());
		      }
		    } else {
		      synchronized (this) {
		        result.error(0);
		        EqCall.Tine2Doocs(dout, result, first);
		      }
		      if (callBackFct != null) {
		        // does it an event driven monitor?
		        if (callBackFct instanceof EqCallback)
		          callBackFct.dataCallback(result, userDataObj);
		      }
		    }

		    // A one-shot monitor stops updating only after an error-free read.
		    if (once && (result.error() == 0)) {
		      update = false;
		    }
		  }

		  protected void finalize() throws Throwable {
		    super.finalize();
		  }

}
