/*
 * Keeps a history plot's data for one channel as a list of blocks. Block 0 holds the live value,
 * fed by a rate monitor that init starts; later blocks hold history ranges fetched one at a time
 * from the ".HIST" address. update is polled: it runs init while firstRead is set, then either
 * times out a stuck request or calls check, which compares the x-axis range with the block time
 * spans and issues readHistBlock for older, newer or refreshed data. Replies arrive in
 * dataCallback on another thread, which sets block times, clears pendingCall and triggers
 * repaints. Painting, scaling, tooltip and point search walk all blocks through the plot's shared
 * transform.
 */
package CyvoTec;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqCallback;
import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.TDS;
import ttf.doocs.clnt.time_t;

/******************************************************************************
 *
 *  DOOCSDataContainerHist
 *
 *  IO definition for new non-compact Data
 *
 *****************************************************************************/

public class DOOCSDataContainerHist extends DOOCSDataContainer implements EqCallback {
	/**
	 * 1 enables printouts for channels whose address contains the tested substring, plus the
	 * pending-call and TINE range messages; values above 1 also print block append and insert
	 * events.
	 */
	private static int debug = 1;
	
	/**
	 * Live-value address; the constructor derives all three from doocsAdr by suffix, and init
	 * later rewrites the live and history ones from the parsed channel address.
	 */
	protected EqAdr adrActual; 
	protected EqAdr adrHist;
	protected EqAdr adrEgu;
	
	/**
	 * Request object shared by the live monitor and every history call; readHistBlock writes the
	 * requested time range into it before each history request.
	 */
	protected EqData ed;		
	/**
	 * Set by the callback when only the live-value marker strip needs repainting;
	 * paintComponentHist reads it once and clears it.
	 */
	protected boolean singleUpdate = false;

	int defaultLength = 2048;   // max. length
	/**
	 * Cached total element count across all blocks, written by getDataLength and used as the upper
	 * index bound in getYData and getXData.
	 */
	int dataLength    = 0;
	int[] dataStatus  = new int[1];                // Bits of status
    time_t[] dataTime = new time_t[1]; 
	/**
	 * Reusable holders for the range of the next history request, in seconds.
	 */
	time_t tFrom = new time_t();
	time_t tTo   = new time_t();
	int tReread = 180;  // re-read every 3 minutes
	/**
	 * Upper limit on the number of bit lanes drawn in the logic plot.
	 */
	final int MAX_BIT = 24;
	
	protected Color bgColor;                            // default background color
	/**
	 * Pixel x of the left edge of the live-value marker, or 0 when none is drawn; the callback
	 * repaints a 10-pixel strip starting here.
	 */
	protected int actValueX;     
	protected double xMin;
	protected double xMax;
	/**
	 * Index 0 is the live value, index 1 the newest history block, and higher indices hold older
	 * ranges. Fresh data is inserted at 1, and older data is appended at the end. The list is
	 * synchronized because the callback thread and the paint thread both use it.
	 */
	protected List<DOOCSHistBlock> dataBlock;
	/**
	 * Allows only one history request at a time; it is set after a request is issued and cleared
	 * by a history reply or by the timeout in update.
	 */
	protected volatile boolean pendingCall;            // Call is pending
	/**
	 * Raised by every callback, error or not, and returned by update.
	 */
	protected volatile boolean newDataFlag;           // Data were updated
	/**
	 * Highest block index that has answered; check extends older data from this block instead of
	 * reading the list size.
	 */
	private volatile int lastBlock;                 // Last data block, to refresh old data

	/**
	 * Time in seconds before which the archive has been seen to hold nothing; check stops asking
	 * for older data once the oldest block reaches it.
	 */
	private long    oldestDataAvailable;
	/**
	 * Seconds at which the last history request was issued; update releases pendingCall once
	 * tTimeout seconds have passed.
	 */
	protected long  callTimer;                       // Timer after starting call -> timeout
	private final long tTimeout = 10;                    // Maximum allowed reading time in seconds
	/**
	 * The newest block must end more than this many seconds before now before check asks for newer
	 * data.
	 */
	private final int deltaToRefreshHist = 30;          // Need refresh between two Hist blocks
	private boolean   isTine         = false; 

	/**
	 * Last x-axis range seen in TINE mode; check issues a new request only when this range
	 * changes.
	 */
	private double    actMinOld    = 0;
	private double    actMaxOld    = 0;

	/**
	 * Request kinds for readHistBlock. firstData appends block 1; oldData fills or appends the
	 * block after the reference block; freshData inserts a new block at the reference index;
	 * refreshData rereads the reference block in place.
	 */
	final Integer firstData   =  0;        // First request, init all buffers
	private final Integer oldData     =  2;        // Read older data than actual from bMin
	private final Integer freshData   =  1;        // Read newer data than actual to bMax
	final Integer refreshData =  3;        // Refresh all data from MIN to MAX
	private final Integer actualData  =  4;

	// ************************************************************** 
	
	public DOOCSDataContainerHist(DOOCSChannel ch) {
		super(ch);
		channel     = ch;
		color       = new Color (0, 0, 0);
		bgColor     = new Color(128, 128, 128, 60);
		
		pt = new Point();
		
		// These addresses are placeholders built from the raw channel address until init parses
		// it.
		adrActual  = new EqAdr(ch.doocsAdr);
		adrHist    = new EqAdr(ch.doocsAdr+".HIST");
		adrEgu     = new EqAdr(ch.doocsAdr+".EGU");
		ed         = new EqData();
		data       = new EqData();
		
		dataBlock	= Collections.synchronizedList( new ArrayList<DOOCSHistBlock>() );
		pendingCall = false;
		newDataFlag = false;
		// History blocks start at index 1, so the oldest-block search begins there.
		lastBlock   = 1;
		oldestDataAvailable = 0;
		// Block 0 must exist before init, because the live monitor writes straight into its data.
		dataBlock.add(new DOOCSHistBlock());   // Add a new block
		eq = new EqCall();
		actValueX  = 0;    // Mark-1 (Actual Y value)
	}
	
