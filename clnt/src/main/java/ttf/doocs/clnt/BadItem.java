/*
 * Once set() stores an address and starts the thread, it retries a read of that address every 60 s
 * and prints each failure, until a read returns error 0 or stopFlag is set.
 */
package ttf.doocs.clnt;

public class BadItem extends Thread implements Runnable {
	private EqCall eq;
	private EqAdr adr;
	public volatile boolean stopFlag;

	public void BadItem() {
	}

	public void set(EqAdr ea) {
		adr = ea;
		stopFlag = false;
		start();
	}

	public void run() {
		EqData ed = new EqData();
		EqData data = new EqData();
		eq = new EqCall();
		ed.init();
		while (true) {
			try {
				sleep(60000);
				// The flag is checked only after each sleep, so a stop can take up to a minute.
				if (stopFlag)
					break;
				String adrStr = adr.show_adr();
				data = eq.get(adr, ed);
				if (data.error() == 0)
					break;
				System.out.println("Error check ADR=" + adrStr + " --> "
						+ data.get_string());
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		return;
	}
}

// Local Variables:
// mode: java
// c-basic-offset: 8
// End:
