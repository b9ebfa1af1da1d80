package ttf.doocs.clnt;

import de.desy.tine.client.TLink;
import de.desy.tine.client.TLinkCallback;
import de.desy.tine.dataUtils.TDataType;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One thread polls all DOOCS monitors every delay ms. TINE and EPICS items share the same list,
 * but their own callbacks refresh them, so updateData only counts them.
 */
public class Monitoring extends Thread implements Runnable {
	/** debug flags */
	private static boolean monDebug = false;
	/** EqCall instance used to read the DOOCS data */
	private EqCall eq;
	/** we refresh all registered monitors periodically */
	private int delay;
	/** list of all registered monitors */
	public static final ArrayList comp = new ArrayList();	
	
	private static long lastPrint;
	/**
	 * Set by run() on every pass. Registration checks the thread again when this is more than 10 s
	 * old.
	 */
	private static long lastRun;
	private static boolean threadIsRunning = false;
	
	
	public Monitoring(EqCall eq) {
		this.eq = eq;
		// Default polling period in ms. Option 16 of set_option changes it, with a minimum of 10.
		delay = 33;
	}
	
	/*
	 * Registering of DOOCS (RPC) monitor
	 */
	public int get_monitor(EqAdr adr, EqData id, EqData result, ENSinfo info,
			int mode, float rate, EqCallback fct, Object user_data) {
	
		// An item with the identical address object is reused, not added a second time.
		MonitorItem existing = null;
		
		synchronized(comp) {
			// step through entire list of registered monitors
			int n = comp.size();
			for (int i=0; i < n; i++) {
				MonitorItem item = (MonitorItem) comp.get(i);
				boolean found = false;
				// Without a callback, any item with the same address text matches. Repeated
				// polling calls share one monitor and just get its last data.
				if (fct == null)
					if (item.adr.show_adr().equals(adr.show_adr()))
						found = true;
				if (item.adr == adr) {
				  existing = item;
				  // An identical address that is still updating also returns cached data. A
				  // stopped one is re-armed below.
				  if (item.update)
						found = true;
				}

				if (found) {
					// Touching time keeps a callback-less monitor alive. run() drops it once it is
					// idle longer than live_time.
					item.time = System.currentTimeMillis();
					// return last data (monitor is refreshed later)
					synchronized(item) {
						// Lock the item, because updateData writes item.result under the same
						// lock.
						result.copy_from(item.result);
					}
					return 0;
				}
			}
			
			MonitorItem item = null;
			
			if (existing != null) {
			  item = existing;
			} else {
			  item = new MonitorItem();
			}
			
			item.time = System.currentTimeMillis();
			item.adr = adr;
			item.id.copy_from(id);
			item.info = info;
			item.callBackFct = fct;
			item.userDataObj = user_data;
			// Kept by reference: later updates are copied into the caller's object.
			item.result = result;
			item.rate = rate;
			// MODE_SINGLE is one-shot: updating stops after the first good read.
			item.once = (mode == EqCall.MODE_SINGLE);
			// A count of 5 is reported as "Fast" by get_option.
			item.count = 5;
			
			// Add new item to the list of monitor items
			if (existing == null) {
			  comp.add(item);
			} else {
			  // A reused item is already in the list and only needs enabling.
			  item.update = true;
			}
		}//end synchronized
		
		
		long current_time = System.currentTimeMillis();

		// Check the thread when it is not marked running or its last pass is over 10 s (10*1000
		// ms) old. start() is only called when the thread is not alive.
		if (!this .threadIsRunning || this.lastRun + 10*1000 < current_time) {
			if (!isAlive())
				start();
			this .threadIsRunning = true;
		}

		// 1 means the monitor was created or re-armed. 0 means cached data was returned.
		return 1;
	}

