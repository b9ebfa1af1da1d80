package CyvoTec;

/**
 * The time axis of a history plot: values are Unix seconds, ticks fall on whole seconds, minutes,
 * hours or days of the local time, and each label has the time and the date.
 */
public class CyvoTecXAxisHist extends CyvoTecXAxis {
	/** tick spacings in s, from 1 s to 30 days */
	private static final long[] STEPS = { 1, 2, 5, 10, 15, 30, 60, 120, 300, 600, 900, 1800, 3600, 7200, 10800,
			21600, 43200, 86400, 172800, 604800, 2592000 };

	public CyvoTecXAxisHist(CyvoTecPlot plot) {
		super(plot);
		isTimeScale = true;
	}

	/**
	 * keeps the range as it is: a time window is not rounded
	 */
	@Override
	public void roundUp(double rmin, double rmax) {
		setScale(rmin, rmax);
	}

	/**
	 * picks the tick spacing: at most one labelled tick every 90 pixels
	 */
	@Override
	public void setScale(double rmin, double rmax) {
		if (rmax <= rmin)
			rmax = rmin + 1;
		double span = rmax - rmin;
		long step = STEPS[STEPS.length - 1];
		for (long s : STEPS)
			if (span / s <= Math.max(1, pixelLength / 90)) {
				step = s;
				break;
			}
		delMajor = step;
		super.setScale(rmin, rmax);
		nMajorTicks = (int) (span / step) + 1;
		nMinorTicks = step % 5 == 0 && step >= 5 ? 5 : 2;
	}

	/**
	 * @return the i-th tick at or after actMin, on a whole step of the local time
	 */
	@Override
	double tick(int i) {
		long offset = java.util.TimeZone.getDefault().getOffset((long) actMin * 1000) / 1000;
		long step = (long) delMajor;
		long first = ((long) Math.ceil((actMin + offset) / step)) * step - offset;
		return first + step * i;
	}

	@Override
	String[] label(double v) {
		return time_to_str(Math.round(v * 1000));
	}
}
