package CyvoTec;

import ttf.doocs.clnt.EqData;

/**
 * One segment of a history: its data and the time range (Unix s) it covers and was asked for.
 */
public class DOOCSHistBlock {
	public EqData data = new EqData();
	public long tFrom;
	public long tTo;
	public long tFromRequest;
}