	/*
	 * Registering of TINE (UDP) monitor
	 */
	public int tine_get_monitor(EqAdr adr, EqData id, EqData result,	ENSinfo info,
			int mode, float rate, EqCallback fct, Object user_data) {
		
		MonitorItem item = null;
		
		synchronized(comp) {
			// step through entire list of registered monitors
			int n = comp.size();
			for (int i = 0; i < n; i++) {
				MonitorItem item1 = (MonitorItem) comp.get(i);
				boolean found = false;
				if (fct == null && item1.adr.show_adr().equals(adr.show_adr()))
					found = true;
				if (item1.adr == adr)
					item = item1;
				if (found) {
					item1.time = System.currentTimeMillis();
					// return last data (monitor is refreshed later)
					synchronized(item1) {
						result.copy_from(item1.result);
					}
					return 0;
				}
			}
			
			if (item == null)
				item = new TineMonitorItem();
			
			item.adr = adr;
			item.id.copy_from(id);
			item.result = result;
			item.info = info;
			item.callBackFct = fct;
			item.userDataObj = user_data;
			item.time = System.currentTimeMillis();
			
			// Add new item to the list of monitor items; a reused one is there already
			if (!comp.contains(item))
				comp.add(item);
		}//end synchronized
		
		
		
		TDataType data = null;
		
		// The buffer is built once per address object and cached in adr.tData.
		if ((data = adr.tData) == null) {
			if (result.type() != 0) {
				// data type known: size the buffer from the result
				int n = result.array_length();
				// No array length: a wildcard location gets 1000 elements, otherwise the result's
				// own length is used.
				if (n < 1) // no array length given
					if (adr.location().contains("*")) // wildcard location
						n = 1000;
					else
						n = result.length();
				data = new TDataType(n, eq.convertDoocsToTineFormat(result));
				// first tells Tine2Doocs in the callback whether the buffer was built without a
				// known type.
				item.first = false;
			} else {
				// data type not known yet: use a large buffer of format 254
				data = new TDataType(64000, (short)254);
				item.first = true;
			}
			adr.tData = data;
		} else
			item.first = false;

		String spar = "/" + adr.facility() + "/" + adr.device() + "/"
		+ adr.location();
		// create new monitor instance, after the link of a re-registered item is cancelled
		if (((TineMonitorItem)item).link != null)
			((TineMonitorItem)item).link.cancel();
    	((TineMonitorItem)item).link = new TLink(spar, adr.property(), data, null, (short) 1);
    	// attach the monitor to TINE, this enables the monitor
    	int res = ((TineMonitorItem)item).link.attach(mode & 0xff, (TineMonitorItem)item,
    			(int) (rate * 1000));

		if (this .monDebug)
			System.out.println("new TINE Mon=" + item.adr.show_adr());
		// On failure the link is dropped and error 100 is put in result. The item stays in the
		// list and 1 is still returned.
		if (res < 0) {
			((TineMonitorItem)item).link.cancel();
			((TineMonitorItem)item).link = null;
			result.error(100, "Can't create TINE link");
			if (this .monDebug)
				System.out.println("Can't create TINE link=" + item.adr.show_adr());
		} 
		
		long current_time = System.currentTimeMillis();

		if (!this .threadIsRunning || this .lastRun + 10*1000 < current_time) {
			this .threadIsRunning = true;
			if (!isAlive())
				start();
		}

		return 1;
	}
	
	
	/*
	 * Registering of EPICS (CA) monitor
	 */
	public int epics_get_monitor(EqAdr adr, EqData id, EqData result,	ENSinfo info,
			int mode, float rate, EqCallback fct, Object user_data) {
		
		int res = 0;;
		MonitorItem item = null;
		
		synchronized(comp) {
			// step through entire list of registered monitors
			int n = comp.size();
			for (int i = 0; i < n; i++) {
				MonitorItem item1 = (MonitorItem)comp.get(i);
				boolean found = false;
				if ((fct == null) && item1.adr.show_adr().equals(adr.show_adr()))
					found = true;
				if (item1.adr == adr)
					item = item1;
				if (found) {
					item1.time = System.currentTimeMillis();
					// return last data (monitor is refreshed later)
					synchronized(item1) {
						result.copy_from(item1.result);
					}
					return 0;
				}
			}
			
			if (item == null)
				item = new EpicsMonitorItem();
			
			item.adr = adr;
			item.id.copy_from(id);
			item.result = result;
			item.info = info;
			item.callBackFct = fct;
			item.userDataObj = user_data;
			item.time = System.currentTimeMillis();
			
			// Add new item to the list of monitor items; a reused one is there already
			if (!comp.contains(item))
				comp.add(item);
		}//end synchronized
		
		
		// A single shared EPICS context is created on the first monitor.
		if (EqCall.context == null)
			EqCall.createContext(adr);

		// create new monitor instance
		if (info.file_or_ch == null)
			res = ((EpicsMonitorItem) item).setMonitor(adr.file());
		else
			res = ((EpicsMonitorItem) item).setMonitor(new String(info.file_or_ch).trim());

		// setMonitor returns 0 on failure.
		if (res == 0) {
			((EpicsMonitorItem) item).destroy();
			result.error(100, "Can't set EPICS monitor");
			if (this .monDebug)
				System.out.println("Can't set EPICS monitor=" + item.adr.show_adr());
		} else if (this .monDebug)
			System.out.println("new EPICS Mon=" + item.adr.show_adr());
		
		
		long current_time = System.currentTimeMillis();

		if (!this .threadIsRunning || this .lastRun + 10*1000 < current_time) {
			if (!isAlive())
				start();
			this .threadIsRunning = true;
		}

		return 1;
	}
	
	
	/**
	 * Matches by address identity. The item is only marked, and run() removes it on its next pass.
	 * Returns 0 if found, 1 otherwise.
	 */
	public int clear_monitor(EqAdr adr) {
		synchronized(comp) {
			// step through entire list of registered monitors
			int n = comp.size();
			for (int i=0; i < n; i++) {
				MonitorItem item = (MonitorItem) comp.get(i);
				if (item.adr == adr) {
					switch(item.info.protocol) {
						case 2: // TINE
							if (item != null)
								if (((TineMonitorItem)item).link != null) {
									((TineMonitorItem)item).link.cancel();
									if (this .monDebug)
										System.out.println("cancel TINE Mon=" + item.adr.show_adr());
								}
							break;
						case 3: // EPICS
							((EpicsMonitorItem) item).cancel();
							if (this .monDebug)
								System.out.println("cancel TINE Mon=" + item.adr.show_adr());
							break;
					}
					// remove item from the list of monitors
					item.markRemove  = true;
					return 0;
				}
			}
		}
		return 1;
	}
	
	
	/**
	 * Returns 1 when no item has this address object. Option 16 changes the delay of the whole
	 * thread, not of one monitor.
	 */
	public int set_option(EqAdr adr, int opt, EqData data) {
		// step through entire list of registered monitors
		int n = comp.size();
		for (int i=0; i < n; i++) {
			MonitorItem item = (MonitorItem) comp.get(i);
			if (item.adr == adr) {
				int ms;
				switch(opt) {
				case 16:  // monitor thread delay, at least 10 ms
					if ((ms = data.get_int()) < 10)
						ms = 10;
					delay = ms;
					break;
				// Returns 1 without change when the value is below the current delay.
				case 17:  // live time, not shorter than the delay
					if ((ms = data.get_int()) < delay)
						return 1;
					item.live_time = ms;
					break;
				case 100:
					item.count = 1;
					item.once = false;
					break;
				case 110:
					item.count = 5;
					item.once = false;
					break;
				case 120:
					item.count = 10;
					item.once = false;
					break;
				case 130:
					item.count = 100;
					item.once = false;
					break;
				case 140:
					item.once = true;
					break;
				default:
					break;
				}
				return 0;
			}
		}
		return 1;
	}
	
	
	