	/**
	 * Splits the channel address into live and history addresses. "X.HIST" gives live "X" (the
	 * last 5 characters are dropped) and history "X.HIST"; a "file:" address is used for both; any
	 * other address gets ".HIST" appended for history. It then reads the units and starts the live
	 * rate monitor into block 0 with user data 0, so its replies reach dataCallback as block 0.
	 */
	private void init() {		
		String adrStrActual;
		String adrStrHist;
		if(channel.doocsAdr.endsWith(".HIST")) { // Channel name with HIST extension
			adrStrActual = channel.doocsAdr.substring(0, channel.doocsAdr.length()-5);
			adrStrHist   = channel.doocsAdr;
		} else {
			adrStrActual  = channel.doocsAdr;
			if(adrStrActual.startsWith("file:")) {
				adrStrHist = channel.doocsAdr ;
			} else {
				adrStrHist = channel.doocsAdr + ".HIST" ;
				
			}
		}
		descriptionMsg = adrStrActual;
		adrHist.adr(adrStrHist);
		adrActual.adr(adrStrActual);
		// The units are always read from the ".EGU" address set in the constructor, whatever the
		// channel suffix.
		readEGU(adrEgu);        // Alway read original egu
		
		// *** Get protocol from EGU option
		String protocol = eq.get_option(adrEgu, 1);
		// In TINE mode, block 1 is created up front because check always rereads block 1 in place
		// rather than appending, and readHistBlock fetches it by index.
		if( (protocol != null) && protocol.startsWith("TINE")) {
			isTine = true;
			DOOCSHistBlock block = new DOOCSHistBlock();	
			dataBlock.add( block );    // 	Add new data-Block
			dataBlock.get(0).data.allocate_array(100, 1, 0);
			eq.get_monitor(adrActual, ed, dataBlock.get(0).data, EqCall.MODE_RATE, (float) channel.plot.doocsUpdateTime, this, 0);
		}
		else {
			eq.get_monitor(adrActual, ed, dataBlock.get(0).data, EqCall.MODE_RATE, (float) channel.plot.doocsUpdateTime, this, 0);
		}
		
		// Cleared so that update does not call init again.
		firstRead = false;
		if( adrActual.protocol().startsWith("file") ) {
		}
	}
	
	// 
	// The callback runs in a different thread
	// -> Be carefull with syncronization
	public void dataCallback (EqData dataOut, Object userData) {
		int blockN = ((Integer) userData).intValue();
		newDataFlag = true;
		
		// A reply counts as valid only with no error and a nonzero type; a type-0 reply is
		// reported as "NoData" below.
		if(dataOut.error() == 0 && dataOut.type() != 0 ) {
			// *** no error
			if( debug==1 && blockN > 0 && channel.doocsAdr.indexOf("SASE.GMD-T") > 0 ) System.out.println("HistCallback block=" + blockN + ";Length=" + dataOut.array_length() + ";Ch Base=" + channel.doocsAdr + ";Data[0]=" + dataOut.get_float(0));
			DOOCSHistBlock block = dataBlock.get(blockN);
		    if (blockN==0) {
		    	// ********** Reply from actual monitor
		    	block.tFrom = dataOut.get_time() / 1000;
		    	// If a live marker was drawn inside the data area, only its strip is repainted,
		    	// and singleUpdate tells the painter to redraw just single-value blocks.
		    	if( actValueX != 0 && actValueX < channel.plot.dataAreaX1 ) { // Mark-1
		    		channel.plot.repaint(actValueX, channel.plot.dataAreaY0, 10, channel.plot.dataAreaY1-channel.plot.dataAreaY0);
		    		singleUpdate = true;
		    	}
		    } 
		    else {
		    	// ********** Reply from Hist call
		    	pendingCall = false;
		    	int l = dataOut.array_length(); 
		    	// For time-stamped arrays, the block span is the time of the first and the last
		    	// element.
		    	if( l>=1 && ( dataOut.type() == 101 || dataOut.type() == 107)) {
		    		block.tFrom = dataOut.get_time(0) / 1000;
		    		block.tTo   = dataOut.get_time(l-1) / 1000;
		    		// A short reply for an older block that starts later than requested means the
		    		// archive ends there. Example: a request from 1000 that returns 300 entries
		    		// starting at 1500 sets oldestDataAvailable to 1500, and check stops asking
		    		// for anything older.
		    		if(l< 2000 && blockN > 2 && block.tFromRequest < block.tFrom) oldestDataAvailable=dataOut.get_time(0)/1000;
		    	} else {
		    		// In TINE mode, readHistBlock has already set the block times from the
		    		// request, and the reply time would overwrite them.
		    		if( ! isTine )  block.tFrom = ( dataOut.get_time() / 1000 );                         // From or To time is not valid in TINE, thats not to overwrite
		    		// An empty reply for a block beyond 1 marks that block's start as the
		    		// archive's end.
		    		if( l == 0 && blockN > 1 )  oldestDataAvailable = block.tFrom;
		    	}
		    	if( lastBlock < blockN ) lastBlock = blockN;
		    	// The reply time serves as "now", so the next history request is chained directly
		    	// from the callback thread.
		    	if( ! isTine ) check( (dataOut.get_time()) / 1000 );
		    	
		    	if( l > 0 )  channel.plot.repaint();
		    }
		    hasData = true;
		    hasNewData = true;
		    errorMsg = null;
		} 
		else {
			// *** contains an error
			errorMsg = dataOut.get_string();
			if(dataOut.type() == 0) errorMsg="NoData";
			if( debug==1 && blockN > 0 && channel.doocsAdr.indexOf("SASE.GMD-T") > 0 ) System.out.println("HistCallback block=" + blockN + ";ERROR=" + errorMsg + ";Ch=" + channel.doocsAdr);
			channel.plot.repaint();   // Update error message
		}
	}
	
