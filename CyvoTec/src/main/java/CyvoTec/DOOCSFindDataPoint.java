package CyvoTec;

/**
 * Finds the data point nearest to the mouse: every candidate is offered with its pixel position,
 * and the nearest one is kept with its data coordinates, address, status and channel.
 */
public class DOOCSFindDataPoint {
	public int mouseX;
	public int mouseY;
	public double x;
	public double y;
	public int px;
	public int py;
	public String locAdr;
	public String statusMsg;
	public DOOCSChannel channel;
	private long distance = Long.MAX_VALUE;

	public DOOCSFindDataPoint(int mouseX, int mouseY) {
		this.mouseX = mouseX;
		this.mouseY = mouseY;
	}

	public void find(int px, int py, double x, double y, String locAdr, String statusMsg, DOOCSChannel ch) {
		long d = (long) (px - mouseX) * (px - mouseX) + (long) (py - mouseY) * (py - mouseY);
		if (d < distance) {
			distance = d;
			this.px = px;
			this.py = py;
			this.x = x;
			this.y = y;
			this.locAdr = locAdr;
			this.statusMsg = statusMsg;
			channel = ch;
		}
	}

	/**
	 * @return the tool tip text of the nearest point, or null when there is none
	 */
	public String getToolTipText() {
		return channel == null || channel.dataContainer == null ? null
				: channel.dataContainer.getToolTipText(x, y, locAdr);
	}
}