	/**
	 * Option 16 gives the rate name. A count without a name, and option 17, give live_time as
	 * text. Any other option, or an unknown address, gives null.
	 */
	public String get_option(EqAdr adr, int opt) {
		// step through entire list of registered monitors
		int n = comp.size();
		for (int i=0; i < n; i++) {
			MonitorItem item = (MonitorItem) comp.get(i);
			if (item.adr == adr) {
				switch(opt) {
				case 16:
					if (item.once)
						return new String("Once");
					if (item.count == 100)
						return new String("Slow");
					if (item.count == 10)
						return new String("Normal");
					if (item.count == 5)
						return new String("Fast");
					if (item.count == 1)
						return new String("Ultra");
					break;
				case 17:
					break;
				default:
					continue;
				}
				return new String(String.valueOf(item.live_time));
			}
		}
		return null;
	}
	
	
	
	/**
	 * Items stay in the list. Clearing update stops DOOCS polling.
	 */
	public void disconnect() {
		int n = comp.size();
		for (int i=0; i < n; i++) {
			MonitorItem item = (MonitorItem) comp.get(i);
			switch(item.info.protocol) {
				case 1: // DOOCS
					break;
				case 2: // TINE
					if (((TineMonitorItem)item).link != null)
						((TineMonitorItem)item).link.cancel();
					break;
				case 3: // EPICS
					((EpicsMonitorItem) item).destroy();
					break;
			}
			item.update = false;
		}
	}
	
	
	
