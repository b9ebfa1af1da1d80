/*
 * Reads a spectrum property from a DOOCS server and draws it as a connected line inside a plot. On
 * the first update() call, readEGU fetches the unit, comment and x-unit fields. Each update() then
 * requests a spectrum whose start, step and length follow the current x-axis zoom, and stores the
 * samples, offset/step and comment text in the shared arrays below. autoScaleX, autoScaleY, the
 * getters and paintComponent all read those arrays, so they reflect the most recent update().
 */
package CyvoTec;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.time_t;

public class DOOCSDataContainerSpect extends DOOCSDataContainer
{
	protected EqAdr ea;
	protected EqData ed;
	
	/**
	 * Upper bound on both the requested sample count and the stored reply length.
	 */
	int maxLength=1024*1024;	
	int defaultLength = 2*1024;
	float dataArray[];
	
	byte[] dataComment = new byte[80];
	/**
	 * Index 0 is used as the comment length and index 1 as the number of valid samples in
	 * dataArray; both are passed to get_spectrum together with the buffers.
	 */
	int [] dataLength = new int[2];
	/**
	 * Index 0 is the x value of the first sample and index 1 the x step, so sample i lies at x =
	 * dataInc[0] + dataInc[1]*i, e.g. offset 0 and step 1 put sample 5 at x = 5.
	 */
	float [] dataInc = new float[2];
	int [] dataStatus = new int[1];
	time_t [] dataTime = new time_t[1];
	
	protected Color bgColor;
	
	public DOOCSDataContainerSpect(DOOCSChannel ch)
	{
		super(ch);	// call constructor of super class first
		
		channel = ch;
		color = new Color(0,0,0);
		bgColor = new Color(128,128,128,60);
		pt = new Point();
		
		ea = new EqAdr(ch.doocsAdr);
		ed = new EqData();
		data = new EqData();
		eq = new EqCall();
		
		dataArray = new float[defaultLength];
		// Initial lengths match the sizes of dataComment and dataArray.
		dataLength[0] = 80;
		dataLength[1] = defaultLength;
		dataTime[0] = new time_t(); 
		dataInc[0] = 0;
		dataInc[1] = 1;
	}

	public void readEGU()
	{
		if(channel.doocsReadEGU)
		{
			{
				String xeguText = "";
				
				// read EGU and COMMENT field of the property
				EqAdr eaa = new EqAdr(channel.doocsAdr+".EGU");
				super.readEGU(eaa);
				
				descriptionMsg = channel.doocsAdr;	// default
				
				// The same address object is reused for the COMMENT field after the EGU read.
				eaa.adr(channel.doocsAdr+".COMMENT");
				try
				{
					
					data.init();
					eq.get(eaa, ed, data);
					
					if(data.error() == 0)
					{
						descriptionMsg = data.get_string_arg().trim();
						// A comment shorter than two characters falls back to the plain channel
						// address.
						if(descriptionMsg.length() < 2)
							descriptionMsg = channel.doocsAdr;
					}
					else
					{
						String adr = ea.show_adr();	// return DOOCS address including server name
						// If the address has no '/', substring(-1) throws and the empty catch
						// leaves descriptionMsg at the address default set above.
						adr = adr.substring(adr.indexOf("/"));	// return substring from first occurence of character '/' in string, used to cut server name from DOOCS address
				 		descriptionMsg = adr.substring(adr.indexOf("/")); // return DOOCS address without server name
					}
				}
				catch(Exception e)
				{
				}

				// read extended EGU if available to define x axis values
				eaa.adr(channel.doocsAdr+".XEGU");
				try
				{
					
					data.init();
					eq.get(eaa, ed, data);
					
					if(data.error() == 0)
					{
						xeguText = "["+data.get_string_arg().trim()+"]";
					}
					else
					{
						xeguText="";
					}
				}
				catch(Exception e)
				{
					xeguText="";
				}
				// The x-axis label becomes the bracketed XEGU text, or empty when the field is
				// missing or the read fails.
				channel.plot.cyvoTecAxisX.eguText = xeguText;
			}
		}
	}
	
