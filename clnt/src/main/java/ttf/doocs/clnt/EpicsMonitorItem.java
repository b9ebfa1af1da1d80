package ttf.doocs.clnt;

import gov.aps.jca.CAException;
import gov.aps.jca.Channel;
import gov.aps.jca.Monitor;
import gov.aps.jca.event.MonitorEvent;
import gov.aps.jca.event.MonitorListener;

/**
 * A channel access monitor on an EPICS channel. The server pushes each change; it reaches result
 * through EqCall.Epics2Doocs and then the callback. This item is not polled by Monitoring.
 */
public class EpicsMonitorItem extends MonitorItem implements MonitorListener {
    private Channel channel;
    private Monitor monitor;

    /**
     * connects the channel of the shared context and starts the monitor
     * 
     * @return 1 on success, 0 on failure
     */
    public int setMonitor(String channelName) {
        try {
            channel = EqCall.context.createChannel(channelName);
            EqCall.context.pendIO(1.0);
            monitor = channel.addMonitor(Monitor.VALUE, this);
            EqCall.context.flushIO();
            return 1;
        } catch (Exception e) {
            synchronized (this) {
                result.error(106, "EPICS_ERROR: " + e.getMessage());
            }
            return 0;
        }
    }

    public void monitorChanged(MonitorEvent ev) {
        if (!update)
            return;
        synchronized (this) {
            if (ev.getStatus().isSuccessful()) {
                result.error(0);
                EqCall.Epics2Doocs(result, ev.getDBR());
            } else
                result.error(106, "EPICS_ERROR: " + ev.getStatus().getMessage());
        }
        if (callBackFct != null)
            callBackFct.dataCallback(result, userDataObj);
        // A one-shot monitor stops after its first good read.
        if (once && result.error() == 0)
            cancel();
    }

    /**
     * stops the monitor; the channel stays connected
     */
    public void cancel() {
        update = false;
        try {
            if (monitor != null)
                monitor.clear();
            monitor = null;
            EqCall.context.flushIO();
        } catch (CAException e) {
            System.out.println("EPICS cancel: " + e.getMessage());
        }
    }

    /**
     * stops the monitor and drops the channel
     */
    public void destroy() {
        cancel();
        try {
            if (channel != null)
                channel.destroy();
            channel = null;
        } catch (CAException e) {
            System.out.println("EPICS destroy: " + e.getMessage());
        }
    }
}