	public void updateData(long current_time) {
		int i;
		EqData result;
		int total = 0, doocs = 0, doocsOn=0, tine = 0, epics = 0; 
		
		total = comp.size();
			
		// walk through the list of registered monitors; an exception of one monitor ends only its
		// own update
		for (i=0; i<total; i++) {
			try {
				// total may gets shorter if monitors are removed...
				total = comp.size();
				if (i >= total)
					break;
	
				MonitorItem mi = (MonitorItem) comp.get(i);
				// count all types of protocols
				switch(mi.info.protocol) {
					case 1: // DOOCS
						doocs++;
						if (mi.update && mi.status) {
							doocsOn++;
							// do we have to update the monitor data?
							mi.counter--;
							// The rate is in seconds. With rate 0.5 and the last read at 1000 ms,
							// the next read is due after 1500 ms.
							long uptime = (long) (1000 * mi.rate);
							uptime += mi.tLastRead;
							long delta = uptime - current_time;
							if (delta < 0) {
	
								// update now
								mi.counter = mi.count;
								
								// get refreshed data
								result=eq.get(mi.adr, mi.id);
								
								// Save the time tag of resultData update
								mi.tLastRead = System.currentTimeMillis();

								// suspend the monitor on an error and start a recovery thread
								if (result.error() != 0 && mi.status) {
									// Polling stops until the BadItem thread ends, and then run()
									// restores the item.
									mi.status = false;
									// BadItem thread retries the access to the server
									mi.Err = new BadItem();
									mi.Err.set(mi.adr);
								}
								
								// stop updating a one-shot monitor after a good read
								if (mi.once && result.error() == 0) {
									mi.update = false;
								}
								synchronized(mi) {  // lock need before access the result data field
									mi.result.copy_from(result);
								}
								
								// check if the callback function exists
								if (mi.callBackFct != null)
									// does it an event driven monitor?
									if (mi.callBackFct instanceof EqCallback)
										mi.callBackFct.dataCallback(result, mi.userDataObj);
							
							}//end if delta
						}//end if update
						break;
					case 2: // TINE
					    tine++;
					    break;
					case 3: // EPICS
					    epics++;
					    break;
				}//end switch
			} catch(Exception e) {
				if (this .monDebug)
					System.out.println("Update!! " + e.toString());
			}
		}//end for i
		
		// Statistics are printed at most once every 10 s.
		if (this .monDebug)
			if (this .lastPrint + 10*1000 < current_time) {
				System.out.println("Tot chan=" + total + " DOOCS chan=" + doocs + " DOOCS on=" + doocsOn
						         + " TINE chan=" + tine + " EPICS chan=" + epics);
				this .lastPrint = current_time;
			}
		
	}
	
	
	
	/*
	 * Main monitor program thread
	 */
	public void run() {
		// This loop never ends. Exceptions are printed and polling goes on.
		int i=0;

		while(true) {
			try {
				// sleep for the configured delay
				sleep(delay);

				lastRun = System.currentTimeMillis();

				synchronized(comp) {
					// refresh the list of registered monitors
					for (Iterator it = comp.iterator(); it.hasNext();) {
						MonitorItem mi = (MonitorItem) it.next();
						if (mi.markRemove) {
							if (mi.Err != null)
								mi.Err.stopFlag = true;
							it.remove();
						}
					}
		
					// walk through the list of registered monitors
					int total = comp.size();
					for (i=0; i < total; i++) {
						MonitorItem mi = (MonitorItem) comp.get(i);
						if (mi != null) {
							// check the liveTime of monitor
							if (mi.callBackFct == null) {
								long delta = lastRun - mi.time;
								if (delta > mi.live_time) {
									mi.markRemove = true;
									mi.update = false;
								} else
									mi.update = true;
							}
							
							// check the state of error client thread
							if (!mi.status) {
								// The recovery thread ended on its own, without stopFlag, so the
								// server is reachable again.
								if (mi.Err != null && !mi.Err.isAlive()) {
									if (!(mi.Err.stopFlag)) {
										// access now possible again
										mi.status = true;
										mi.update = true;
										// refresh the update time
										mi.time = System.currentTimeMillis();
										mi.Err.stopFlag = true;
										mi.Err = null;
										System.out.println("Error recover thread terminated, data ok: " + mi.adr.show_adr()
												+ ", data=" + mi.result.get_string());
									}
								}
							}
						}
					}
				}
				
				//now update data
				updateData(lastRun);
				
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}//end while
		
	} //end run()
	
	
	
	 /**
	  * Reads the list without holding the comp lock.
	  */
	 public static void printAllMonitors() {
		    MonitorItem monitor;
		    int n = comp.size();
		    for (int i = 0; i < n; i++) {
		      monitor = (MonitorItem) comp.get(i);
		      String tmp;
		      if (monitor.result  != null)
		        tmp = monitor.result.get_string();
		      else
		        tmp = "";
		      System.out.println("Monitor (" + i + ") Sts:" + monitor.status + " Upd:"
		          + monitor.update + " Adr:" + monitor.adr.show_adr() + " = " + tmp);
		    }
		  }
	
}