	/**
	 * Requests history from "from" to "to" in seconds, with blockN as the reference block and type
	 * as the request kind. The range is written into ed before the pending check, so a skipped
	 * request still changes it.
	 */
	void readHistBlock(long from, long to, int blockN, int type) {		
		tTo.value    = (int) to;
		tFrom.value  = (int) from; 
		
		ed.set(tFrom, tTo, 0, 0);
		// A skipped request is not queued; check simply issues it again on a later pass.
		if(pendingCall ) {                             // Too many calls per second
			if(debug >= 1) System.out.println("A call is pending!!!");
			return;
		}

		// TINE history is read with a blocking get straight into the block. The times are taken
		// from the request, pendingCall is never set, and the result is reported at once.
		if(isTine) {                                    // Query procedure for TINE
			DOOCSHistBlock block = dataBlock.get(blockN);
			block.tFromRequest = from;

			if(block.data.type() != 101) block.data.allocate_array(101, 500, 0);
			block.tFrom = from;                            // Set time parameters now
			block.tTo = to;
			int d = (int)(to-from);
			int d2 = (int)((to-from)/3600L);
			if(debug  >= 1) System.out.println("dT="+d+";Std="+d2);
			eq.get(adrHist, ed, block.data);
			if(block.data.error() != 0) {
				errorMsg = block.data.get_string();
			} else {
				hasData  = true;
				hasNewData = true;
			}
			channel.plot.repaint();   // Update error message
		} 
		else {
			int l = dataBlock.size();
			
			// Example for freshData with blockN 1: it becomes 2, no existing block is reused, and
			// it is decremented back to 1 and inserted there, so the previous newest block moves
			// to index 2. For oldData from block 3 with 5 blocks, existing block 4 is requested
			// again; with 4 blocks, a new block 4 is appended.
			if(type != refreshData) {
				blockN++;
				DOOCSHistBlock block;
				if(type == oldData && blockN < l ) {
					block = dataBlock.get(blockN);
				} else {
					block = new DOOCSHistBlock();
					if( type == oldData || type == firstData ) {
						dataBlock.add(block);       // Add to the end
						if( debug > 1 ) System.out.println ("AppendBlock=" + blockN);
					} else {
						blockN--;
						dataBlock.add(blockN, block);  // Insert the block
						if( debug > 1 ) System.out.println ("InsertBlock at=" + blockN);
					}
				}
				block.tFromRequest = from;
				// The target index is passed as user data, so the single-shot reply lands in
				// dataCallback for this same block.
				eq.get_monitor(adrHist, ed, block.data, EqCall.MODE_SINGLE, (float) 0.01, this, blockN);  // Call monitor-Once using hist adr
			} else  {
				DOOCSHistBlock block = dataBlock.get(blockN);
				block.tFromRequest = from;
				eq.get_monitor(adrHist, ed, block.data, EqCall.MODE_SINGLE, (float) 0.01, this, blockN);  // Refresh an old block
			}
			// Set only after the asynchronous call is issued; the TINE path never sets it.
			pendingCall = true;
		}
		if( debug==1 && channel.doocsAdr.indexOf("SASE.GMD-T")>0) System.out.println("ReadHistBlock="+blockN+";Type="+type+";from="+from+";to="+to+";Blocks="+ dataBlock.size()+";Ch="+adrHist.show_adr());
		// Also stamped when the request was served synchronously, but not when it was skipped as
		// pending.
		callTimer=System.currentTimeMillis()/1000;
	}
	
	/**
	 * Chooses at most one history request for the current x-axis range, with tSec as the current
	 * time in seconds.
	 */
	private void  check(long tSec) {
		if(pendingCall) return;                    // Wait until current call has finished

		if(isTine) {
			if(channel.plot.cyvoTecAxisX.actMin != actMinOld || channel.plot.cyvoTecAxisX.actMax != actMaxOld) {
				actMinOld = channel.plot.cyvoTecAxisX.actMin;
				actMaxOld = channel.plot.cyvoTecAxisX.actMax;
				int t = (int) (System.currentTimeMillis()/1000);
				// If now lies inside the visible range, the request ends at now instead of at the
				// axis maximum.
				if( t > channel.plot.cyvoTecAxisX.actMin && t < channel.plot.cyvoTecAxisX.actMax)
					readHistBlock( (int) channel.plot.cyvoTecAxisX.actMin, t, 1, refreshData );
				else
					readHistBlock( (int) channel.plot.cyvoTecAxisX.actMin, (int) channel.plot.cyvoTecAxisX.actMax, 1, refreshData );
			}
		} else {
			// Only the live block exists, so the whole visible range is requested as the first
			// history block.
			if( dataBlock.size() == 1 ) {
				readHistBlock( (int) channel.plot.cyvoTecAxisX.actMin, (int) channel.plot.cyvoTecAxisX.actMax, 0, firstData);   // Read but no new block
				return;
			} 
			int n = dataBlock.size() - 1;
			n = lastBlock;                              // int(Thread save)
			DOOCSHistBlock block = dataBlock.get(n);
			// The axis reaches earlier than the oldest block, and the archive is not known to end
			// there, so data from the axis minimum up to that block's start is requested.
			if( channel.plot.cyvoTecAxisX.actMin < block.tFrom  && ( block.tFrom > oldestDataAvailable ) ) {
				readHistBlock( (int) channel.plot.cyvoTecAxisX.actMin, block.tFrom, n, oldData );
				return;
			}
			block = dataBlock.get(1);
			// The axis reaches past the newest block's end, and that end is more than 30 s old. A
			// long block gets a new block covering only the gap; a shorter one is reread whole.
			// Example: with doocsUpdateTime 1 the limit is 1900, so a block of 1950 entries gets a
			// fresh block from its tTo to tSec+100.
			if ( channel.plot.cyvoTecAxisX.actMax > block.tTo && ( block.tTo + deltaToRefreshHist < tSec ) ) {
				if(block.data.array_length() > (2000 - channel.plot.doocsUpdateTime*100))
					readHistBlock( block.tTo, (int) tSec + 100, 1, freshData );
				else
					readHistBlock( block.tFrom, (int) tSec + 100, 1, refreshData );
			}
		}
	}
	