	@Override
	public boolean update()
	{
		if(channel == null)
		{
			errorMsg = "Internal ERROR! No channel defined";
			return false;
		}

		// EGU, COMMENT and XEGU are read only once per container.
		if(firstRead)
		{
			readEGU();
			firstRead = false;
		}

		try
		{

			// read data from property as spectrum
			data.init();
			data.set_type(19);

			// A nonzero system mask from the plot is applied to the request container before the
			// range is set.
			int sysMask = channel.plot.sysMask;
			if(sysMask != 0)
				ed.set(sysMask);
			
			// read axes limits (actual plot zoom range required for reading spectrum)
			int xmin = (int) channel.plot.cyvoTecAxisX.actMin;
			int xmax = (int) (channel.plot.cyvoTecAxisX.actMax+0.5);
			int l = channel.plot.cyvoTecAxisX.pixelLength;
			
			// decide on length of spectrum to read from server
			int inc = 1;
			// Integer division gives data units per pixel: a 0..20000 range on 1000 pixels gives
			// 20, so inc = 16; a 0..5000 range gives 5, so inc = 4. A pixelLength of 0 throws, and
			// the outer catch clears hasData.
			if((xmax-xmin)/l > 10)
				inc = 16;
			else if((xmax-xmin)/l > 2)
				inc = 4;
			// The count is the zoomed span plus one, e.g. 0..2047 gives 2048, capped at maxLength.
			int n = maxLength;
			if(xmax-xmin < maxLength)
				n = xmax-xmin+1;
			
			// Passes the xmin, inc and n computed above to the request container.
			ed.set(-1, xmin, inc, n);
			
			// read spectrum from DOOCS server
			eq.get(ea, ed, data);
			// The error code is not acted on here; hasValidData, the autoscale methods and
			// paintComponent each check data.error() themselves.
			data.error();
			int len = data.array_length();
		
			if(len > maxLength)
				len = maxLength;
			
			// The buffer is reallocated only when the reply is longer than the sample count
			// currently held; otherwise the existing array is refilled in place.
			if(dataLength[1] < len)
			{
				// allocate memory for spectrum array
				dataArray = new float[len];
			}
			
			try
			{
				// extract spectrum from DOOCS property data container
				data.get_spectrum(dataComment, dataLength, dataInc, dataStatus, dataTime, dataArray);

				// Only the data area rectangle of the plot is repainted.
				channel.plot.repaint(channel.plot.dataAreaX0,
						channel.plot.dataAreaY0, 
						channel.plot.dataAreaX1 - channel.plot.dataAreaX0, 
						channel.plot.dataAreaY1 - channel.plot.dataAreaY0);
				
			}
			catch(Exception e)
			{
				throw e;
			}


			hasData = true;
			errorMsg = "";
		
		}
		catch(Exception e)
		{
			// Any failure clears hasData, so painting and autoscaling skip the stale samples.
			errorMsg = "Read ERROR!"+e.toString();
			hasData = false;
		}
			
		hasNewData = hasData;
		return hasData;
	}

