/*
 * Draws the legend for the channel list passed to setLegend: a translucent grey box with one row
 * per channel, a short line in the channel's colour and its legend text, red when the channel
 * reports a legend error, otherwise black.
 */
package CyvoTec;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.List;

import javax.swing.JComponent;

public class CyvoTecLegend extends JComponent 
{
	private transient DOOCSAdrList list;
	protected CyvoTecPlot plot;
	private List<DOOCSChannel> listChan;
	

	public CyvoTecLegend(DOOCSAdrList l,CyvoTecPlot p) 
	{
		list=l;
		plot=p;
		setFont(new Font("Dialog", Font.PLAIN, 10));

	}

	public void setLegend(List<DOOCSChannel> listCh)
	{
		listChan=listCh;
	}
	
	public void paintComponent(Graphics g) 
	{
		Graphics2D g2d = (Graphics2D) g;
		Color col=new Color(180,180,180,40);
		g2d.setFont(getFont());
		Stroke myStroke = new BasicStroke(3f);
		g2d.setStroke(myStroke);
		int ch=g2d.getFontMetrics().getHeight();
		if (listChan==null) return;
		int l=listChan.size();
		int w=0;
		int strw;
		int x=getX();
		int y=getY();
		for (DOOCSChannel li : listChan) //Get width of String
		{
			// A single null entry stops painting before anything is drawn.
			if (li==null)return;
			strw=g2d.getFontMetrics().stringWidth(li.getLegendString());
			if (strw>w)w=strw;
		}		
		// The 17 px covers the layout: the line runs from x+2 to x+10 and the text starts at x+15,
		// leaving 2 px after it. The height is one font row per channel, and setBounds resizes the
		// component to fit on every paint.
		w+=17;
		setBounds(x,y,w,ch*l);
		g2d.setColor(col);
		g2d.fillRect(x,y,w,ch*l);

		for (int i=0;i<l;i++)
		{
			Color c=listChan.get(i).lineColor;
			g2d.setColor(c);
			g2d.setPaintMode();
			g2d.drawLine(x+2,y+ch/2,x+10,y+ch/2);
			if (listChan.get(i).getLegendError())
				g2d.setColor(Color.RED);
			else 
				g2d.setColor(Color.BLACK);
			g2d.drawString(listChan.get(i).getLegendString(),x+15,y+ch-3);
			y+=ch;
		}
	}
}