	@Override
	public boolean update() {
		long tSec = System.currentTimeMillis()/1000;
		
		if(channel == null) {
			errorMsg ="Internal ERROR! No channel defined";
			return false;
		}
	    if(firstRead)
	    	init();
	    
		if( pendingCall ) {
			// The request waits while callTimer is 0 or fewer than 10 s have passed. Example:
			// callTimer 1000 and tSec 1011 gives 1010 < 1011, so the history monitor is cleared
			// and the next call can run check again.
			if( callTimer == 0 || callTimer +tTimeout >= tSec)
				return false;
			// *** Warning: Danger to loose data 
			// *** Find channel with error
			eq.clear_monitor(adrHist);
			callTimer = 0;
			pendingCall = false;
		} else {
			check(tSec);
		}
		return newDataFlag;
	}
	
	@Override
	void cancel() {
		eq.clear_monitor(adrActual);
		eq.clear_monitor(adrHist);
	}
	
	@Override
	void startMonitoring() {
		// Also clears firstRead, so update will not start the monitors a second time.
		init();
	}

	
	@Override
	public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
		double t = System.currentTimeMillis()/1000;                      // Get actual time
		if( dataBlock.get(0).data.type() != 0 	) {              // Actual Time-Value pair is defined
			if (xaxis.actMin > t || t > xaxis.actMax ) {
				double d = Math.abs(xaxis.actMax - xaxis.actMin);
				xaxis.actMax = t + d/20.0;
				xaxis.actMin = xaxis.actMax - d;
			}
		} else {
		
		
			for (int j = 0; j < dataBlock.size(); j++) {
				if( (errorMsg == null || errorMsg.length() <1 ) && dataBlock.get(j).data.error()==0 && dataBlock.get(j).data.type() != 0 ) {
					if(dataBlock.get(j).data.type() == 101) {
						// *********** Time Stamp Data
						TDS tds  = dataBlock.get(j).data.get_tds(0);
						double x = tds.tm.value;
						
						if (x < xaxis.actMin) xaxis.actMin = x;
						
						int l = dataBlock.get(j).data.array_length();
						if (l < 1) l = 1;
						// The last element is read because array data is stored in time order; an
						// empty array falls back to element 0.
						tds  = dataBlock.get(j).data.get_tds(l-1); // to be fast, because array data is saved to the end
						double x2 = tds.tm.value;
					
						if (x2 > xaxis.actMax) xaxis.actMax = x2;
					} 	
					else if( dataBlock.get(j).data.type() != 100 ) {
						// *********** Time Value pair
						double x = dataBlock.get(j).data.get_time() / 1000;
					
						if (x < xaxis.actMin) xaxis.actMin = x;
						if (x > xaxis.actMax) xaxis.actMax = x;
					}
				}
			}
		}
	}
	
	/**
	 * Widens the y axis to include y; on a log axis, zero and negative values are ignored because
	 * they have no logarithm.
	 */
	void checkLimits(CyvoTecAxis yaxis, double y)	{
		if (yaxis.isLog && y <= 0 )	return;
		if (y > yaxis.actMax) 		yaxis.actMax = y;
		if (y < yaxis.actMin) 		yaxis.actMin = y;
	}
	
	@Override
	public void autoScaleY(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {		
		int i, j;
		double xMin = xaxis.actMin;
		double xMax = xaxis.actMax;
		double x, xLast = xMin;
		double y, yLast=0;
		
		if ( ((CyvoTecHist)channel.plot).isLogicPlot)
			yaxis.actMin = 0;	
		else
			for (j = 0; j < dataBlock.size(); j++) {
				if( hasData && dataBlock.get(j).data.error() == 0) {
					int l = dataBlock.get(j).data.array_length();
					if(dataBlock.get(j).data.type() != 0 ) {
						for (i = 0; i < l; i++) {
							if(dataBlock.get(j).data.type() == 101) {
								// *********** Time Stamp Data
								TDS tds=dataBlock.get(j).data.get_tds(i);  // Preliminary method to enable float_xtra value reading
								if( tds!=null && tds.tm!=null ) {
									y  = tds.data;
									x = tds.tm.value;
								} else {
									continue;
								}
							} else if( dataBlock.get(j).data.type() == 100 ) {
								// *********** Array Time Value pairs
								yLast= y =dataBlock.get(j).data.get_float(i);
								long delta = dataBlock.get(j).tTo-dataBlock.get(j).tFrom;
								// Evenly spaced times across the block span, in integer
								// arithmetic. Example: tFrom 1000, tTo 1100, 50 values, i 10 gives
								// 1000 + 100*10/50 = 1020.
								xLast= x = dataBlock.get(j).tFrom + (delta * i/dataBlock.get(j).data.array_length());
							} 	
							else {
								// *********** Time Value pair
								y  = dataBlock.get(j).data.get_float();
								x = dataBlock.get(j).data.get_time() / 1000;
							}
						
							if (x < xMin || x > xMax) {
								yLast = y; xLast = x;
								continue;
							} else {
								// The first visible point also takes in the last hidden one, so
								// the y range covers the segment entering from the left.
								if (xLast < xMin ) checkLimits(yaxis, yLast);
								checkLimits(yaxis, y);
								yLast = y; xLast = x;
							}
						}
					}
				}
			}
	}
	
	@Override
	public float[] getSelectedData() {
		return null;
	}
	
	@Override
	public int getDataLength() {
		int blocks  = dataBlock.size();
		int block = 0;
		int l=0;

		for (block = 0; block < blocks; block++) {
			l += dataBlock.get(block).data.length();
		}
		return (dataLength = l);
	}
	
	@Override
	public double getDataInc() {
		return 0;
	}
	
	@Override
	public double getYData(int idx) {
		if (idx > dataLength) return 0;

		int blocks  = dataBlock.size();
		int block = 0;
		int l=0;

		for (block = 0; block < blocks; block++) {
			if( idx >= (l = dataBlock.get(block).data.length()) )
				idx -= l;
			else
				break;
		}
		
		if (block < blocks && idx < ( l=dataBlock.get(block).data.length())) {
			return dataBlock.get(block).data.get_float(idx);
		}
		return 0;
	}

	@Override
	public double getXData(int idx) {
		if (idx > dataLength) return 0;

		int blocks  = dataBlock.size();
		int block = 0;
		int l=0;

		for (block = 0; block < blocks; block++) {
			if( idx >= (l = dataBlock.get(block).data.length()) )
				idx -= l;
			else
				break;
		}
		
		if (block < blocks && idx < (l=dataBlock.get(block).data.length())) {
			if(isTine) {                                               // InTINE the array data goes from TFrom to TTo
				long delta =  dataBlock.get(block).tTo-dataBlock.get(block).tFrom;
				if(block==0)
					return dataBlock.get(block).tFrom;
				else
					return dataBlock.get(block).tFrom+ ((delta*idx)/dataBlock.get(block).data.array_length());
			} 
			return dataBlock.get(block).data.get_time(idx) / 1000.0;
		}
		return 0;
	}
	
	@Override
	public boolean hasValidData() {
		return hasData;
	}
	
	@Override
	public String getToolTipText(double dataX, double dataY, String adrString) {
		double y;
		// On a log y axis, dataY is a log10 value, so it is turned back into the real value for
		// display.
		if( channel.plot.cyvoTecAxisY.isLog )
			y = Math.pow(10.0, dataY);
		else
			y = dataY;
		String[] str =((CyvoTecXAxisHist)channel.plot.cyvoTecAxisX).time_to_str(Math.round(dataX * 1000.0));
		// An empty second time part is printed as the single time string. A logic plot shows the
		// value as hex so that the bit pattern can be read.
		if( str[1].isEmpty() ) {
			return String.format("T=%s, Y=%g : %s", str[0], y, adrString);
		} else {
			if( ((CyvoTecHist)channel.plot).isLogicPlot)
				return String.format("T=%s %s, Y=0x%X : %s", str[0], str[1], (int)y, adrString);
			else
				return String.format("T=%s %s, Y=%g : %s", str[0], str[1], y, adrString);
		}
	}

	// Pass every visible data point to dp, which keeps the closest one
	@Override
	public void findClosestDataPoint(DOOCSFindDataPoint dp, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
		double x = 0;
		double xLast = 0;
		double xmin=xaxis.actMin;
		double xmax=xaxis.actMax;
		double y, ymin=yaxis.actMin;
		double ymax=yaxis.actMax;
		int len; 
		AffineTransform tr = channel.plot.doocsAdrList.transformer;
		
		if(hasData) {
			long delta;
			// The bounds are moved into log space to match the transformed points compared below.
			if (xaxis.isLog) { xmin=Math.log10(xmin); xmax=Math.log10(xmax); }
			if (yaxis.isLog) { ymin=Math.log10(ymin); ymax=Math.log10(ymax); }
			for (int j = 0; j < dataBlock.size(); j++) {
				len = dataBlock.get(j).data.array_length();
				// Blocks without array elements are still visited once as a single time-value
				// pair; empty time-stamped arrays are skipped.
				if(len == 0 && dataBlock.get(j).data.type() != 101) len=1;
				for (int i = 0; i < len; i++) {
					if (dataBlock.get(j).data.type() == 101) {
						TDS tds = dataBlock.get(j).data.get_tds(i);

						if( tds != null ) {
							y          = tds.data;
							double xSec=tds.tm.value;
							if(xSec == 0) continue;   // No time defined -> no deal
							// Repeated time stamps are pushed 0.1 s apart each, so that they
							// remain separate candidates.
							if (xSec != xLast)
								x = xSec;
							else
								x = x + 0.1;
							xLast = xSec;
						} else {
							y=x=0;
						}
					}
					else if ( dataBlock.get(j).data.type() == 100 ) {
						y= dataBlock.get(j).data.get_float(i);
						delta = dataBlock.get(j).tTo-dataBlock.get(j).tFrom;
						x = dataBlock.get(j).tFrom + (delta * i/dataBlock.get(j).data.array_length());
					} else {
						y = dataBlock.get(j).data.get_float();
						x = dataBlock.get(j).data.get_time() / 1000L;
					}

					if (xaxis.isLog) {
						// Zero or negative values cannot be logged and are placed at -20, below
						// any normal range.
						if (x <= 0 )	x = -20.0;  
						else			x = Math.log10(x); 
					}
					if (yaxis.isLog) {
						if (y <= 0)		y = -20.0;  
						else			y = Math.log10(y); 
					}
					pt_s.setLocation(x, y);
					tr.transform(pt_s, pt);
					int x2 = (int) pt.getX();
					int y2 = (int) pt.getY();
					// The logic plot passes the mouse's own y instead of the point's pixel y, so
					// the vertical position plays no part in the match.
					if( ((CyvoTecHist)channel.plot).isLogicPlot ) {
						if( x >= xmin && x <= xmax ) dp.find(x2, dp.mouseY, x, y, getLocationAdr(0), getStatusMsg(i), channel);
					} else {
						if( x >= xmin && x <= xmax && y >= ymin && y <= ymax ) dp.find(x2, y2, x, y, getLocationAdr(0), getStatusMsg(i), channel);
					}
				}
			}
		}
	}

	@Override
	public void print(String fileName) {
		
		double xmin=channel.plot.cyvoTecAxisX.getMin();
		double xmax=channel.plot.cyvoTecAxisX.getMax();

		System.out.println("Data of " + channel.doocsAdr + "; Description=" + getStatusMsg(0));
		if(mathResult!= null && mathResult.length()>2)
			System.out.println("Math result = " + mathResult);
		for (int j = 0; j < dataBlock.size(); j++) {
			if( hasData && dataBlock.get(j).data.error() == 0) {
				EqData dat = dataBlock.get(j).data;
				for (int i= 0; i < dat.array_length(); i++ ) {
					double x =  dat.get_time(i) / 1000L;
					if (x >= xmin && x <= xmax) {
						System.out.println(dat.get_string(i));
					}
				}
			}
		}
	}
	
	private void drawResult(Graphics2D g2d, String tmp, int x, int y) {
		g2d.setColor(color);
		g2d.drawString(tmp, x, y);
	}
	
	@Override
	void paintComponent(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
		if( ((CyvoTecHist)channel.plot).isLogicPlot )
			paintComponentLogic(g, xaxis, yaxis);
		else
			paintComponentHist(g, xaxis, yaxis);
	}
	
	// ********************************************************************************************
	// ********************************** Hist Plot ***********************************************
	// ********************************************************************************************
	
	void paintComponentHist(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
		int x2 = 0, y2 = 0; 
		byte lastSts = 0;
		byte stsSave = 0, stsCollect = 0;
		
		boolean doAll, isTDS = false, flagSave = false;
		double xi = 1000.0, xx = 0.0;
		int y0;

		Point2D po = new Point2D.Double();
		Graphics2D g2d = (Graphics2D) g;
		AffineTransform tr = channel.plot.doocsAdrList.transformer;
		
		g2d.setColor(channel.lineColor);
		g2d.setStroke(channel.strokeSize);                       // Set line size
		Color col = channel.lineColor;
		Rectangle clip = g2d.getClipBounds();
		// The painter repaints everything unless the callback asked for the marker strip only. A
		// clip spanning the whole data area forces a full repaint, a clip starting at the marker
		// limits it to single-value blocks, a negative width stops it, and an autoscaled y axis
		// forces it.
		doAll = ! singleUpdate;
		if(clip.x == channel.plot.dataAreaX0 && clip.width== channel.plot.dataAreaX1-channel.plot.dataAreaX0) doAll = true;
		if(clip.x == actValueX) doAll = false;
		if(clip.width < 0) doAll = false;                        // Do not paint, if clip width is negative
		if(channel.plot.doAll) doAll = true;                     // Y-Axis autoscaled
		singleUpdate = false;
		actValueX = 0;                                           // Mark-1 (Actual Y value)
		int intColorFg = prepareDraw(g, col, tr, xaxis, yaxis);
	
		for (int j = 0; j < dataBlock.size(); j++) {            	
			if( hasData && dataBlock.get(j).data.error() == 0 && (doAll || dataBlock.get(j).data.array_length() <= 1)) {
				double actMin = xaxis.actMin;
				double xLast = actMin, x = actMin;
				double y=yaxis.actMin; 
				if (yaxis.isLog) y = Math.log10(y);
				po.setLocation(x, y);			            // First point for low clip
				tr.transform(po, pt);
				// Pixel y of the axis minimum, passed to drawDataPoint as the baseline.
				y0 = (int) pt.getY();                           // Get pixel y-Position
				
				if(dataBlock.get(j).data.type() != 0 ) {
					isTDS = ( dataBlock.get(j).data.type() == 101 );
					if(isTDS) {
						// *********** Time Stamp Data
						TDS tds=dataBlock.get(j).data.get_tds(0);       // Preliminary method to enable float_xtra value reading
						if( tds!=null ) {
							y  = tds.data;
							// A block whose first record has no time is skipped entirely.
							if( tds.tm == null) continue;                    // Will fail
							x = tds.tm.value;
							stsSave = stsCollect = tds.status.value;
							g2d.setColor(channel.getErrorColor(stsSave));
						} else {
							y=x=0;
						}
					} else if( dataBlock.get(j).data.type() == 100 ) {
						y= dataBlock.get(j).data.get_float(0);
						x= dataBlock.get(j).tFrom;
					} 	
					else {
						// *********** Time Value pair
						y  = dataBlock.get(j).data.get_float();
						x = dataBlock.get(j).data.get_time() / 1000;
					}

					if (xaxis.isLog) {
						if (x <= 0)		x = -20;  
						else			x = Math.log10(x); 
					}
					if (yaxis.isLog) {
						if (y <= 0)		y = -20;  
						else			y = Math.log10(y); 
					}
					pt_s = new Point2D.Double();
					pt_s.setLocation(x, y);
					tr.transform(pt_s, pt);
					x2 = (int) pt.getX();
					int x1 = x2;                            // Starting point
					y2 = (int) pt.getY();
					int y1 = y2;

					flagSave = false;                   // In TDS only: move over to new pixel
					int ySave1=100000, ySave2=-100000, xSave=0; 
					// Only history blocks walk their elements; block 0 is drawn as the marker
					// below.
					if(j > 0) {
						// *** critical for fast time / low frequency data
						for(int i=1; i < dataBlock.get(j).data.array_length(); i++) {
							TDS tds=dataBlock.get(j).data.get_tds(i);
							double xSec;
							if( tds!=null ) {
								if( tds.tm == null) continue;                    // Will fail
								y  = tds.data;
								xSec=tds.tm.value;
								lastSts=tds.status.value;
								if(xSec == 0) continue;   // No time defined -> no deal
								if (xSec != xLast)
									x = xSec;
								else
									x = x + 0.1;
							}
							else 
							{
								y = dataBlock.get(j).data.get_float(i);
								long delta = dataBlock.get(j).tTo - dataBlock.get(j).tFrom; 
								x = xSec = dataBlock.get(j).tFrom + ((delta * i)/dataBlock.get(j).data.array_length());
							}
							xLast = xSec;

							if (xaxis.isLog) {
								if (x <= 0)				x = -20;  
								else					x = Math.log10(x); 
							}
							if (yaxis.isLog) {
								if (y <= 0)             y = -20;  
								else            		y = Math.log10(y); 
							}
							pt_s.setLocation(x, y);
							tr.transform(pt_s, pt);
							x2 = (int) pt.getX();
							y2 = (int) pt.getY();
							
							// Segments lying wholly left or right of the clip are not drawn, but
							// their status is still carried forward.
							boolean fl1 = (x1 < clip.x && x2 < clip.x);
							boolean fl2 = (x1  > (clip.x + clip.width) && x2 > (clip.x + clip.width));
							if ( (isTDS || isTine) && !fl1 && !fl2) 	{

								// *** for TDS or TINE data type
									if( x1 == x2 )                             // Only vertical line: collect first
									{                                          // Collect TDS and Color-Status data
										stsCollect = lastSts;
										flagSave   = true;
										xSave      = x1;
										if(y1 < ySave1) ySave1=y1;
										if(y2 < ySave1) ySave1=y2;
										if(y1 > ySave2) ySave2=y1;
										if(y2 > ySave2) ySave2=y2;
									} else {
										// The color of the collected run is set before its bar is
										// drawn, and the color switches to the new sample's status
										// for the step.
										if(stsCollect != stsSave) {                                // Reset color
											g2d.setColor(channel.getErrorColor(stsCollect));   // Reset Color		
											stsSave = stsCollect;
										}
										if(flagSave) {
											stsSave = stsCollect;
											drawDataPoint(g2d, xSave, ySave1, xSave, ySave2, y0, intColorFg, false);
											flagSave = false;
											ySave1=100000; ySave2=-100000;
										}
										// Each step draws flat at the previous value, then
										// vertically to the new value.
										drawDataPoint(g2d, x1, y1, x2, y1, y0, intColorFg, false); // horizontal line
										drawDataPoint(g2d, x2, y1, x2, y2, y0, intColorFg, false); // vertical line
										if(lastSts != stsSave) { // Reset color
											g2d.setColor(channel.getErrorColor(lastSts));
										}
										stsCollect = stsSave = lastSts;
									}
								if( x1 < xi ) xi = x1;   // Start position (first point) to be drawn
								if( x2 > xx ) xx = x2;   // Last position (last point) to be drawn
							} else {
								stsCollect = lastSts;
							}

							x1 = x2;
							y1 = y2;
						}
					}	
					
					if(j > 0) 
					{
						// Any collected bar is flushed. Here x1,y1 equal x2,y2, so the last call
						// marks the final or only sample as a point.
						if(flagSave) {
							flagSave = false;
							drawDataPoint(g2d, xSave, ySave1, xSave, ySave2, y0, intColorFg, false);
						}
						drawDataPoint(g2d, x1, y1, x2, y2, y0, intColorFg, false);
					} else {
						int d2 = 3;
						if( (x1 < clip.x && x2 < clip.x) || (x1 > (clip.x + clip.width) &&  x2 > (clip.x + clip.width)) )
							;
						else {
							// The cross is 3 pixels in each direction. Its left edge is stored so
							// that the callback can repaint just this strip.
							actValueX=x1-d2;
							drawDataPoint(g2d, x1-d2, y1, x1+d2, y1, y0, intColorFg, false);      // Mark (-) float
							drawDataPoint(g2d, x1, y1-d2, x1, y1+d2, y0, intColorFg, false);	  // Mark (|) array
						}
					}
				}
			}
		}
	}
	
	// ********************************************************************************************
	// ********************************** Logic Plot ***********************************************
	// ********************************************************************************************

	void paintComponentLogic(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
		int x1, x2 = 0, y2 = 0; 
		boolean isTDS  = false;
		
		int maxBit = (int)yaxis.actMax;
		// maxBit is capped at 24 and minBit at 23, so at least one lane stays inside the limit.
		if (maxBit > MAX_BIT) maxBit = MAX_BIT;
		int minBit= (int)yaxis.actMin;
		if (minBit > (MAX_BIT-1)) minBit = MAX_BIT-1;
	
		Point2D po = new Point2D.Double();
		Graphics2D g2d = (Graphics2D) g;
		AffineTransform tr = channel.plot.doocsAdrList.transformer;
		
		g2d.setColor(channel.lineColor);
		g2d.setStroke(channel.strokeSize);                       // Set line size

		Color col = channel.lineColor;
		int intColorFg = prepareDraw(g, col, tr, xaxis, yaxis);
		Rectangle clip = g2d.getClipBounds();

		for (int j = 0; j < dataBlock.size(); j++) {
			if( hasData && dataBlock.get(j).data.error() == 0 && dataBlock.get(j).data.type() != 0 ) {
				// *** check which bit
				double x, xmi;
				int y=0, yi, dY;		
				xmi = xaxis.actMin;
				po.setLocation(xmi, y);
				tr.transform(po, pt);
				yi=(int)pt.getY();

				po.setLocation(xmi, 1);
				tr.transform(po, pt);	
				// The high level sits two thirds of one lane's pixel height above the low level.
				// Example: lanes 30 pixels apart give dY 20.
				dY  = 2*Math.abs(yi - (int)pt.getY()) /3;
				
				isTDS = (dataBlock.get(j).data.type() == 101);
				if(isTDS) {
					// *********** Time Stamp Data
					TDS tds=dataBlock.get(j).data.get_tds(0);  // Preliminary since float_xtra is not here
					if(tds != null) {
						y  = (int) tds.data;
						if( tds.tm == null) continue;                    // Will fail
						x = tds.tm.value;
					} else {
						y=0; x=0;
					}
				} else {
					// *********** Time Value pair
					y  = dataBlock.get(j).data.get_int();
					x = dataBlock.get(j).data.get_time() / 1000;
				}
				if (xaxis.isLog) {
					if (x <= 0)				x = -20L;  
					else					x = Math.log10(x); 
				}
				pt_s = new Point2D.Double();
				pt_s.setLocation(x, y);
				tr.transform(pt_s, pt);
				x1 = (int) pt.getX();
				int yPrev = y;
				for(int i=1; i<dataBlock.get(j).data.array_length(); i++) {
					TDS tds=dataBlock.get(j).data.get_tds(i);  // Preliminary since float_xtra is not here
					// Records without a time are skipped, and the previous value and x are kept
					// for the next segment.
					if(tds == null || tds.tm == null) continue;
					y  = (int) tds.data;
					x = tds.tm.value;
					if (xaxis.isLog) {
						if (x <= 0)				x = -20L;  
						else					x = Math.log10(x); 
					}
					for(int b=minBit; b < maxBit; b++) {
						pt_s.setLocation(x, b);
						tr.transform(pt_s, pt);
						x2 = (int) pt.getX();
						y2 = (int) pt.getY();
						boolean fl1 = (x1 < clip.x && x2 < clip.x);
						boolean fl2 = (x1  > (clip.x + clip.width) && x2 > (clip.x + clip.width));
						if ( isTDS && !fl1 && !fl2) {
							// Example: a value going from 5 to 4 draws bit 0 high with a falling
							// edge, bit 1 low, and bit 2 high throughout.
							if( (yPrev >> b & 1) == 1) {
								drawDataPoint(g2d, x1,   y2-dY, x2,   y2-dY, y2, intColorFg, false);       // high level
								if( (y >> b & 1) == 0) {
									drawDataPoint(g2d, x2,   y2-dY, x2,   y2   , y2, intColorFg, false);   // falling edge
								}
							} else {
								drawDataPoint(g2d, x1,   y2   , x2,   y2   , y2, intColorFg, false);       // low level
								if( (y >> b & 1) == 1) {
									drawDataPoint(g2d, x2,   y2   , x2,   y2-dY, y2, intColorFg, false);   // rising edge
								}
							}
						}
					}
					x1=x2; yPrev=y;
				}
				// A single value gets a 2-pixel cross on each lane, at high or low level;
				// actValueX is reset to 0 when the value lies outside the clip.
				if(! isTDS ) 
				{
					if( (x1 < clip.x && x2 < clip.x) || (x1 > (clip.x + clip.width) &&  x2 > (clip.x + clip.width)) )
						actValueX=0;                 // Paint reference to avoid area painting
					else 
					{
						int w=2; actValueX=x1-w;     // Paint reference to avoid area painting
						for(int b=minBit; b < maxBit; b++) {
							pt_s.setLocation(x, b);
							tr.transform(pt_s, pt);
							x2 = (int) pt.getX();
							y2 = (int) pt.getY();
							if( (y >> b & 1) == 1) {
								g2d.drawLine(x2-w, y2-dY, x2+w, y2-dY);       // horizontal mark at high level
								g2d.drawLine(x2  , y2-dY-w, x2  , y2-dY+w);   // vertical mark at high level
							} else {
								g2d.drawLine(x2-w, y2, x2+w, y2);             // horizontal mark at low level
								g2d.drawLine(x2  , y2-w, x2  , y2+w);         // vertical mark at low level
							}
						}
					}
				}
			}
		}
	}
}