	@Override
	public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis)
	{
		if(hasData && data.error() == 0)
		{
			// The axis limits are only widened, never narrowed; offset 0, step 1 and 2048 samples
			// push actMax to at least 2048.
			if(dataInc[0] < xaxis.actMin)
				xaxis.actMin = dataInc[0];
			try
			{
				if(dataInc[1]*dataLength[1] + dataInc[0] > xaxis.actMax)
					xaxis.actMax = dataInc[1]*dataLength[1] + dataInc[0];
			}
			catch(Exception e)
			{
			}			
		}
	}
	
	@Override
	public void autoScaleY(CyvoTecAxis xaxis, CyvoTecAxis yaxis)
	{
		double x;
		double xMin = xaxis.actMin;
		double xMax = xaxis.actMax;
		
		if(hasData && data.error() == 0)
		{
			if(dataLength[1] > 0)
			{
				// Only samples whose x lies within the current x-axis limits affect the y range.
				for(int i=0; i<dataLength[1]; i++)
				{
					x = dataInc[0] + dataInc[1]*i;
					if(x < xMin)
						continue;
					if(x > xMax)
						continue;
					
					// Non-positive values have no logarithm, so they are ignored on a log y axis.
					if(yaxis.isLog && dataArray[i] <= 0)
						continue;
					
					if(dataArray[i] > yaxis.actMax)
						yaxis.actMax = dataArray[i];
					if(dataArray[i] < yaxis.actMin)
						yaxis.actMin = dataArray[i];
				}
			}
		}
	}
	
	@Override
	public float[] getSelectedData()
	{
		return dataArray;
	}
	
	@Override
	public int getDataLength()
	{
		return dataLength[1];
	}

	@Override
	public double getDataInc()
	{
		return dataInc[1];
	}

	@Override
	public double getDataOffset()
	{
		return dataInc[0];
	}

	@Override
	public double getYData(int idx)
	{
		return dataArray[idx];
	}
	
	@Override
	public double getXData(int idx)
	{
		return dataInc[0]+dataInc[1]*idx;
	}
	
	@Override
	public boolean hasValidData()
	{
		return hasData && data.error() == 0;
	}
		
	@SuppressWarnings("unused")
	private void drawResult(Graphics2D g2d, String tmp, int x, int y)
	{
		g2d.setColor(color);
		g2d.drawString(tmp, x,y);
	}

	@Override
	void paintComponent(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis)
	{
		int x1=0,y1=0,x2=0,y2=0,y0,x0=0;
		double x,y;
		Point2D po = new Point2D.Double();
		
		Graphics2D g2d = (Graphics2D) g;
		AffineTransform tr = (channel.plot.doocsAdrList).transformer;
		
		g2d.setColor(channel.lineColor);
		g2d.setStroke(channel.strokeSize);
		
		Color col = channel.lineColor;
		int intColorFg;
		
		// prepare plotting
		intColorFg = prepareDraw(g, col, tr, xaxis, yaxis);
			
		Rectangle clip = g.getClipBounds();
		
		if(hasData && data.error() == 0)
		{
				// get description message (comment field of property)
				if(dataLength[0] > 0)
				{
					// The comment bytes are cut to dataLength[0]-1 characters. Trimming is used
					// only for the emptiness test; the untrimmed text is what gets stored.
					String tmp = new String(dataComment).substring(0, dataLength[0]-1).trim();
					if(tmp.length() > 0)
						descriptionMsg = new String(dataComment).substring(0, dataLength[0]-1);
				}

				if(dataLength[1] > 0)
				{
					// baseline position
					x = dataInc[0];
					// The baseline y0 is passed to every drawDataPoint call: y = 0 on a linear
					// axis, or the axis minimum on a log axis.
					if(yaxis.isLog)
						y = Math.log10(yaxis.actMin);
					else
						y=0;
					po.setLocation(x, y);
					tr.transform(po, pt);
					y0 = (int)pt.getY();
					
					// set previous point
						if(xaxis.isLog)
						{
		    				// On a log axis a non-positive x is plotted at log value -20 instead
		    				// of failing in log10.
		    				if(x <= 0)
		    					x = -20;
		    				else
		    					x = Math.log10(x);
						}
						y = dataArray[0];
						if(yaxis.isLog)
						{
		    				if(y <= 0)
		    					y = -20;
		    				else
		    					y = Math.log10(y);
						}
						// A single point object is reused for every sample to avoid per-sample
						// allocation.
						pt_s = new Point2D.Double();
						pt_s.setLocation(x, y);
						tr.transform(pt_s, pt);
				    	x1 = (int)pt.getX();
				    	y1 = (int)pt.getY();
					
					
					for(int i=1; i<dataLength[1]; i++)
					{
						x = dataInc[0]+dataInc[1]*i;
						if(xaxis.isLog)
						{
		    				if(x <= 0)
		    					x = -20;
		    				else
		    					x = Math.log10(x);
						}
						y = dataArray[i];
						if(yaxis.isLog)
						{
		    				if(y <= 0)
		    					y = -20;
		    				else
		    					y = Math.log10(y);
						}
						
						pt_s.setLocation(x, y);
						tr.transform(pt_s, pt);
				    	x2 = (int)pt.getX();
				    	y2 = (int)pt.getY();

				    	// draw only segments that touch the clip area
				    	if(x1 >= clip.x || x2 >= clip.x)
				    		if(x1 <= clip.x + clip.width || x2 <= clip.x + clip.width)
						    	drawDataPoint(g2d, x1,y1, x2,y2, y0, intColorFg, false);
				    	
						// x0 keeps the last pixel step so the final sample can be drawn with the
						// same width.
						x0 = x2-x1;
				    	x1=x2;
				    	y1=y2;
					}
					// Draws the last sample, which the loop only used as a segment end, extended
					// one step to the right.
					drawDataPoint(g2d, x1,y1, x2+x0,y2, y0, intColorFg, false);
				}
		}
	}
}
